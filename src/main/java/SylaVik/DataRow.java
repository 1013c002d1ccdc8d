package SylaVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** A row written to the cache: its columns and the value of each (JdbcResultSetBase is one, at its current row). */
public interface DataRow {
	ResultSetMetaData getMetaData() throws SQLException;

	Object getObject(int columnIndex) throws SQLException;

	java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException;

	java.sql.Date getDate(int columnIndex) throws SQLException;

	java.sql.Time getTime(int columnIndex) throws SQLException;
}
