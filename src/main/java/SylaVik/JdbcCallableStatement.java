/*
 * A CallableStatement built on the prepared statement. Named inputs become parameters called "@"
 * plus the name, and every out-value getter reads a column of the first row of the statement's
 * result. out() checks that the statement has run and moves the cursor onto that row on first use,
 * so execution must happen before any getter. registerOutParameter records nothing, and
 * getParameterMetaData asks the connection for the procedure's declared inputs.
 */
package SylaVik;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/** A stored procedure call; named parameters bind as "@name", out values are read from the result's row. */
public class JdbcCallableStatement extends JdbcPreparedStatement implements CallableStatement {

	/**
	 * The connection's properties and the call text are handed to the prepared statement, which
	 * binds the parameters and runs the call.
	 */
	public JdbcCallableStatement(String sql, StatementProperties connection) {
		super(sql, connection);
	}

	/** The result, on its first row. */
	protected JdbcResultSetBase out() throws SQLException {
		// result is the parent's result set; it stays null until the statement has been executed.
		if (result == null) {
			throw new JdbcException("The procedure has not been executed.");
		}
		// Before the first row, the cursor is advanced once. Later calls find getRow non-zero and
		// read the same row again, so every getter sees that one row. A result already past its
		// end is returned without moving.
		if (result.getRow() == 0 && !result.isAfterLast() && !result.next()) {
			throw new JdbcException("The procedure returned no values.");
		}
		return result;
	}

	public boolean wasNull() throws SQLException {
		// Reports on the value last read by a getter; before execution it is false rather than an
		// error.
		return result != null && result.wasNull();
	}

	/**
	 * Index getters pass the number straight through as a column position of the result row, so
	 * index 1 is the first column returned and not the first placeholder of the call.
	 */
	public String getString(int parameterIndex) throws SQLException { return out().getString(parameterIndex); }
	public boolean getBoolean(int parameterIndex) throws SQLException { return out().getBoolean(parameterIndex); }
	public byte getByte(int parameterIndex) throws SQLException { return out().getByte(parameterIndex); }
	public short getShort(int parameterIndex) throws SQLException { return out().getShort(parameterIndex); }
	public int getInt(int parameterIndex) throws SQLException { return out().getInt(parameterIndex); }
	public long getLong(int parameterIndex) throws SQLException { return out().getLong(parameterIndex); }
	public float getFloat(int parameterIndex) throws SQLException { return out().getFloat(parameterIndex); }
	public double getDouble(int parameterIndex) throws SQLException { return out().getDouble(parameterIndex); }
	/**
	 * The scale is passed on to the result set, which applies it.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return out().getBigDecimal(parameterIndex, scale); }
	public byte[] getBytes(int parameterIndex) throws SQLException { return out().getBytes(parameterIndex); }
	public Date getDate(int parameterIndex) throws SQLException { return out().getDate(parameterIndex); }
	public Time getTime(int parameterIndex) throws SQLException { return out().getTime(parameterIndex); }
	public Timestamp getTimestamp(int parameterIndex) throws SQLException { return out().getTimestamp(parameterIndex); }
	/**
	 * Each getter calls out() first, so any getter can be the one that moves the cursor onto the
	 * first row; a call before execution throws JdbcException.
	 */
	public Object getObject(int parameterIndex) throws SQLException { return out().getObject(parameterIndex); }
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return out().getBigDecimal(parameterIndex); }
	/**
	 * The type map is handed to the result set unchanged.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return out().getObject(parameterIndex, map); }
	public Ref getRef(int parameterIndex) throws SQLException { return out().getRef(parameterIndex); }
	public Blob getBlob(int parameterIndex) throws SQLException { return out().getBlob(parameterIndex); }
	public Clob getClob(int parameterIndex) throws SQLException { return out().getClob(parameterIndex); }
	public Array getArray(int parameterIndex) throws SQLException { return out().getArray(parameterIndex); }
	/**
	 * The calendar goes to the result set, which interprets the stored value with it.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return out().getDate(parameterIndex, cal); }
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return out().getTime(parameterIndex, cal); }
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return out().getTimestamp(parameterIndex, cal); }
	public URL getURL(int parameterIndex) throws SQLException { return out().getURL(parameterIndex); }
	/**
	 * Name getters look up a column label of the result row. The name is used as given, without
	 * the "@" that the name setters add.
	 */
	public String getString(String parameterName) throws SQLException { return out().getString(parameterName); }
	public boolean getBoolean(String parameterName) throws SQLException { return out().getBoolean(parameterName); }
	public byte getByte(String parameterName) throws SQLException { return out().getByte(parameterName); }
	public short getShort(String parameterName) throws SQLException { return out().getShort(parameterName); }
	public int getInt(String parameterName) throws SQLException { return out().getInt(parameterName); }
	public long getLong(String parameterName) throws SQLException { return out().getLong(parameterName); }
	public float getFloat(String parameterName) throws SQLException { return out().getFloat(parameterName); }
	public double getDouble(String parameterName) throws SQLException { return out().getDouble(parameterName); }
	public byte[] getBytes(String parameterName) throws SQLException { return out().getBytes(parameterName); }
	public Date getDate(String parameterName) throws SQLException { return out().getDate(parameterName); }
	public Time getTime(String parameterName) throws SQLException { return out().getTime(parameterName); }
	public Timestamp getTimestamp(String parameterName) throws SQLException { return out().getTimestamp(parameterName); }
	public Object getObject(String parameterName) throws SQLException { return out().getObject(parameterName); }
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { return out().getBigDecimal(parameterName); }
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return out().getObject(parameterName, map); }
	public Ref getRef(String parameterName) throws SQLException { return out().getRef(parameterName); }
	public Blob getBlob(String parameterName) throws SQLException { return out().getBlob(parameterName); }
	public Clob getClob(String parameterName) throws SQLException { return out().getClob(parameterName); }
	public Array getArray(String parameterName) throws SQLException { return out().getArray(parameterName); }
	public Date getDate(String parameterName, Calendar cal) throws SQLException { return out().getDate(parameterName, cal); }
	public Time getTime(String parameterName, Calendar cal) throws SQLException { return out().getTime(parameterName, cal); }
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return out().getTimestamp(parameterName, cal); }
	public URL getURL(String parameterName) throws SQLException { return out().getURL(parameterName); }
	/**
	 * RowId, NClob, SQLXML and the N-string forms also come only from the result row, so they work
	 * only where the result set supports them.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException { return out().getRowId(parameterIndex); }
	public RowId getRowId(String parameterName) throws SQLException { return out().getRowId(parameterName); }
	public NClob getNClob(int parameterIndex) throws SQLException { return out().getNClob(parameterIndex); }
	public NClob getNClob(String parameterName) throws SQLException { return out().getNClob(parameterName); }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { return out().getSQLXML(parameterIndex); }
	public SQLXML getSQLXML(String parameterName) throws SQLException { return out().getSQLXML(parameterName); }
	public String getNString(int parameterIndex) throws SQLException { return out().getNString(parameterIndex); }
	public String getNString(String parameterName) throws SQLException { return out().getNString(parameterName); }
	/**
	 * Stream getters read the column of the row that out() positioned, like the other getters.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { return out().getNCharacterStream(parameterIndex); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { return out().getNCharacterStream(parameterName); }
	public Reader getCharacterStream(int parameterIndex) throws SQLException { return out().getCharacterStream(parameterIndex); }
	public Reader getCharacterStream(String parameterName) throws SQLException { return out().getCharacterStream(parameterName); }
	/**
	 * The target class is passed to the result set, which does the conversion.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return out().getObject(parameterIndex, type); }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return out().getObject(parameterName, type); }
	/**
	 * Registering an out parameter stores nothing. Out values are read from the result row whether
	 * or not they were registered, and the SQL type, scale and type name have no effect.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { }
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { }
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { }
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { }
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { }
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { }
	public void setURL(String parameterName, URL x) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The SQL type is ignored; a null value is bound under the name.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException { setParameter("@" + parameterName, null); }
	/**
	 * Primitive values are boxed when passed to setParameter, so the bound object is a Boolean,
	 * Byte, Integer and so on.
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setByte(String parameterName, byte x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setShort(String parameterName, short x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setInt(String parameterName, int x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setLong(String parameterName, long x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setFloat(String parameterName, float x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setDouble(String parameterName, double x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setString(String parameterName, String x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setDate(String parameterName, Date x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setTime(String parameterName, Time x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The length is ignored; the stream object itself is bound, and nothing reads it here.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The target SQL type and scale or length are ignored; only the object is bound.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException { setParameter("@" + parameterName, x); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { setParameter("@" + parameterName, x); }
	public void setObject(String parameterName, Object x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The calendar is ignored, so the date, time or timestamp is bound as given.
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { setParameter("@" + parameterName, x); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { setParameter("@" + parameterName, x); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The type name is ignored as well, so this binds null exactly like the two-argument setNull.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { setParameter("@" + parameterName, null); }
	public void setRowId(String parameterName, RowId x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setNString(String parameterName, String x) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The long-length forms behave like the int-length forms: the length is dropped and the reader
	 * or stream is bound.
	 */
	public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setNClob(String parameterName, NClob x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setClob(String parameterName, Reader x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBlob(String parameterName, InputStream x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setNClob(String parameterName, Reader x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setSQLXML(String parameterName, SQLXML x) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * Blob and Clob objects are bound as objects, not as their contents.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setClob(String parameterName, Clob x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The forms without a length bind the stream or reader the same way as the forms with one.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setCharacterStream(String parameterName, Reader x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setNCharacterStream(String parameterName, Reader x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setClob(String parameterName, Reader x) throws SQLException { setParameter("@" + parameterName, x); }
	public void setBlob(String parameterName, InputStream x) throws SQLException { setParameter("@" + parameterName, x); }
	/**
	 * The last of the name setters; none of them checks that the procedure declares the name.
	 */
	public void setNClob(String parameterName, Reader x) throws SQLException { setParameter("@" + parameterName, x); }

	/** The procedure's inputs, from its script's rsb:info. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			// The procedure name is taken from the parsed call text, and its declared inputs come
			// from the connection and are wrapped as parameter metadata.
			return new ReportParameterMetaData((java.util.List) internalConnection.getInputParameters(Command.parse(sql).statement.tableName));
		} catch (SQLException e) {
			// An SQLException is rethrown unchanged so the caller sees the original.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a parse error, is wrapped in a JdbcException that keeps
			// its message and cause.
			throw new JdbcException(e.getMessage(), e);
		}
	}
}
