/*
 * Serves rows held in a list through a cursor, position, which starts at -1 before the first row.
 * next moves the cursor forward and stops it at rows.size(). getValue looks a column up by its
 * descriptor's name in the current row. The MetaData class answers from the same descriptor array.
 * Subclasses fill columns and rows; QueryResult also swaps in a new list when it reads the next
 * page and sets position back to -1.
 */
package SylaVik;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** A result set over rows held in memory, with fixed columns. */
public abstract class ResultSetBase extends JdbcResultSetBase {
	/** Records affected (-1 when the result is not an update's). */
	public int recordsAffected = -1;
	public DescriptionOptions owner;
	protected ColumnDescriptor[] columns = new ColumnDescriptor[0];
	protected List<? extends ResultRow> rows = new ArrayList<ResultRow>();
	/**
	 * -1 means before the first row, and rows.size() means past the last one; any other value is
	 * the index of the current row.
	 */
	protected int position = -1;

	@Override
	public boolean next() throws SQLException {
		if (closed) {
			throw new JdbcException("The result set is closed.");
		}
		// The cursor never goes past rows.size(), so next keeps returning false after the end.
		// With 2 rows the cursor moves -1→0 (true), 0→1 (true), 1→2 (false), and then stays at 2.
		if (position < rows.size()) {
			position++;
		}
		return advance(position < rows.size());
	}

	@Override
	protected Object getValue(int columnIndex) throws SQLException {
		if (columnIndex < 1 || columnIndex > columns.length) {
			throw new JdbcException("Column index out of range: " + columnIndex);
		}
		// Throws when called before the first next or after the last row.
		if (position < 0 || position >= rows.size()) {
			throw new JdbcException("The result set has no current row.");
		}
		// Looks the value up by the column's name, not its position in the row; QueryResult
		// overrides this to use its own keys and to convert types.
		return rows.get(position).getValue(columns[columnIndex - 1].name);
	}

	@Override
	public int getResultCount() {
		return rows.size();
	}

	@Override
	public int getRecordsAffected() {
		return recordsAffected;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Each call builds a new MetaData over the same descriptor array.
		return new MetaData(columns);
	}

	/** The columns of a result set, from its ColumnDescriptors. */
	public static class MetaData implements ResultSetMetaData {
		private final ColumnDescriptor[] columns;

		public MetaData(ColumnDescriptor[] columns) {
			this.columns = columns;
		}

		/**
		 * Turns JDBC's 1-based column index into an array index and rejects anything out of range.
		 */
		private ColumnDescriptor column(int column) throws SQLException {
			if (column < 1 || column > columns.length) {
				throw new JdbcException("Column index out of range: " + column);
			}
			return columns[column - 1];
		}

		public int getColumnCount() throws SQLException { return columns.length; }
		public String getColumnName(int column) throws SQLException { return column(column).name; }
		/**
		 * The label is the descriptor name itself; QueryResult stores the SELECT's alias or label
		 * there.
		 */
		public String getColumnLabel(int column) throws SQLException { return column(column).name; }
		public int getColumnType(int column) throws SQLException { return column(column).sqlType; }
		public int getColumnDisplaySize(int column) throws SQLException { return column(column).size; }
		/**
		 * Precision repeats the column size, and scale is always 0, even for DECIMAL.
		 */
		public int getPrecision(int column) throws SQLException { return column(column).size; }
		public int getScale(int column) throws SQLException { return 0; }
		public boolean isAutoIncrement(int column) throws SQLException { return false; }
		public boolean isCaseSensitive(int column) throws SQLException { return column(column).sqlType == Types.VARCHAR; }
		public boolean isSearchable(int column) throws SQLException { return true; }
		public boolean isCurrency(int column) throws SQLException { return false; }
		public int isNullable(int column) throws SQLException { return columnNullableUnknown; }
		public boolean isSigned(int column) throws SQLException {
			int type = column(column).sqlType;
			return type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT || type == Types.DOUBLE || type == Types.DECIMAL;
		}
		public String getSchemaName(int column) throws SQLException { return ""; }
		public String getTableName(int column) throws SQLException { return column(column).table; }
		public String getCatalogName(int column) throws SQLException { return ""; }
		/**
		 * JDBCType.valueOf throws IllegalArgumentException for a type code it does not know.
		 */
		public String getColumnTypeName(int column) throws SQLException { return java.sql.JDBCType.valueOf(column(column).sqlType).getName(); }
		public boolean isReadOnly(int column) throws SQLException { return true; }
		public boolean isWritable(int column) throws SQLException { return false; }
		public boolean isDefinitelyWritable(int column) throws SQLException { return false; }
		/**
		 * These classes match the values that QueryResult.typed produces. SMALLINT maps to
		 * Integer, and any type not listed maps to String.
		 */
		public String getColumnClassName(int column) throws SQLException {
			switch (column(column).sqlType) {
			case Types.INTEGER: case Types.SMALLINT: return Integer.class.getName();
			case Types.BIGINT: return Long.class.getName();
			case Types.DOUBLE: return Double.class.getName();
			case Types.DECIMAL: return java.math.BigDecimal.class.getName();
			case Types.BOOLEAN: return Boolean.class.getName();
			case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
			case Types.DATE: return java.sql.Date.class.getName();
			default: return String.class.getName();
			}
		}
		/**
		 * Unwraps only to a type this object already is; it wraps no other object.
		 */
		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this)) return iface.cast(this);
			throw new JdbcException("Not a wrapper for " + iface.getName());
		}
		public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
	}
}
