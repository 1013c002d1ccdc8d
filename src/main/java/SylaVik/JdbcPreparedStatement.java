/*
 * Runs one SQL text, fixed at construction, with parameters kept in the inherited parameters map
 * under the decimal text of their position. Every setter passes its value to setParameter. That
 * method first turns Blobs, Clobs, streams and readers into a byte[] or a String, so only plain
 * values are bound. The three execute methods hand the same sql to the inherited run in mode 0 and
 * read the inherited rowsAffected[0]. getMetaData uses mode 2 instead, and clearParameters empties
 * the map.
 */
package SylaVik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/** A statement prepared with its SQL; parameters bind by position ("1", "2", ...). */
public class JdbcPreparedStatement extends JdbcStatement implements PreparedStatement {
	/**
	 * The text that every execute method and getMetaData pass to run; the constructor sets it.
	 */
	protected String sql;

	public JdbcPreparedStatement(String sql, StatementProperties connection) {
		super(connection);
		this.sql = sql;
	}

	/**
	 * Keys the value by the position's decimal text, so index 3 binds under "3", the same key the
	 * String overload stores.
	 */
	protected void setParameter(int parameterIndex, Object value) throws SQLException {
		setParameter(String.valueOf(parameterIndex), value);
	}

	/** Streams and large objects are read into a byte[] or a String when bound. */
	protected void setParameter(String name, Object value) throws SQLException {
		// The open check runs first, so no stream is consumed when it throws.
		checkOpen();
		try {
			// Large objects become streams here so the branch below reads them: a Blob ends as a
			// byte[], a Clob as a String.
			if (value instanceof Blob) {
				value = ((Blob) value).getBinaryStream();
			} else if (value instanceof Clob) {
				value = ((Clob) value).getCharacterStream();
			}
			// The whole remaining content is read into memory; the length arguments some setters
			// take are never passed down, so they do not limit the read.
			if (value instanceof InputStream) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((InputStream) value).transferTo(out);
				value = out.toByteArray();
			} else if (value instanceof Reader) {
				StringWriter out = new StringWriter();
				((Reader) value).transferTo(out);
				value = out.toString();
			}
		} catch (IOException e) {
			// A read failure is rethrown with the IOException as its cause; nothing is bound then,
			// since the put comes after the try.
			throw new JdbcException(e.getMessage(), e);
		}
		// A later bind to the same position replaces the earlier value.
		parameters.put(name, value);
	}

	/**
	 * Returns whatever result set run produces in mode 0.
	 */
	public ResultSet executeQuery() throws SQLException {
		return run(sql, 0);
	}

	/**
	 * The update count is whatever run leaves in rowsAffected[0].
	 */
	public int executeUpdate() throws SQLException {
		run(sql, 0);
		return rowsAffected[0];
	}

	/**
	 * A count of -1 reports a result set (true); any other count, e.g. 5, reports an update
	 * (false).
	 */
	public boolean execute() throws SQLException {
		run(sql, 0);
		return rowsAffected[0] == -1;
	}

	/**
	 * Only the bound values go; sql stays and the statement can be run again.
	 */
	public void clearParameters() throws SQLException {
		parameters.clear();
	}

	/**
	 * Always fails: only the single current parameter set can be run.
	 */
	public void addBatch() throws SQLException {
		throw new SQLFeatureNotSupportedException("Batches of parameters are not supported.");
	}

	/** The columns, from running the statement for its schema only. */
	public ResultSetMetaData getMetaData() throws SQLException {
		return run(sql, 2).getMetaData();
	}

	/**
	 * Always fails with SQLFeatureNotSupportedException.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException("getParameterMetaData");
	}

	/**
	 * Each setter below drops its extra arguments (SQL type, length, Calendar, scale) and binds
	 * only the value; here null is bound whatever sqlType says.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException { setParameter(parameterIndex, null); }
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { setParameter(parameterIndex, x); }
	public void setByte(int parameterIndex, byte x) throws SQLException { setParameter(parameterIndex, x); }
	public void setShort(int parameterIndex, short x) throws SQLException { setParameter(parameterIndex, x); }
	public void setInt(int parameterIndex, int x) throws SQLException { setParameter(parameterIndex, x); }
	public void setLong(int parameterIndex, long x) throws SQLException { setParameter(parameterIndex, x); }
	public void setFloat(int parameterIndex, float x) throws SQLException { setParameter(parameterIndex, x); }
	public void setDouble(int parameterIndex, double x) throws SQLException { setParameter(parameterIndex, x); }
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { setParameter(parameterIndex, x); }
	public void setString(int parameterIndex, String x) throws SQLException { setParameter(parameterIndex, x); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { setParameter(parameterIndex, x); }
	public void setDate(int parameterIndex, Date x) throws SQLException { setParameter(parameterIndex, x); }
	public void setTime(int parameterIndex, Time x) throws SQLException { setParameter(parameterIndex, x); }
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * ASCII and Unicode streams are read as raw bytes and bound as a byte[], not decoded to text.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { setParameter(parameterIndex, x); }
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { setParameter(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * The target SQL type is ignored, so the object is bound unconverted.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { setParameter(parameterIndex, x); }
	public void setObject(int parameterIndex, Object x) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * The Reader is read to its end and bound as a String.
	 */
	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException { setParameter(parameterIndex, x); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { setParameter(parameterIndex, x); }
	public void setBlob(int parameterIndex, Blob x) throws SQLException { setParameter(parameterIndex, x); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { setParameter(parameterIndex, x); }
	public void setArray(int parameterIndex, Array x) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * The Calendar is not applied, so the value is bound as given.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { setParameter(parameterIndex, x); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { setParameter(parameterIndex, x); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { setParameter(parameterIndex, x); }
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { setParameter(parameterIndex, null); }
	public void setURL(int parameterIndex, URL x) throws SQLException { setParameter(parameterIndex, x); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { setParameter(parameterIndex, x); }
	public void setNString(int parameterIndex, String x) throws SQLException { setParameter(parameterIndex, x); }
	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setNClob(int parameterIndex, NClob x) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * The Reader is bound as a String, not as a Clob.
	 */
	public void setClob(int parameterIndex, Reader x, long length) throws SQLException { setParameter(parameterIndex, x); }
	/**
	 * The stream is read fully and bound as a byte[], whatever length says.
	 */
	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { setParameter(parameterIndex, x); }
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { setParameter(parameterIndex, x); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { setParameter(parameterIndex, x); }
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { setParameter(parameterIndex, x); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { setParameter(parameterIndex, x); }
	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException { setParameter(parameterIndex, x); }
	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException { setParameter(parameterIndex, x); }
	public void setClob(int parameterIndex, Reader x) throws SQLException { setParameter(parameterIndex, x); }
	public void setBlob(int parameterIndex, InputStream x) throws SQLException { setParameter(parameterIndex, x); }
	public void setNClob(int parameterIndex, Reader x) throws SQLException { setParameter(parameterIndex, x); }
}
