/*
 * Result set with no rows, carrying an optional affected-row count and metadata that describes
 * zero columns.
 */
package SylaVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class EmptyResultSet
  extends ResultSetBase
{

	public EmptyResultSet()
	{
	}



	public EmptyResultSet(int recordsAffected)
	{

		this.recordsAffected = recordsAffected;
	}



	@Override
	public boolean next()
	  throws SQLException
	{

		return false;
	}



	@Override
	public ResultSetMetaData getMetaData()
	  throws SQLException
	{

		// Builds metadata from empty name and column arrays, so the column count is zero.
		return JdbcFactory.createGeneralDescriptionFromNames(new String[]{}, new ColumnDescriptor[]{}, owner).
		  getMetaData();
	}



}
