/*
 * A read-only, forward-only JDBC result set whose subclass supplies next(), getMetaData() and the
 * raw value of a column of the current row through getValue. Every typed getter reads through
 * getObject(int), which throws once the set is closed and records whether the value was null for
 * wasNull. The getter then converts the raw value: numbers through BigDecimal, dates from text,
 * and bytes as UTF-8. Each overload that takes a label first turns it into an index with
 * findColumn. Position is counted in rowNumber by advance, which a subclass's next() is expected
 * to call. Moving in any other way, and every update method, throws
 * SQLFeatureNotSupportedException.
 */
package SylaVik;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * The driver's read-only, forward-only result set. A subclass gives next(), getMetaData() and the
 * value of a column of the current row; the typed getters convert that value.
 */
public abstract class JdbcResultSetBase implements ResultSet, DataRow {
	/** The connection's result properties (InternalConnection.resultProperties). */
	public Properties properties;
	/**
	 * Returned as it stands by getStatement; nothing in this class sets it.
	 */
	public Statement statement;
	/**
	 * Set only by close. Only getObject(int) checks it, but every typed getter reads through that
	 * method, so each of them fails once this is set.
	 */
	protected boolean closed;
	/**
	 * Rewritten by each getObject(int) call. getNumber and getTime may call getObject twice for
	 * one read, so the flag reflects the later call, which reads the same column.
	 */
	protected boolean lastWasNull;
	/**
	 * 0 before the first row, then 1, 2, ... as advance counts rows, and -1 once next() reports no
	 * more rows.
	 */
	protected int rowNumber;

	/** The value of column columnIndex (1-based) of the current row, or null. */
	protected abstract Object getValue(int columnIndex) throws SQLException;

	/** Rows in the result, or -1 when not known. */
	public int getResultCount() {
		// The base class never knows the count, so it answers -1 unless a subclass overrides this.
		return -1;
	}

	public int getRecordsAffected() {
		return -1;
	}

	/**
	 * The DataRow name for moving to the next row. It gives the same result as next().
	 */
	public boolean moveNext() throws SQLException {
		return next();
	}

	/** Counts the row a subclass's next() moved to; rowNumber is -1 after the last row. */
	protected boolean advance(boolean hasRow) {
		// Example: three rows give advance(true) three times, so rowNumber goes 1, 2, 3. The
		// fourth call, advance(false), sets it to -1, so getRow then reports 0 and isAfterLast is
		// true.
		rowNumber = hasRow ? rowNumber + 1 : -1;
		return hasRow;
	}

	/**
	 * Only sets the flag and frees nothing a subclass holds. After this, getObject throws
	 * JdbcException.
	 */
	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * SQLFeatureNotSupportedException extends SQLException, so callers can tell an unsupported
	 * write from a failed read by its type.
	 */
	protected static SQLException readOnly() {
		return new SQLFeatureNotSupportedException("The result set is read-only.");
	}

	protected static SQLException notSupported() {
		return new SQLFeatureNotSupportedException("The operation is not supported by this result set.");
	}

	public Object getObject(int columnIndex) throws SQLException {
		// Checking here covers every typed getter, since each one reaches the value only through
		// this method.
		if (closed) {
			throw new JdbcException("The result set is closed.");
		}
		Object value = getValue(columnIndex);
		// Set before the value is converted, so wasNull reports a SQL NULL even when a primitive
		// getter has turned it into 0 or false.
		lastWasNull = (value == null);
		return value;
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	/**
	 * A linear scan of the labels from 1 to the column count, with case ignored, so the first of
	 * two labels that differ only in case wins. getMetaData is called on each pass. When no label
	 * matches, JdbcException is thrown.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		int count = getMetaData().getColumnCount();
		for (int i = 1; i <= count; i++) {
			if (getMetaData().getColumnLabel(i).equalsIgnoreCase(columnLabel)) {
				return i;
			}
		}
		throw new JdbcException("Column not found: " + columnLabel);
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public String getString(int columnIndex) throws SQLException {
		// Any value, whatever its type, becomes its toString text. A null stays null.
		Object value = getObject(columnIndex);
		return value == null ? null : value.toString();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// Conversions: Boolean true gives 1 and false gives 0. The text " 12.50 " is trimmed and
		// gives 12.50. An Integer 5 goes through its text "5". Text that is not a number, such as
		// "abc", raises JdbcException rather than NumberFormatException.
		if (value == null || value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JdbcException("The value [" + value + "] is not a number.");
		}
	}

	/**
	 * A Number is returned unchanged and null becomes 0, so the primitive getters return 0 for SQL
	 * NULL while wasNull reports true. Anything else, such as text or a Boolean, goes through
	 * getBigDecimal.
	 */
	private Number getNumber(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		if (value instanceof Number) {
			return (Number) value;
		}
		return value == null ? Integer.valueOf(0) : getBigDecimal(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		// A Boolean is returned as it is and null gives false. Any other value is true only when
		// its trimmed text is "true" in any case, or exactly "1". So the Integer 1 gives true,
		// while 2, "yes" and "1.0" all give false.
		Object value = getObject(columnIndex);
		if (value == null || value instanceof Boolean) {
			return value != null && ((Boolean) value).booleanValue();
		}
		String text = value.toString().trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	public byte getByte(int columnIndex) throws SQLException {
		// Java's narrowing keeps only the low bits: the text "300" becomes BigDecimal 300, whose
		// byteValue is 44 (300 - 256), with no error.
		return getNumber(columnIndex).byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		// shortValue narrows in the same way: 70000 gives 4464 (70000 - 65536).
		return getNumber(columnIndex).shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		// BigDecimal.intValue drops the fraction toward zero, so "1.9" gives 1 and "-1.9" gives
		// -1. A value past the int range wraps instead of failing.
		return getNumber(columnIndex).intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		// The same truncation as getInt, but within the long range.
		return getNumber(columnIndex).longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		// A BigDecimal that has no float form rounds to the nearest float. "0.1" therefore gives
		// the float closest to 0.1.
		return getNumber(columnIndex).floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		return getNumber(columnIndex).doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// ROUND_HALF_UP moves a tie away from zero: 2.345 at scale 2 gives 2.35, and -2.345 gives
		// -2.35. A scale larger than the value's pads it with zeros.
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// A byte[] is returned unchanged. Any other value is encoded as UTF-8 text, so "é" gives
		// two bytes and "abc" three.
		return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Dates come as java.util.Date or as text: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss[.f] or ISO 8601 with an offset. */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// java.sql.Date is a java.util.Date too, so the second test also covers it and keeps its
		// milliseconds. Only values that are neither a Timestamp nor a Date are parsed as text.
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		return toTimestamp(value.toString().trim());
	}

	/** A date as text: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss[.f] or ISO 8601 with an offset. */
	protected static Timestamp toTimestamp(String text) throws SQLException {
		try {
			// Text of exactly ten characters is read as yyyy-MM-dd with Date.valueOf, which gives
			// midnight in the JVM's default time zone.
			if (text.length() == 10) {
				return new Timestamp(Date.valueOf(text).getTime());
			}
			// Text ending in Z, or in an offset such as +05:30 or +0530, is an instant. The
			// replaceAll turns +0530 into +05:30 so that OffsetDateTime.parse accepts the offset,
			// and toInstant then gives a zone-independent time.
			if (text.endsWith("Z") || text.matches(".*[+-]\\d\\d:?\\d\\d$")) {
				return Timestamp.from(OffsetDateTime.parse(text.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant());
			}
			// Without an offset, a T separator is swapped for a space so that Timestamp.valueOf
			// accepts both forms. That method reads the fields in the JVM's default zone and keeps
			// up to nine fraction digits.
			return Timestamp.valueOf(text.replace('T', ' '));
		} catch (RuntimeException e) {
			throw new JdbcException("The value [" + text + "] is not a date.");
		}
	}

	public Date getDate(int columnIndex) throws SQLException {
		// The new java.sql.Date keeps the timestamp's milliseconds unchanged, including any time
		// of day.
		Timestamp value = getTimestamp(columnIndex);
		return value == null ? null : new Date(value.getTime());
	}

	public Time getTime(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// Trimmed text of eight characters is taken as HH:mm:ss. Anything else is read as a whole
		// timestamp and keeps its time part, so date-only text gives midnight.
		if (value instanceof String && ((String) value).trim().length() == 8) {
			return Time.valueOf(((String) value).trim());
		}
		Timestamp stamp = getTimestamp(columnIndex);
		return stamp == null ? null : new Time(stamp.getTime());
	}

	/**
	 * The Calendar is ignored here and in the two methods below, so values from text are read in
	 * the JVM's default zone.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return getDate(columnIndex);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// The stream reads the bytes from getBytes, so text arrives as UTF-8.
		byte[] value = getBytes(columnIndex);
		return value == null ? null : new ByteArrayInputStream(value);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Gives the same UTF-8 bytes as getBinaryStream, with no conversion to ASCII.
		return getBinaryStream(columnIndex);
	}

	/**
	 * Gives the same UTF-8 bytes again, not the two-byte Unicode units that the name suggests.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return getBinaryStream(columnIndex);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Reads the getString text. A null stays null.
		String value = getString(columnIndex);
		return value == null ? null : new StringReader(value);
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public URL getURL(int columnIndex) throws SQLException {
		// The text is parsed with the URL constructor. A MalformedURLException is rethrown as
		// JdbcException with the same message.
		String value = getString(columnIndex);
		try {
			return value == null ? null : new URL(value);
		} catch (MalformedURLException e) {
			throw new JdbcException(e.getMessage());
		}
	}

	/**
	 * The type map is not used, so the raw value comes back just as getObject(int) returns it.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return getObject(columnIndex);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		// Known types go to their typed getter. Any other type, including java.util.Date, gets the
		// raw value cast to the type, which throws ClassCastException when they differ.
		if (type == String.class) value = getString(columnIndex);
		else if (type == Integer.class) value = getInt(columnIndex);
		else if (type == Long.class) value = getLong(columnIndex);
		else if (type == Double.class) value = getDouble(columnIndex);
		else if (type == Boolean.class) value = getBoolean(columnIndex);
		else if (type == BigDecimal.class) value = getBigDecimal(columnIndex);
		else if (type == Timestamp.class) value = getTimestamp(columnIndex);
		else if (type == Date.class) value = getDate(columnIndex);
		else if (type == Time.class) value = getTime(columnIndex);
		else if (type == byte[].class) value = getBytes(columnIndex);
		else value = getObject(columnIndex);
		// Undoes the primitive default for SQL NULL: for Integer.class a null column gives
		// getInt's 0 with wasNull true, so null is returned instead of 0.
		return lastWasNull ? null : type.cast(value);
	}

	/**
	 * The large-object and structured types have no conversion here, so each throws
	 * SQLFeatureNotSupportedException by both index and label.
	 */
	public Ref getRef(int columnIndex) throws SQLException { throw notSupported(); }
	public Blob getBlob(int columnIndex) throws SQLException { throw notSupported(); }
	public Clob getClob(int columnIndex) throws SQLException { throw notSupported(); }
	public Array getArray(int columnIndex) throws SQLException { throw notSupported(); }
	public RowId getRowId(int columnIndex) throws SQLException { throw notSupported(); }
	public NClob getNClob(int columnIndex) throws SQLException { throw notSupported(); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported(); }

	/**
	 * Each label overload resolves the index first, so an unknown label throws JdbcException
	 * before any value is read.
	 */
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel), cal); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel), cal); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel), cal); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
	public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }
	public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel), map); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
	public Ref getRef(String columnLabel) throws SQLException { throw notSupported(); }
	public Blob getBlob(String columnLabel) throws SQLException { throw notSupported(); }
	public Clob getClob(String columnLabel) throws SQLException { throw notSupported(); }
	public Array getArray(String columnLabel) throws SQLException { throw notSupported(); }
	public RowId getRowId(String columnLabel) throws SQLException { throw notSupported(); }
	public NClob getNClob(String columnLabel) throws SQLException { throw notSupported(); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported(); }

	/**
	 * No warnings are ever kept, so getWarnings is always null and clearWarnings does nothing.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }
	public String getCursorName() throws SQLException { throw notSupported(); }
	public Statement getStatement() throws SQLException { return statement; }
	/**
	 * Math.max turns the -1 after the last row into 0, the JDBC value for "no current row".
	 */
	public int getRow() throws SQLException { return Math.max(rowNumber, 0); }
	/**
	 * True while rowNumber is still 0, that is, before advance has counted a row.
	 */
	public boolean isBeforeFirst() throws SQLException { return rowNumber == 0; }
	public boolean isAfterLast() throws SQLException { return rowNumber < 0; }
	public boolean isFirst() throws SQLException { return rowNumber == 1; }
	/**
	 * Only next() moves the cursor, so every request to test or jump to a position throws.
	 */
	public boolean isLast() throws SQLException { throw notSupported(); }
	public void beforeFirst() throws SQLException { throw notSupported(); }
	public void afterLast() throws SQLException { throw notSupported(); }
	public boolean first() throws SQLException { throw notSupported(); }
	public boolean last() throws SQLException { throw notSupported(); }
	public boolean absolute(int row) throws SQLException { throw notSupported(); }
	public boolean relative(int rows) throws SQLException { throw notSupported(); }
	public boolean previous() throws SQLException { throw notSupported(); }
	/**
	 * Only FETCH_FORWARD is accepted. The fetch size is a hint that is ignored, so getFetchSize
	 * reports 0.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if (direction != FETCH_FORWARD) throw notSupported();
	}
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	public void setFetchSize(int rows) throws SQLException { }
	public int getFetchSize() throws SQLException { return 0; }
	/**
	 * These match the behaviour above: forward-only, and read-only, since every update method
	 * throws.
	 */
	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
	/**
	 * No row can be changed, so all three checks always answer false.
	 */
	public boolean rowUpdated() throws SQLException { return false; }
	public boolean rowInserted() throws SQLException { return false; }
	public boolean rowDeleted() throws SQLException { return false; }
	public void insertRow() throws SQLException { throw readOnly(); }
	public void deleteRow() throws SQLException { throw readOnly(); }
	public void refreshRow() throws SQLException { throw readOnly(); }
	public void cancelRowUpdates() throws SQLException { throw readOnly(); }
	public void moveToInsertRow() throws SQLException { throw readOnly(); }
	/**
	 * Does nothing, since moveToInsertRow throws and so no insert row is ever entered.
	 */
	public void moveToCurrentRow() throws SQLException { }

	/**
	 * Unwraps only to a type this object already is. Any other interface raises JdbcException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new JdbcException("Not a wrapper for " + iface.getName());
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	/**
	 * Every update method, by index or by label and with or without a length, throws the read-only
	 * SQLFeatureNotSupportedException without reading its arguments.
	 */
	public void updateNull(int columnIndex) throws SQLException { throw readOnly(); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw readOnly(); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw readOnly(); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(int columnIndex, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateObject(int columnIndex, Object x, int length) throws SQLException { throw readOnly(); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw readOnly(); }
	public void updateNull(String columnLabel) throws SQLException { throw readOnly(); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(String columnLabel, short x) throws SQLException { throw readOnly(); }
	public void updateInt(String columnLabel, int x) throws SQLException { throw readOnly(); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(String columnLabel, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(String columnLabel, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(String columnLabel, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(String columnLabel, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateObject(String columnLabel, Object x, int length) throws SQLException { throw readOnly(); }
	public void updateObject(String columnLabel, Object x) throws SQLException { throw readOnly(); }
	/**
	 * updateRow throws the same read-only exception, since no change could have been made to the
	 * row.
	 */
	public void updateRow() throws SQLException { throw readOnly(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw readOnly(); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw readOnly(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw readOnly(); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw readOnly(); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw readOnly(); }
	public void updateNString(int columnIndex, String x) throws SQLException { throw readOnly(); }
	public void updateNString(String columnLabel, String x) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
}
