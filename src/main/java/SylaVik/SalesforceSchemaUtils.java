/*
 * Builds and reads the metadata rows a JDBC-style catalog layer returns for tables, procedures,
 * columns and types. The ColumnDescriptor arrays fix the layout of each result. The static
 * initializer calls initTypeInfo once, which fills TYPE_INFO and the flat TYPE_INFO_STRINGS table.
 * buildColumnRowDetailed is the central column builder: the shorter builders delegate to it, and
 * it derives size, precision and scale from text inputs and from the code toSqlType picks for the
 * type name. The remaining helpers parse table and column filter specs, add or strip table-name
 * suffixes, choose where column metadata comes from by checking disk files and a script catalog,
 * read rows back out of column rows or a ResultSet, and validate query column names.
 */
package SylaVik;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Every member is static, so callers use the class name and never need an instance.
 */
public class SalesforceSchemaUtils {

  public static final String TRIAL_VERSION_LABEL = "N/A-Trial Version";

  /**
   * Suffixes marking cache, deleted and temp tables.
   */
  public static final String CACHE_SUFFIX = "#Cache";
  /**
   * isCacheName, isDeletedName and isTempName lower-case both sides before comparing, so a table
   * named Orders#cache also counts as a cache name.
   */
  public static final String DELETED_SUFFIX = "#Deleted";
  public static final String TEMP_SUFFIX = "#Temp";

  /**
   * Kept as text, not a number. buildColumnRowDetailed parses it with DataUtils.toInt when no
   * length is given, and writes it unchanged into BUFFER_LENGTH and CHAR_OCTET_LENGTH of each
   * column row.
   */
  public static final String DEFAULT_LENGTH_TEXT = "2000";

  /**
   * Width of one type row. TYPE_INFO has this many descriptors, and TYPE_INFO_STRINGS stores rows
   * of this many values back to back, so value c of type row r sits at index r * 18 + c. For
   * example, the precision of the decimal row (r = 2) is at index 38.
   */
  public static final int TYPE_INFO_COUNT = 18;

  /**
   * buildColumnRowDetailed clamps numeric precision to this bound. The decimal type row also
   * reports 38 as both its precision and its maximum scale.
   */
  public static final int MAX_DECIMAL_PRECISION = 38;
  /**
   * Scale limit used when no high-scale text is given. It is also the scale getNumericScale
   * reports for decimal and double columns.
   */
  public static final int DEFAULT_SCALE_LIMIT = 6;

  /**
   * Reported length of the catalog, schema and name text columns in the descriptor arrays and in
   * the TYPE_NAME column of TYPE_INFO.
   */
  public static final int MAX_IDENTIFIER_LENGTH = 255;

  /**
   * Caps a string key column's length when the MaxPrimaryKeyColumnSize setting is not positive. It
   * is also written as DECIMAL_DIGITS and NumericScale for columns whose type is not numeric.
   */
  public static final int MAX_COLUMN_LENGTH = 255;

  /**
   * These are the column labels of the standard JDBC DatabaseMetaData.getColumns result. They
   * serve both as descriptor names in COLUMNS_INFO and as keys when buildColumnRowDetailed fills a
   * row.
   */
  public static final String SQL_TABLE_CAT = "TABLE_CAT";

  public static final String SQL_TABLE_SCHEM = "TABLE_SCHEM";

  public static final String SQL_TABLE_NAME = "TABLE_NAME";

  public static final String SQL_COLUMN_NAME = "COLUMN_NAME";

  public static final String SQL_DATA_TYPE_CODE = "DATA_TYPE";

  public static final String SQL_TYPE_NAME = "TYPE_NAME";

  public static final String SQL_COLUMN_SIZE = "COLUMN_SIZE";

  public static final String SQL_BUFFER_LENGTH = "BUFFER_LENGTH";

  public static final String SQL_DECIMAL_DIGITS = "DECIMAL_DIGITS";

  public static final String SQL_NUM_PREC_RADIX = "NUM_PREC_RADIX";

  public static final String SQL_NULLABLE = "NULLABLE";
  /**
   * ISREADONLY and ISKEY follow the standard labels in COLUMNS_INFO, typed BOOLEAN with length 3.
   */
  public static final String SQL_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
  public static final String SQL_IS_READONLY = "ISREADONLY";
  public static final String SQL_REMARKS = "REMARKS";
  public static final String SQL_COLUMN_DEF = "COLUMN_DEF";
  public static final String SQL_DATA_TYPE = "SQL_DATA_TYPE";
  public static final String SQL_DATETIME_SUB = "SQL_DATETIME_SUB";
  public static final String SQL_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
  public static final String SQL_ORDINAL_POSITION = "ORDINAL_POSITION";
  public static final String SQL_IS_NULLABLE = "IS_NULLABLE";
  public static final String SQL_IS_KEY = "ISKEY";

  /**
   * The key is spelled SCOPE_CATLOG, and that exact text is both the descriptor name and the row
   * key, so it is used as it stands. buildColumnRowDetailed writes null under it.
   */
  public static final String SQL_SCOPE_CATLOG = "SCOPE_CATLOG";
  public static final String SQL_SCOPE_SCHEMA = "SCOPE_SCHEMA";
  public static final String SQL_SCOPE_TABLE = "SCOPE_TABLE";
  public static final String SQL_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";
  public static final String SQL_NUMERIC_PRECISION = "NUMERICPRECISION";
  

  /**
   * Keys of the column schema rows.
   */
  public static final String ID_COLUMN_KEY = "Id";
  /**
   * Each column row built here stores the name under both COLUMN_NAME and ColumnName.
   * getColumnName reads COLUMN_NAME first and falls back to this key.
   */
  public static final String COLUMN_NAME_KEY = "ColumnName";
  public static final String COLUMN_ORDINAL_KEY = "ColumnOrdinal";
  public static final String ORDINAL_KEY = "Ordinal";

  /**
   * Same text as META_TABLE_KEY, so rows built by buildTableRow and buildColumnRowDetailed expose
   * the table name under TableName as well as TABLE_NAME.
   */
  public static final String TABLE_NAME_KEY = "TableName";

  public static final String BASE_SERVER_NAME_KEY = "BaseServerName";
  public static final String BASE_SCHEMA_NAME_KEY = "BaseSchemaName";
  public static final String BASE_CATALOG_NAME_KEY = "BaseCatalogName";
  public static final String BASE_TABLE_NAME_KEY = "BaseTableName";
  public static final String BASE_COLUMN_NAME_KEY = "BaseColumnName";
  public static final String IS_DB_GENERATED_KEY = "IsDBGenerated";
  public static final String IS_OWNED_BY_DB_KEY = "IsOwnedByDB";
  /**
   * The readers below use literal keys equal to these constants, for example getColumnSize reads
   * ColumnSize and getBaseTableName reads BaseTableName.
   */
  public static final String COLUMN_SIZE_KEY = "ColumnSize";
  public static final String IS_LONG_KEY = "IsLong";
  public static final String IS_KEY_KEY = "IsKey";
  public static final String IS_ROW_VERSION_KEY = "IsRowVersion";
  public static final String SYSTEM_DATA_TYPE_KEY = "SystemDataType";
  public static final String DATA_TYPE_KEY = "DataType";
  public static final String IS_NULLABLE_KEY = "IsNullable";
  public static final String IS_EXPRESSION_KEY = "IsExpression";
  public static final String IS_HIDDEN_KEY = "IsHidden";
  public static final String IS_READ_ONLY_KEY = "IsReadOnly";
  public static final String DESCRIPTION_KEY = "Description";
  public static final String IS_AUTO_INCREMENT_KEY = "IsAutoIncrement";
  public static final String IS_UNIQUE_KEY = "IsUnique";

  public static final String NON_VERSIONED_PROVIDER_TYPE_KEY = "NonVersionedProviderType";
  public static final String ALLOW_DB_NULL_KEY = "AllowDBNull";
  public static final String PROVIDER_TYPE_KEY = "ProviderType";
  /**
   * NumericScale and NumericPrecision close the COLUMNS_INFO layout, after ISREADONLY and ISKEY.
   */
  public static final String NUMERIC_SCALE_KEY = "NumericScale";
  public static final String NUMERIC_PRECISION_KEY = "NumericPrecision";
  public static final String PROPERTIES_KEY = "Properties";

  public static final String REFERENCES_KEY = "References";
  public static final String IS_FOREIGN_KEY_KEY = "IsForeignKey";
  public static final String REFERENCED_TABLE_NAME_KEY = "ReferencedTableName";
  public static final String REFERENCED_COLUMN_NAME_KEY = "ReferencedColumnName";

  /**
   * Keys of the table, procedure and parameter metadata rows.
   */
  public static final String META_TABLE_CAT = "TABLE_CAT";
  /**
   * The META_ table labels have the same text as the SQL_ ones, so a value set under
   * META_TABLE_NAME is the one found under SQL_TABLE_NAME.
   */
  public static final String META_TABLE_SCHEM = "TABLE_SCHEM";
  public static final String META_TABLE_NAME = "TABLE_NAME";
  public static final String META_TABLE_TYPE = "TABLE_TYPE";

  public static final String META_REMARKS = "REMARKS";

  public static final String META_TYPE_CAT = "TYPE_CAT";
  public static final String META_TYPE_SCHEM = "TYPE_SCHEM";
  public static final String META_TYPE_NAME = "TYPE_NAME";

  public static final String META_SELF_REFERENCING_COL_NAME = "SELF_REFERENCING_COL_NAME";
  public static final String META_REF_GENERATION = "REF_GENERATION";
  public static final String META_PROPERTIES = "Properties";

  /**
   * Alongside the JDBC labels, rows carry short keys such as TableName. buildTableRow and
   * buildColumnRowDetailed set TableName to the same value as TABLE_NAME.
   */
  public static final String META_ID = "Id";
  public static final String META_TABLE_KEY = "TableName";
  public static final String META_SCHEMA_KEY = "SchemaName";
  public static final String META_CATALOG_KEY = "CatalogName";
  public static final String META_TYPE_KEY = "Type";
  public static final String META_IS_HIDDEN_KEY = "IsHidden";

  /**
   * buildProcedureRow writes Id and ProcedureName with the same value, and fixed CatalogName and
   * SchemaName values.
   */
  public static final String PROC_ID = "Id";
  public static final String PROC_NAME_KEY = "ProcedureName";
  public static final String PROC_CATALOG_KEY = "CatalogName";
  public static final String PROC_SCHEMA_KEY = "SchemaName";

  public static final String PARAM_ID = "Id";
  public static final String PROC_PROCEDURE_NAME_KEY = "ProcedureName";
  public static final String PARAM_NAME_KEY = "ParameterName";
  public static final String PARAM_ORDINAL_KEY = "Ordinal";
  public static final String PARAM_DATA_TYPE_KEY = "DataType";
  public static final String PARAM_SYSTEM_DATA_TYPE_KEY = "SystemDataType";
  public static final String PARAM_DESCRIPTION_KEY = "Description";
  public static final String PARAM_DIRECTION_KEY = "Direction";
  public static final String PARAM_SCALE_KEY = "Scale";

  /**
   * Columns of the table metadata result.
   */

  public static ColumnDescriptor[] TABLE_COLUMNS_INFO = {
      new ColumnDescriptor(SQL_TABLE_CAT, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_TABLE_SCHEM, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_TABLE_NAME, 512, Types.VARCHAR),
      new ColumnDescriptor(META_TABLE_TYPE, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(META_REMARKS, 512, Types.VARCHAR)

  };

  /**
   * Columns of the column metadata result.
   */
  public static ColumnDescriptor[] COLUMNS_INFO = {
      new ColumnDescriptor(SQL_TABLE_CAT, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_TABLE_SCHEM, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_TABLE_NAME, 512, Types.VARCHAR),
      new ColumnDescriptor(SQL_COLUMN_NAME, 512, Types.VARCHAR),
      new ColumnDescriptor(SQL_DATA_TYPE_CODE, 12, Types.INTEGER),
      new ColumnDescriptor(SQL_TYPE_NAME, 32, Types.VARCHAR),
      new ColumnDescriptor(SQL_COLUMN_SIZE, 12, Types.INTEGER), new ColumnDescriptor(SQL_BUFFER_LENGTH, 12, Types.INTEGER),
      new ColumnDescriptor(SQL_DECIMAL_DIGITS, 5, Types.INTEGER), new ColumnDescriptor(SQL_NUM_PREC_RADIX, 5, Types.INTEGER),
      new ColumnDescriptor(SQL_NULLABLE, 5, Types.INTEGER), new ColumnDescriptor(SQL_REMARKS, 512, Types.VARCHAR),
      new ColumnDescriptor(SQL_COLUMN_DEF, 512, Types.VARCHAR),
      new ColumnDescriptor(SQL_DATA_TYPE, 12, Types.INTEGER), new ColumnDescriptor(SQL_DATETIME_SUB, 12, Types.INTEGER),
      new ColumnDescriptor(SQL_CHAR_OCTET_LENGTH, 12, Types.INTEGER),
      new ColumnDescriptor(SQL_ORDINAL_POSITION, 12, Types.INTEGER), new ColumnDescriptor(SQL_IS_NULLABLE, 12, Types.VARCHAR),
      new ColumnDescriptor(SQL_SCOPE_CATLOG, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_SCOPE_SCHEMA, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_SCOPE_TABLE, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_SOURCE_DATA_TYPE, 5, Types.INTEGER), new ColumnDescriptor(SQL_IS_AUTOINCREMENT, MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor(SQL_IS_READONLY, 3, Types.BOOLEAN), new ColumnDescriptor(SQL_IS_KEY, 3, Types.BOOLEAN), new ColumnDescriptor(NUMERIC_PRECISION_KEY, 12, Types.INTEGER),
      new ColumnDescriptor(NUMERIC_SCALE_KEY, 12, Types.INTEGER), };

  /**
   * Columns of the procedure metadata result.
   */

  public static ColumnDescriptor[] PROCEDURE_COLUMNS_INFO = {
      new ColumnDescriptor("PROCEDURE_CAT", MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor("PROCEDURE_SCHEM", MAX_IDENTIFIER_LENGTH, Types.VARCHAR),
      new ColumnDescriptor("PROCEDURE_NAME", 512, Types.VARCHAR),
      new ColumnDescriptor("reserved1", 0, Types.VARCHAR), new ColumnDescriptor("reserved2", 0, Types.VARCHAR), new ColumnDescriptor("reserved3", 0, Types.VARCHAR),
      new ColumnDescriptor("REMARKS", 512, Types.VARCHAR), new ColumnDescriptor("PROCEDURE_TYPE", 32, Types.SMALLINT) };

  /**
   * Both arrays start null and are set by initTypeInfo from the static initializer, so they are
   * filled once the class has loaded. TYPE_INFO_STRINGS then holds nine rows of TYPE_INFO_COUNT
   * values each.
   */
  public static ColumnDescriptor[] TYPE_INFO = null;
  public static String[] TYPE_INFO_STRINGS = null;

  /**
   * Script base names. Joined with a dot and RSD_EXTENSION, sys_tablecolumns and sys_data give the
   * files sys_tablecolumns.rsd and sys_data.rsd that resolveMetadataSource and hasDataFile look
   * for on disk and in the script catalog.
   */
  public static final String SYS_TABLECOLUMNS = "sys_tablecolumns";
  public static final String SYS_CONNECT = "sys_connect";
  public static final String SYS_DISCONNECT = "sys_disconnect";
  public static final String SYS_TABLES = "sys_tables";
  public static final String SYS_CALL = "sys_call";
  public static final String SYS_SPS = "sys_sps";
  public static final String SYS_VIEWS = "sys_views";
  public static final String SYS_DATA = "sys_data";
  public static final String SYS_TRANSACTION = "sys_transaction";
  public static final String SYS_PREFIX = "sys_";
  /**
   * parseSpecs turns this array into the separator string with new String(SEPARATOR_CHARS). The
   * array is public and its element can be changed, which changes how every later parseSpecs call
   * splits filters.
   */
  public static char[] SEPARATOR_CHARS = { ';' };
  public static final String RSD_EXTENSION = "rsd";
  public static final String DIRECTION_IN = "IN";

  static {
    // Runs once when the class loads, before any static method can read TYPE_INFO or
    // TYPE_INFO_STRINGS.
    initTypeInfo();
  };

  /**
   * Builds the type-info result: 18 descriptors named like the columns of JDBC getTypeInfo, and
   * nine type rows (int, double, decimal, bit, bigint, varchar, date, datetime, time) written as
   * text into one flat array. The index counter advances once per value, so each row needs exactly
   * 18 assignments; one missing or extra value shifts every later row into the wrong columns.
   */
  private static void initTypeInfo() {
    TYPE_INFO = new ColumnDescriptor[TYPE_INFO_COUNT];

    // The order of these descriptors fixes the column positions named by the trailing index
    // comments in the value rows below.
    TYPE_INFO[0] = new ColumnDescriptor("TYPE_NAME", MAX_IDENTIFIER_LENGTH, Types.VARCHAR); // 0
    TYPE_INFO[1] = new ColumnDescriptor("DATA_TYPE", 5, Types.INTEGER); // 1
    TYPE_INFO[2] = new ColumnDescriptor("PRECISION", 10, Types.INTEGER);
    TYPE_INFO[3] = new ColumnDescriptor("LITERAL_PREFIX", 4, Types.VARCHAR); // 3
    TYPE_INFO[4] = new ColumnDescriptor("LITERAL_SUFFIX", 4, Types.VARCHAR); // 4
    TYPE_INFO[5] = new ColumnDescriptor("CREATE_PARAMS", 32, Types.VARCHAR); // 5
    TYPE_INFO[6] = new ColumnDescriptor("NULLABLE", 5, Types.INTEGER); // 6
    TYPE_INFO[7] = new ColumnDescriptor("CASE_SENSITIVE", 3, Types.BOOLEAN); // 7
    TYPE_INFO[8] = new ColumnDescriptor("SEARCHABLE", 3, Types.SMALLINT); // 8
    TYPE_INFO[9] = new ColumnDescriptor("UNSIGNED_ATTRIBUTE", 3, Types.BOOLEAN); // 9
    TYPE_INFO[10] = new ColumnDescriptor("FIXED_PREC_SCALE", 3, Types.BOOLEAN); // 10
    TYPE_INFO[11] = new ColumnDescriptor("AUTO_INCREMENT", 3, Types.BOOLEAN); // 11
    TYPE_INFO[12] = new ColumnDescriptor("LOCAL_TYPE_NAME", 32, Types.VARCHAR); // 12
    TYPE_INFO[13] = new ColumnDescriptor("MINIMUM_SCALE", 5, Types.INTEGER); // 13
    TYPE_INFO[14] = new ColumnDescriptor("MAXIMUM_SCALE", 5, Types.INTEGER); // 14
    TYPE_INFO[15] = new ColumnDescriptor("SQL_DATA_TYPE", 10, Types.INTEGER);
    TYPE_INFO[16] = new ColumnDescriptor("SQL_DATETIME_SUB", 10, Types.INTEGER);
    TYPE_INFO[17] = new ColumnDescriptor("NUM_PREC_RADIX", 10, Types.INTEGER);

    // one row of TYPE_INFO_COUNT values for each of the nine types
    TYPE_INFO_STRINGS = new String[162];
    // Running write position. After the ninth row it equals 162, the array length, so one more
    // write would throw ArrayIndexOutOfBoundsException.
    int index = 0;
    TYPE_INFO_STRINGS[index++] = "int"; // type_name //0
    TYPE_INFO_STRINGS[index++] = "" + Types.INTEGER; // 1
    TYPE_INFO_STRINGS[index++] = "10"; // 2
    // Null marks an absent value; the numeric rows have no literal prefix, suffix or create
    // parameters.
    TYPE_INFO_STRINGS[index++] = null; // 3
    TYPE_INFO_STRINGS[index++] = null; // 4
    TYPE_INFO_STRINGS[index++] = null; // 5
    TYPE_INFO_STRINGS[index++] = "1"; // 6
    TYPE_INFO_STRINGS[index++] = "0";// 7
    // SEARCHABLE is 2 for the numeric and bit rows, while the varchar, date, datetime and time
    // rows use 3.
    TYPE_INFO_STRINGS[index++] = "2";// 8
    TYPE_INFO_STRINGS[index++] = "0";// 9
    TYPE_INFO_STRINGS[index++] = "0";// 10
    TYPE_INFO_STRINGS[index++] = "0";// 11
    TYPE_INFO_STRINGS[index++] = "int";// 12
    TYPE_INFO_STRINGS[index++] = "0";// 13
    TYPE_INFO_STRINGS[index++] = "0";// 14
    TYPE_INFO_STRINGS[index++] = "" + Types.INTEGER;// 15
    TYPE_INFO_STRINGS[index++] = null;// 16 SQL_DATETIME_SUB
    TYPE_INFO_STRINGS[index++] = "10";// 17 NUM_PREC_RADIX

    // Unlike the int row, the double row leaves MINIMUM_SCALE and MAXIMUM_SCALE null and gives
    // NUM_PREC_RADIX as 2.
    TYPE_INFO_STRINGS[index++] = "double"; // type_name //0
    TYPE_INFO_STRINGS[index++] = "" + Types.DOUBLE; // 1
    TYPE_INFO_STRINGS[index++] = "53";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "2";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "double";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "" + Types.DOUBLE;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "2";

    // decimal
    TYPE_INFO_STRINGS[index++] = "decimal"; // type_name
    TYPE_INFO_STRINGS[index++] = "" + Types.DECIMAL;// 1
    TYPE_INFO_STRINGS[index++] = "38";// precision
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0"; // 7
    TYPE_INFO_STRINGS[index++] = "2"; // 8
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "0"; // 11
    TYPE_INFO_STRINGS[index++] = "decimal";// 12
    TYPE_INFO_STRINGS[index++] = "0";// 13
    TYPE_INFO_STRINGS[index++] = "38";// 14
    TYPE_INFO_STRINGS[index++] = "" + Types.DECIMAL;// 15
    TYPE_INFO_STRINGS[index++] = null;// 16 SQL_DATETIME_SUB
    TYPE_INFO_STRINGS[index++] = "10";// 17 NUM_PREC_RADIX

    // boolean
    TYPE_INFO_STRINGS[index++] = "bit"; // type_name
    // The row is named bit but carries the BOOLEAN code. toSqlType maps the name boolean to that
    // code, while the name bit falls through to VARCHAR there.
    TYPE_INFO_STRINGS[index++] = "" + Types.BOOLEAN;// 1
    TYPE_INFO_STRINGS[index++] = "1";// precision
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0"; // 7
    TYPE_INFO_STRINGS[index++] = "2"; // 8
    // UNSIGNED_ATTRIBUTE, AUTO_INCREMENT and NUM_PREC_RADIX are null in this row, where the
    // numeric rows give 0 or 10.
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = null; // 11
    TYPE_INFO_STRINGS[index++] = "bit";// 12
    TYPE_INFO_STRINGS[index++] = "0";// 13
    TYPE_INFO_STRINGS[index++] = "0";// 14
    TYPE_INFO_STRINGS[index++] = "" + Types.BOOLEAN;// 15
    TYPE_INFO_STRINGS[index++] = null;// 16 SQL_DATETIME_SUB
    TYPE_INFO_STRINGS[index++] = null;// 17 NUM_PREC_RADIX

    //long
    TYPE_INFO_STRINGS[index++] = "bigint"; // type_name
    TYPE_INFO_STRINGS[index++] = "" + Types.BIGINT; // data_type
    TYPE_INFO_STRINGS[index++] = "19"; // precision
    TYPE_INFO_STRINGS[index++] = null; // literal_prefix
    TYPE_INFO_STRINGS[index++] = null; // literal_suffix
    TYPE_INFO_STRINGS[index++] = null; // create_params
    TYPE_INFO_STRINGS[index++] = "1"; // nullable: typeNoNulls=0, typeNullable=1, typeNullableUnknown=2
    TYPE_INFO_STRINGS[index++] = "0"; // case_sensitive
    TYPE_INFO_STRINGS[index++] = "2"; // searchable
    TYPE_INFO_STRINGS[index++] = "0"; // unsigned_attribute
    TYPE_INFO_STRINGS[index++] = "0"; // fixed_prec_scale
    TYPE_INFO_STRINGS[index++] = "0"; // auto_increment
    TYPE_INFO_STRINGS[index++] = "bigint"; // local_type_name
    TYPE_INFO_STRINGS[index++] = "0";// 13
    TYPE_INFO_STRINGS[index++] = "0";// 14
    // SQL_DATA_TYPE is a literal here, while the other rows take it from the same Types constant
    // as column 1.
    TYPE_INFO_STRINGS[index++] = "-5";// 15
    TYPE_INFO_STRINGS[index++] = null;// 16 SQL_DATETIME_SUB
    TYPE_INFO_STRINGS[index++] = "10";// 17 NUM_PREC_RADIX

    // varchar
    TYPE_INFO_STRINGS[index++] = "varchar"; // type_name //0
    TYPE_INFO_STRINGS[index++] = "" + Types.VARCHAR;
    TYPE_INFO_STRINGS[index++] = "8000";
    // Text and temporal types quote literals with a single quote on both sides, through
    // LITERAL_PREFIX and LITERAL_SUFFIX.
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "3";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "varchar";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "" + Types.VARCHAR;
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = null;

    // date
    TYPE_INFO_STRINGS[index++] = "date"; // type_name
    TYPE_INFO_STRINGS[index++] = "" + Types.DATE;
    TYPE_INFO_STRINGS[index++] = "10";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "3";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "date";
    TYPE_INFO_STRINGS[index++] = null;
    // The date row has a null MINIMUM_SCALE, a MAXIMUM_SCALE of 0 and an SQL_DATETIME_SUB of 1.
    // The datetime and time rows below use a scale range of 0 to 7, and datetime sub-codes of 3
    // and 0.
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "" + Types.DATE;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = null;

    // datetime
    TYPE_INFO_STRINGS[index++] = "datetime"; // type_name
    TYPE_INFO_STRINGS[index++] = "" + Types.TIMESTAMP;
    TYPE_INFO_STRINGS[index++] = "27"; // precision including fractional seconds
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "3";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "datetime";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "7";
    TYPE_INFO_STRINGS[index++] = "" + Types.TIMESTAMP;
    TYPE_INFO_STRINGS[index++] = "3";
    TYPE_INFO_STRINGS[index++] = null;

    // time
    TYPE_INFO_STRINGS[index++] = "time"; // type_name
    TYPE_INFO_STRINGS[index++] = "" + Types.TIME;
    TYPE_INFO_STRINGS[index++] = "16";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = "'";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "1";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "3";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = null;
    TYPE_INFO_STRINGS[index++] = "time";
    TYPE_INFO_STRINGS[index++] = "0";
    TYPE_INFO_STRINGS[index++] = "7";
    TYPE_INFO_STRINGS[index++] = "" + Types.TIME;
    TYPE_INFO_STRINGS[index++] = "0";
    // Final value of the ninth row; index now equals the array length.
    TYPE_INFO_STRINGS[index++] = null;
  }

  /**
   * Builds the metadata row of a table, view or stored procedure.
   * 
   * @param catalogName
   *          schema name of the row; "Salesforce" when empty
   * @param tableNameKey
   * @param tbltype
   * @param metadataKey
   *          value of the Properties column
   * @return
   * @throws ConnectorException
   */
  public static ResultRow buildTableRow(String catalogName, String tableNameKey, TableType tbltype, String metadataKey) throws ConnectorException {
    // Starts from an empty row from RowFactory. Every key below is set exactly once, covering the
    // getTables labels plus TableName and Properties.
    ResultRow row = RowFactory.createRow();
    if (StringUtil.isNullOrEmpty(catalogName)) catalogName = "Salesforce";

    // TABLE_CAT is always the fixed text DataCatalog. The caller's catalogName, or its default,
    // goes into TABLE_SCHEM instead.
    row.setValue(META_TABLE_CAT, "DataCatalog");
    row.setValue(META_TABLE_SCHEM, catalogName);
    row.setValue(META_TABLE_NAME, tableNameKey);
    // TableName mirrors TABLE_NAME, so getTableName finds the name through the short key.
    row.setValue(META_TABLE_KEY, tableNameKey);

    // Any other value, including ST_PROCEDURE-like types or a null tbltype, is labelled
    // STORED_PROCEDURE, since the comparisons are by reference and simply fail.
    if (tbltype == TableType.ST_TABLE) {
      row.setValue(META_TABLE_TYPE, "TABLE");
    } else if (tbltype == TableType.ST_VIEW) {
      row.setValue(META_TABLE_TYPE, "VIEW");
    } else {
      row.setValue(META_TABLE_TYPE, "STORED_PROCEDURE");
    }

    // REMARKS repeats the table name, so the description a client sees is the name itself.
    row.setValue(META_REMARKS, tableNameKey);
    // The type and self-reference columns are written as null rather than left unset, matching the
    // full getTables layout.
    row.setValue(META_TYPE_CAT, null);
    row.setValue(META_TYPE_SCHEM, null);
    row.setValue(META_TYPE_NAME, null);
    row.setValue(META_SELF_REFERENCING_COL_NAME, null);
    row.setValue(META_REF_GENERATION, null);
    row.setValue(META_PROPERTIES, metadataKey);

    return row;
  }

  /**
   * Builds a procedure row whose Id and ProcedureName are both idKey, under fixed catalog and
   * schema values. Unlike buildTableRow, it writes none of the JDBC labels.
   */
  public static ResultRow buildProcedureRow(String idKey) throws ConnectorException {
    ResultRow row = RowFactory.createRow();
    row.setValue(META_ID, idKey);
    row.setValue(PROC_NAME_KEY, idKey);
    row.setValue(PROC_CATALOG_KEY, "DataCatalog");
    row.setValue(PROC_SCHEMA_KEY, "Salesforce");
    return row;
  }

  /**
   * Defaults for length, nullable, remarks and properties.
   * 
   * @param tableKey
   * @param name
   * @param ordinal
   * @param typeName
   * @param isKey
   * @param readOnly
   * @return
   * @throws ConnectorException
   */
  public static ResultRow buildColumnRow(String tableKey, String name, int ordinal, String typeName, boolean isKey, boolean readOnly) throws ConnectorException {
    // Delegates with length text 2000, no nullable override, empty remarks, properties and
    // scale-limit text, not DB-generated, no IsOwnedByDB value and not hidden. The empty scale
    // text makes the detailed builder fall back to DEFAULT_SCALE_LIMIT.
    return buildColumnRowDetailed(tableKey, name, DEFAULT_LENGTH_TEXT, ordinal, typeName, isKey, readOnly, null, "", "", "", false, null, false);
  }

  /**
   * Same defaults as buildColumnRow, except that the caller's remarks go into REMARKS.
   */
  public static ResultRow buildColumnRowWithRemarks(String tableKey, String name, int ordinal, String typeName, boolean isKey, boolean readOnly, String remarks) throws ConnectorException {
    return buildColumnRowDetailed(tableKey, name, DEFAULT_LENGTH_TEXT, ordinal, typeName, isKey, readOnly, null, remarks, "", "", false, null, false);
  }

  /**
   * Lets the caller set length, nullability, remarks, properties and scale-limit text. The
   * DB-generated, owned-by-DB and hidden values stay at false, unset and false.
   */
  public static ResultRow buildColumnRowFull(String tableKey, String name, String lengthText, int ordinal, String typeName, boolean isKey, boolean readOnly, String nullable, String remarks,
      String properties, String highScaleLimitText) throws ConnectorException {
    return buildColumnRowDetailed(tableKey, name, lengthText, ordinal, typeName, isKey, readOnly, nullable, remarks, properties, highScaleLimitText, false, null, false);
  }

  /**
   * Builds a metadata row for a column.
   * 
   * @param lengthText
   *          column length; defaults to 2000 when empty
   * @param isRequired
   *          whether the column is read-only
   * @param nullable
   *          overrides the nullability derived from the key and read-only flags when not null
   * @param highScaleLimitText
   *          upper limit of the scale; defaults to 6 when empty
   * @return
   * @throws ConnectorException
   */
  public static ResultRow buildColumnRowDetailed(String tableKey, String name, String lengthText, int ordinal, String typeName, boolean isKey, boolean isRequired, String nullable, String remarks,
      String properties, String highScaleLimitText, boolean isDBGenerated, String isOwnedByDB, boolean isHidden) throws ConnectorException {

    // Wraps a fresh Item in RowWrapper with setIgnoreCase(true), the same setup readRows uses,
    // instead of a RowFactory row.
    Item item = new Item();
    RowWrapper wrapper = new RowWrapper(item);
    wrapper.setIgnoreCase(true);
    ResultRow row = wrapper;

    if (lengthText == null || lengthText.length() <= 0) lengthText = DEFAULT_LENGTH_TEXT;

    // The parsed length feeds two places: the precision of numeric types, and COLUMN_SIZE in the
    // default branch of the switch below.
    int length = DataUtils.toInt(lengthText);

    // precision is kept between 1 and MAX_DECIMAL_PRECISION
    int precision = Math.max(1, Math.min(length, MAX_DECIMAL_PRECISION));

    // Worked example: length 2000 gives precision min(2000, 38) = 38, and with no scale text the
    // scale is min(38, 6) = 6. Length 10 with scale text 12 gives precision 10 and scale min(10,
    // 12) = 10. A length of 0 or below still yields precision 1.
    int scaleLimit = DEFAULT_SCALE_LIMIT;
    if (highScaleLimitText != null && highScaleLimitText.length() > 0) {
      scaleLimit = DataUtils.toInt(highScaleLimitText);
    }
    // The scale never exceeds the precision. A negative scale-limit text passes straight through
    // as a negative scale.
    int scale = Math.min(precision, scaleLimit);

    // Only key columns whose type name is string (compared without case) get their length capped.
    // The cap affects COLUMN_SIZE in the default branch only; precision was already computed from
    // the uncapped length.
    if (isKey && CodecUtil.equalsIgnoreCase("string", typeName)) {

      // A positive MaxPrimaryKeyColumnSize setting wins; zero or a negative value falls back to
      // MAX_COLUMN_LENGTH. For example, length 2000 becomes 255 with the setting at 0, and 100
      // with the setting at 100.
      int maxKeyLength = SalesforceSettings.PROPERTIES.getInt("MaxPrimaryKeyColumnSize");
      if (maxKeyLength > 0) {
        length = Math.min(maxKeyLength, length);
      } else {
        length = Math.min(MAX_COLUMN_LENGTH, length);
      }
    }
    // An explicit nullable text, parsed by BooleanParser, decides on its own. Otherwise a column
    // is non-nullable only when it is both a key and required. For example, isKey true with
    // isRequired false gives NULLABLE 1 and IS_NULLABLE YES.
    boolean isNullable = (nullable != null) ? BooleanParser.parse(nullable) : !(isKey && isRequired);
    // The local nullable is reused to hold the JDBC text form, 1 or 0, that is written to
    // NULLABLE.
    nullable = isNullable ? "1" : "0";

    // typeName must not be null, because toSqlType calls equalsIgnoreCase on it. Names it does not
    // recognise, string among them, come back as VARCHAR and take the default branch below.
    int sqlTypeCode = toSqlType(typeName);

    // Catalog and schema are fixed here; unlike buildTableRow, this builder has no parameter for
    // either.
    row.setValue(META_TABLE_CAT, "DataCatalog");
    row.setValue(META_TABLE_SCHEM, "Salesforce");
    row.setValue(META_TABLE_NAME, tableKey);
    row.setValue(META_TABLE_KEY, tableKey);

    // Name and type are stored twice, under the JDBC label and under the ColumnName or DataType
    // key.
    row.setValue(SQL_COLUMN_NAME, name);
    row.setValue(COLUMN_NAME_KEY, name);
    row.setValue(SQL_DATA_TYPE_CODE, sqlTypeCode + "");
    row.setValue(SQL_TYPE_NAME, typeName);
    row.setValue(DATA_TYPE_KEY, typeName);
    // BUFFER_LENGTH and CHAR_OCTET_LENGTH always hold the default text 2000, whatever length was
    // passed in.
    row.setValue(SQL_BUFFER_LENGTH, DEFAULT_LENGTH_TEXT);
    row.setValue(SQL_NUM_PREC_RADIX, 10 + "");
    row.setValue(SQL_NULLABLE, nullable);
    row.setValue(SQL_REMARKS, remarks);
    row.setValue(SQL_COLUMN_DEF, null);
    row.setValue(SQL_DATA_TYPE, 0 + "");
    row.setValue(SQL_DATETIME_SUB, 0 + "");
    row.setValue(SQL_CHAR_OCTET_LENGTH, DEFAULT_LENGTH_TEXT);
    // ORDINAL_POSITION is 1-based, so ordinal 0 is written as 1. Concatenation runs left to right,
    // so ordinal + 1 is added as numbers before the empty string turns the sum into text.
    row.setValue(SQL_ORDINAL_POSITION, ordinal + 1 + "");
    row.setValue(SQL_IS_NULLABLE, isNullable ? "YES" : "NO");
    row.setValue(SQL_SCOPE_CATLOG, null);
    row.setValue(SQL_SCOPE_SCHEMA, null);
    row.setValue(SQL_SCOPE_TABLE, null);
    row.setValue(SQL_SOURCE_DATA_TYPE, null);
    // IS_AUTOINCREMENT is always NO here; the isDBGenerated flag goes to IsDBGenerated instead.
    row.setValue(SQL_IS_AUTOINCREMENT, "NO");
    row.setValue(PROPERTIES_KEY, properties);

    // Numeric codes report the clamped precision and scale. For example, decimal with length 18
    // and no scale text reports COLUMN_SIZE 18 and DECIMAL_DIGITS 6. DOUBLE has its own branch,
    // which writes the same four values.
    switch (sqlTypeCode) {
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.BIGINT: {

        row.setValue(SQL_COLUMN_SIZE, precision + "");
        row.setValue(NUMERIC_PRECISION_KEY, precision + "");
        row.setValue(SQL_DECIMAL_DIGITS, scale + "");
        row.setValue(NUMERIC_SCALE_KEY, scale + "");
        break;
      }
      case Types.DOUBLE: {
        row.setValue(SQL_COLUMN_SIZE, precision + "");
        row.setValue(NUMERIC_PRECISION_KEY, precision + "");
        row.setValue(SQL_DECIMAL_DIGITS, scale + "");
        row.setValue(NUMERIC_SCALE_KEY, scale + "");
        break;
      }
      // Every other code, including VARCHAR, BOOLEAN, DATE, TIMESTAMP and TIME, reports the
      // possibly capped length as COLUMN_SIZE and the fixed value 255 for precision, decimal
      // digits and scale.
      default: {
        row.setValue(SQL_COLUMN_SIZE, length + "");
        row.setValue(NUMERIC_PRECISION_KEY, 255 + "");
        row.setValue(SQL_DECIMAL_DIGITS, MAX_COLUMN_LENGTH + "");
        row.setValue(NUMERIC_SCALE_KEY, MAX_COLUMN_LENGTH + "");
      }
    }

    // IsKey, IsReadOnly and IsHidden are converted to text through StringUtil.toText, while
    // IsDBGenerated uses plain boolean concatenation. IsReadOnly takes its value from isRequired.
    row.setValue(IS_KEY_KEY, StringUtil.toText(isKey));

    row.setValue(IS_READ_ONLY_KEY, StringUtil.toText(isRequired));

    row.setValue(IS_DB_GENERATED_KEY, isDBGenerated + "");
    row.setValue(IS_HIDDEN_KEY, StringUtil.toText(isHidden));

    // IsOwnedByDB is written only when a value is given, so isOwnedByDb can tell an absent value
    // apart and fall back to the key and read-only flags.
    if (isOwnedByDB != null) {
      row.setValue(IS_OWNED_BY_DB_KEY, isOwnedByDB);
    }

    return row;
  }

  /**
   * Both sides are lower-cased, so the test ignores case. A null table throws
   * NullPointerException, and the same holds for isTempName and isDeletedName.
   */
  public static boolean isCacheName(String table) {
    return table.toLowerCase().endsWith(CACHE_SUFFIX.toLowerCase());
  }

  public static boolean isTempName(String table) {
    return table.toLowerCase().endsWith(TEMP_SUFFIX.toLowerCase());
  }

  public static boolean isDeletedName(String table) {
    return table.toLowerCase().endsWith(DELETED_SUFFIX.toLowerCase());
  }

  /**
   * Appends #Cache unless a cache suffix in any case is already present, so calling it twice still
   * leaves one suffix. A name already ending in #cache is returned unchanged, in its own case.
   */
  public static String toCacheName(String table) {
    if (isCacheName(table)) {
      return table;
    }
    return table + CACHE_SUFFIX;
  }

  /**
   * Works like toCacheName but with #Deleted: a name that already has the suffix in any case is
   * returned as is.
   */
  public static String toDeletedName(String table) {
    if (isDeletedName(table)) {
      return table;
    }
    return table + DELETED_SUFFIX;
  }

  /**
   * Removes at most one suffix, trying cache, then deleted, then temp; the configured
   * TableNameDelimiter is used only when none of these matches. Because the match ignores case,
   * cutting by the constant's length is exact. Example: Orders#Cache#Deleted becomes Orders#Cache,
   * and with delimiter __ Account__v2 becomes Account.
   */
  public static String stripTableSuffix(String table) {
    if (isCacheName(table)) {
      return table.substring(0, table.length() - CACHE_SUFFIX.length());
    } else if (isDeletedName(table)) {
      return table.substring(0, table.length() - DELETED_SUFFIX.length());
    } else if (isTempName(table)) {
      return table.substring(0, table.length() - TEMP_SUFFIX.length());
    } else { // check for a configured table name delimiter
      // An empty delimiter, which is the default when the setting is missing, skips the cut.
      // Otherwise the first occurrence of the delimiter ends the base name.
      String suffix = SalesforceSettings.PROPERTIES.getString("TableNameDelimiter", "");
      if (!suffix.equals("")) {
        int index = table.indexOf(suffix);
        if (index > -1) {
          return table.substring(0, index);
        }
      }
    }
    return table;
  }

  /**
   * Keeps the specs for this table (compared without case) plus wildcard-table specs, in parse
   * order. A global * from parseSpecs has table * and is therefore kept for any table.
   */
  public static List<FilterSpec> filterSpecs(String scannedTableFilters, String tableName) {
    List<FilterSpec> specs = parseSpecs(scannedTableFilters);
    List<FilterSpec> returnSpecs = new ArrayList<FilterSpec>();
    for (FilterSpec spec : specs) {
      if (CodecUtil.equalsIgnoreCase(tableName, spec.table) || spec.table.equals("*")) {
        returnSpecs.add(spec);
      }
    }
    return returnSpecs;
  }

  /**
   * Parses out filter specs from the specification string. General format is <table name>=<column specs>;<table>=<column specs> etc. Format of column spec one of following
   * <column>,<column>,....,*, -<column>,*,<column>,...
   * 
   * @param string
   * @return
   */
  public static List<FilterSpec> parseSpecs(String string) {
    List<FilterSpec> specs = new ArrayList<FilterSpec>();
    if (StringUtil.isNullOrEmpty(string)) return specs;

    String[] filters = StringUtil.splitTokens(string, true, new String(SEPARATOR_CHARS));

    for (String filter : filters) {
      // Each filter must contain = followed by a column list unless its table part is *. For
      // example, Account or Account= leaves parts with one element, and parts[1] below throws
      // ArrayIndexOutOfBoundsException.
      String[] parts = filter.split("=");

      if (parts[0].equals("*")) { // if any filter at global level is * then the rest are ignored
        FilterSpec spec = new FilterSpec();
        spec.column = "*";
        spec.op = FilterOp.STAR;
        spec.table = "*";
        specs.add(spec);
        // Specs from earlier filters stay in the list; only the filters after this one are
        // skipped. Example: A=x;*=y returns the ADD x spec for table A plus the global star spec.
        return specs;
      }

      // Columns are comma-separated. For example, Account=Id,-Name,* yields ADD Id, REMOVE Name
      // and STAR, each with table Account.
      String[] fields = StringUtil.split(parts[1], ",");
      for (String field : fields) {
        FilterOp op;
        if (field.equals("*")) { // can be either mixed in among others or by itself
          op = FilterOp.STAR;
        } else if (field.contains("-")) {
          op = FilterOp.REMOVE;
        } else {
          op = FilterOp.ADD;
        }
        FilterSpec spec = new FilterSpec();
        spec.column = field.indexOf('-') > -1 ? field.replace("-", "") : field;
        spec.op = op;
        spec.table = parts[0];
        specs.add(spec);
      }
    }
    return specs;
  }

  /**
   * Linear scan that returns the first row whose COLUMN_NAME matches without case, or null when no
   * row does.
   */
  public static ResultRow findRowByColumnName(List<ResultRow> columnsRows, String columnName) throws ConnectorException {
    for (ResultRow columnRow : columnsRows) {
      if (CodecUtil.equalsIgnoreCase(columnName, columnRow.getValue(SQL_COLUMN_NAME))) {
        return columnRow;
      }
    }
    return null;
  }

  /**
   * Returns true at once when matchAll is set. Otherwise it counts the distinct values returned by
   * readTypeName across the descriptor's columns and compares that count with the number of key
   * columns. For example, values a, a, b give 2, which passes only for a two-entry key column
   * list.
   */
  public static boolean hasAllColumns(KeyDescriptor keyDescriptor) throws Exception {
    Hashtable unique = new Hashtable();
    if (keyDescriptor.matchAll) return true;

    for (ColumnMetadata metaData : keyDescriptor.columns) {
      unique.put(metaData.readTypeName(), 0);
    }
    if (unique.size() == keyDescriptor.getKeyColumns().size()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True when columnName equals Id in any case, for example ID or id; a null columnName throws
   * NullPointerException.
   */
  public static boolean isIdColumn(Vector keys, String columnName) {
    return columnName.equalsIgnoreCase(META_ID);
  }

  /**
   * A lone * column returns true. A * mixed with other columns raises a 400 error from
   * ErrorFactory, and a query without * returns false.
   */
  public static boolean hasStarColumn(SelectQuery query) throws Exception {

    for (SelectColumn col : query.columns) {
      if (col.name.equals("*")) {
        if (query.columns.size() > 1)
          throw ErrorFactory.create(400, "'*' must be the only column in the query when used.");
        else
        return true;
      }
    }
    return false;
  }

  /**
   * Case-insensitive test of whether the name appears among the select columns.
   */
  private static boolean containsColumnName(String columnName, List<SelectColumn> selectColumns) {
    for (SelectColumn column : selectColumns) {
      if (CodecUtil.equalsIgnoreCase(column.name, columnName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns list of column rows based on the first result row if there are some rows.
   * 
   * @param rows
   * @param statement
   * @return
   * @throws ConnectorException
   */
  public static List<ResultRow> buildColumnRows(List<ResultRow> rows, SqlStatement statement) throws ConnectorException {
    List<ResultRow> columnRows = new ArrayList<ResultRow>();
    if (rows.size() < 1) return columnRows;

    // The column names come from the first data row only. Each becomes a read-only, non-key string
    // column of the statement's table, with ordinals 0, 1, 2 written as ORDINAL_POSITION 1, 2, 3.
    String[] columnNames = rows.get(0).getColumnNames();

    int ordinal = 0;
    for (String columnName : columnNames) {
      // isRequired true with isKey false keeps these columns nullable, since only key-and-required
      // columns lose nullability in buildColumnRowDetailed.
      columnRows.add(buildColumnRow(statement.tableName, columnName, ordinal++, "string", false, true));
    }

    return columnRows;
  }

  public static MetadataSource resolveMetadataSource(String folderLocation, ScriptCatalog scripts, String baseId) throws Exception {

    // A table name ending in #Deleted, in any case, is answered from data before any file or
    // script is checked.
    if (baseId != null && baseId.length() > 0 && SalesforceSchemaUtils.isDeletedName(baseId)) {
      return MetadataSource.FROM_DATA;
    }

    // This path is built before the folder check but is used only in the folder branch below.
    String relativeDataPath = SYS_TABLECOLUMNS + "." + RSD_EXTENSION;
    String dataPath = StringUtil.combinePath(folderLocation, relativeDataPath);

    // a script named after the table has the highest priority
    if (baseId != null && baseId.length() > 0) {
      String scriptInfoPath = baseId + "." + RSD_EXTENSION;
      String path = "";
      // A failure to combine the path is swallowed. That leaves path empty, so only the script
      // catalog is asked.
      try {
        path = StringUtil.combinePath(folderLocation, scriptInfoPath);
      } catch (Exception e) {
      }
      // && binds tighter than ||, so this reads as (path non-empty and file exists) or (catalog
      // has the script). For example, baseId Account with Account.rsd only in the catalog still
      // selects FROM_SCRIPTINFO.
      if (path.length() > 0 && new File(path).exists() || scripts.hasScript(scriptInfoPath)) {
        return MetadataSource.FROM_SCRIPTINFO;
      }
    }
    // next comes the table columns script, then the data script
    if (!StringUtil.isNullOrEmpty(folderLocation)) {
      // With a folder, sys_tablecolumns.rsd on disk or in the catalog gives FROM_COLUMNS, a data
      // script next gives FROM_DATA, and FROM_SCRIPTINFO is the fallback.
      if (new File(dataPath).exists() || scripts.hasScript(relativeDataPath)) {
        return MetadataSource.FROM_COLUMNS;
      } else if (hasDataFile(folderLocation, scripts)) {
        return MetadataSource.FROM_DATA;
      } else {
        return MetadataSource.FROM_SCRIPTINFO;
      }
    } else { // no folder: only the script catalog is checked
      // The order is the same as in the folder branch, but the table-columns check consults the
      // script catalog alone.
      if (scripts.hasScript(relativeDataPath)) {
        return MetadataSource.FROM_COLUMNS;
      } else if (hasDataFile(folderLocation, scripts)) {
        return MetadataSource.FROM_DATA;
      } else {
        return MetadataSource.FROM_SCRIPTINFO;
      }
    }
  }

  /**
   * Returns true when a folder is given and sys_data.rsd exists under it. Otherwise, including for
   * an empty folder, the script catalog decides.
   */
  public static boolean hasDataFile(String folderLocation, ScriptCatalog scripts) throws Exception {
    String relativeDataPath = SYS_DATA + "." + RSD_EXTENSION;
    String dataPath = StringUtil.combinePath(folderLocation, relativeDataPath);
    if (StringUtil.isNullOrEmpty(folderLocation) || !new File(dataPath).exists()) {
      return scripts.hasScript(relativeDataPath);
    } else {
      return true;
    }
  }

  /** 
   * Functions used for reading tables:
   */
  static String getTableName(ResultRow cachedResult) throws ConnectorException {
    // These readers use literal keys equal to the constants above; for example, TableName equals
    // TABLE_NAME_KEY.
    return cachedResult.getValue("TableName");
  }

  static String getId(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("Id");
  }

  static String getColumnName(ResultRow cachedResult) throws ConnectorException {
    // Prefers the JDBC COLUMN_NAME label and falls back to ColumnName when that is null, so rows
    // that carry either key still yield a name.
    String columnName = cachedResult.getValue("COLUMN_NAME");

    if (columnName == null) {
      columnName = cachedResult.getValue("ColumnName");
    }
    return columnName;
  }

  static int getOrdinal(ResultRow cachedResult) throws ConnectorException {
    return StringUtil.parseInt(cachedResult.getValue("Ordinal"));
  }

  static boolean isNullable(ResultRow cachedResult) throws ConnectorException {
    // Converts the raw value to a boolean through DataUtils.convert, turns it back into text and
    // parses that text with a false default. isDbGenerated, isExpression, isReadOnly and isUnique
    // use the same chain.
    return StringUtil.toBoolean(StringUtil.toText(DataUtils.convert(cachedResult.getValue("IsNullable"), boolean.class, "")), false);

  }

  static int getColumnSize(ResultRow cachedResult) throws ConnectorException {
    return StringUtil.parseInt(cachedResult.getValue("ColumnSize"));
  }

  static String getSystemDataType(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("SystemDataType");
  }

  static Type getSystemType(ResultRow cachedResult) throws ConnectorException {
    // Converts the SystemDataType text to a Class and returns it as a reflection Type.
    return (Type) DataUtils.convert(cachedResult.getValue("SystemDataType"), Class.class, "");
  }

  static boolean isDbGenerated(ResultRow cachedResult) throws ConnectorException {
    return StringUtil.toBoolean(StringUtil.toText(DataUtils.convert(cachedResult.getValue("IsDBGenerated"), boolean.class, "")), false);

  }

  static boolean isKey(ResultRow cachedResult) throws ConnectorException {
    // Reads the ISKEY label, while buildColumnRowDetailed writes IsKey. The two keys differ only
    // in case, so finding the value depends on the row comparing keys without case.
    return StringUtil.toBoolean(cachedResult.getValue(SQL_IS_KEY), false);
  }

  /**
   * Without an IsOwnedByDB value a column counts as owned by the database when it is a read-only key.
   * 
   * @param cachedResult
   * @return
   * @throws ConnectorException
   */
  static boolean isOwnedByDb(ResultRow cachedResult) throws ConnectorException {
    // Example: with no IsOwnedByDB value, ISKEY true and IsReadOnly true give true. An explicit
    // IsOwnedByDB of false overrides both flags.
    if (cachedResult.getValue(IS_OWNED_BY_DB_KEY) == null) {
      return isKey(cachedResult) && isReadOnly(cachedResult);
    } else {
      return StringUtil.toBoolean(cachedResult.getValue(IS_OWNED_BY_DB_KEY), false);
    }
  }

  static String getBaseServerName(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("BaseServerName");
  }

  static String getBaseSchemaName(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("BaseSchemaName");
  }

  static String getBaseCatalogName(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("BaseCatalogName");
  }

  static String getBaseTableName(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("BaseTableName");
  }

  static String getBaseColumnName(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("BaseColumnName");
  }

  static String getDescription(ResultRow cachedResult) throws ConnectorException {
    return cachedResult.getValue("Description");
  }

  static boolean isExpression(ResultRow cachedResult) throws ConnectorException {
    return StringUtil.toBoolean(StringUtil.toText(DataUtils.convert(cachedResult.getValue("IsExpression"), boolean.class, "")), false);

  }

  static boolean isReadOnly(ResultRow cachedResult) throws ConnectorException {
    // Reads the IsReadOnly key, which buildColumnRowDetailed fills from its isRequired argument.
    return StringUtil.toBoolean(StringUtil.toText(DataUtils.convert(cachedResult.getValue("IsReadOnly"), boolean.class, "")), false);

  }

  static boolean isUnique(ResultRow cachedResult) throws ConnectorException {
    return StringUtil.toBoolean(StringUtil.toText(DataUtils.convert(cachedResult.getValue("IsUnique"), boolean.class, "")), false);
  }

  public static boolean matchesAnySpec(List<FilterSpec> tableSpecs, ResultRow row) throws ConnectorException {

    // Compares each spec's column with the row's info:name value, and spec order matters. The
    // first matching REMOVE returns false at once, even after an earlier ADD matched. Example: ADD
    // Id then REMOVE Id gives false for row Id, while a lone STAR spec gives true for any row.
    String rowValue = row.getValue("info:name");
    boolean matches = false;
    for (FilterSpec spec : tableSpecs) {

      if (CodecUtil.equalsIgnoreCase(spec.column, rowValue) || spec.op == FilterOp.STAR) {
        if (spec.op == FilterOp.REMOVE) return false;
        matches = true;
      }
    }
    // When no spec matches, the result stays false, so an empty spec list matches nothing.
    return matches;
  }

  /**
   * Maps a schema type name to its JDBC type code.
   * 
   * @param typeName
   * @return
   */
  public static int toSqlType(String typeName) {

    // Names compare without case, and int and integer both give INTEGER. Any other name, including
    // string, bit and bigint, falls through to VARCHAR, and a null name throws
    // NullPointerException.
    if (typeName.equalsIgnoreCase("int") || typeName.equalsIgnoreCase("integer")) {
      return Types.INTEGER;
    } else if (typeName.equalsIgnoreCase("double")) {
      return Types.DOUBLE;
    } else if (typeName.equalsIgnoreCase("decimal")) {
      return Types.DECIMAL;
    } else if (typeName.equalsIgnoreCase("boolean")) {
      return Types.BOOLEAN;
    } else if (typeName.equalsIgnoreCase("date")) {
      return Types.DATE;
    } else if (typeName.equalsIgnoreCase("datetime")) {
      return Types.TIMESTAMP;
    } else if (typeName.equalsIgnoreCase("time")) {
      return Types.TIME;
    }
    return Types.VARCHAR;
  }

  /**
   * BIGINT maps to java.math.BigInteger, TINYINT and SMALLINT map to Integer, and the binary codes
   * are reported as String. Codes not listed give java.lang.Object.
   */
  static String toJavaClassName(int sqltype) {
    switch (sqltype) {
      case java.sql.Types.INTEGER: {
        return "java.lang.Integer";
      }
      case java.sql.Types.FLOAT:
      case java.sql.Types.DOUBLE: {
        return "java.lang.Double";
      }
      case java.sql.Types.TIME: {
        return "java.sql.Time";
      }
      case java.sql.Types.TIMESTAMP: {
        return "java.sql.Timestamp";
      }
      case java.sql.Types.DATE: {
        return "java.sql.Date";
      }
      case java.sql.Types.BIT:
      case java.sql.Types.BOOLEAN: {
        return "java.lang.Boolean";
      }
      case java.sql.Types.BIGINT: {
        return "java.math.BigInteger";
      }

      case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC: {
        return "java.math.BigDecimal";
      }
      case Types.REAL:
        return "java.lang.Float";
      case Types.TINYINT:
      case Types.SMALLINT: {
        return "java.lang.Integer";
      }
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: {
        return "java.lang.String";
      }

      default:
        return "java.lang.Object";
    }
  }

  /**
   * Maps a JDBC type code to its SQL type name.
   * 
   * @param type
   * @return
   * @throws java.sql.SQLException
   */
  static String toSqlTypeName(int type) throws SQLException {
    // LONGVARBINARY is named VARCHAR and REAL shares FLOAT. LONGVARCHAR, NUMERIC and other
    // unlisted codes return UNKNOWN, and no path here throws SQLException.
    switch (type) {
      case Types.INTEGER:
        return "INTEGER";
      case Types.DOUBLE:
        return "DOUBLE";
      case Types.FLOAT:
      case Types.REAL:
        return "FLOAT";
      case Types.DECIMAL:
        return "DECIMAL";
      case Types.NULL:
        return "NULL";
      case Types.BIT:
      case Types.BOOLEAN:
        return "BIT";
      case Types.TINYINT:
        return "TINYINT";
      case Types.SMALLINT:
        return "SMALLINT";
      case Types.BIGINT:
        return "BIGINT";
      case Types.CHAR:
        return "CHAR";
      case Types.VARCHAR:
      case Types.LONGVARBINARY:
        return "VARCHAR";
      case Types.TIME:
        return "TIME";
      case java.sql.Types.DATE:
        return "DATE";
      case java.sql.Types.TIMESTAMP:
        return "TIMESTAMP";
    }
    return "UNKNOWN";
  }

  static int getNumericScale(ResultRow cachedResult) throws ConnectorException {
    // The comparison is case-sensitive: exactly decimal or double reports DEFAULT_SCALE_LIMIT (6),
    // and anything else reports 0.
    if (getSystemDataType(cachedResult).equals("decimal") || getSystemDataType(cachedResult).equals("double")) {
      return DEFAULT_SCALE_LIMIT;
    } else {
      return 0;
    }
  }

  /**
   * Each row must be a RowWrapper, or the cast throws ClassCastException. The wrapped Item is
   * passed through Item.shallowCopy and placed in a new RowWrapper.
   */
  static List<ResultRow> copyRows(Collection<ResultRow> cachedResults) {
    List<ResultRow> copies = new ArrayList<ResultRow>();
    for (ResultRow orig : cachedResults) {
      copies.add(new RowWrapper(Item.shallowCopy(((RowWrapper) orig).getItem(), false), true));
    }
    return copies;
  }

  /**
   * Reads each remaining row of the result set into a wrapper set with setIgnoreCase(true), keyed
   * by normalized column labels, and stores every value as text. The finally block closes the
   * result set even when reading fails, and any failure to close is ignored.
   */
  public static List<ResultRow> readRows(ResultSet rset) throws Exception {
    List<ResultRow> rows;
    try {
      rows = new ArrayList<ResultRow>();
      while (rset.next()) {
        Item item = new Item();
        RowWrapper wrapper = new RowWrapper(item);
        wrapper.setIgnoreCase(true);
        ResultRow row = wrapper;
        // JDBC column indexes are 1-based, hence i + 1. The metadata is fetched again on each pass
        // of the loop.
        for (int i = 0; i < rset.getMetaData().getColumnCount(); i++) {
          String colName = rset.getMetaData().getColumnName(i + 1);
          Object value = rset.getObject(i + 1);
          // SQL NULL is stored as an empty string, so readers of these rows see the same value for
          // NULL and for empty text.
          if (value == null) value = "";
          row.setValue(StringUtil.normalizeName(colName), StringUtil.toText(value));
        }
        rows.add(row);
      }
    } finally {
      try {
        rset.close();
      } catch (Exception e) {
      }
    }
    return rows;
  }

  /**
   * A null or empty column passes without any check. Otherwise the qualifier is stripped, the
   * cached column rows are tried first and the pseudo columns next; a miss in both raises a
   * QueryException.
   */
  public static void validateColumns(String column, List<ResultRow> cachedResults, List<ResultRow> pseudoColumns) throws Exception {
    if (column != null && column.length() > 0) {
      column = stripQualifier(column);

      for (ResultRow columnRow : cachedResults) {
        if (CodecUtil.equalsIgnoreCase(column, getColumnName(columnRow))) {
          return;
        }
      }
      for (ResultRow pseudoRow : pseudoColumns) {
        String pseudoColumn = getColumnName(pseudoRow);
        if (pseudoColumn != null) {
          // A pseudo column of * accepts any column name.
          if ("*".equals(pseudoColumn)) return;

          // a trailing asterisk matches every column starting with the prefix
          else if (pseudoColumn.endsWith("*")) {
            // Example: pseudo column Field* gives the base field, which accepts FieldA and fieldB,
            // since both sides are compared in lower case.
            String base = pseudoColumn.toLowerCase().substring(0, pseudoColumn.length() - 1);
            if (column.toLowerCase().startsWith(base)) {
              return;
            }
          }
          if (CodecUtil.equalsIgnoreCase(column, pseudoColumn)) {
            return;
          }
        }
      }
      // The {0} placeholder receives the column name after its qualifier has been stripped.
      throw ErrorFactory.create("QueryException", "Unrecognized column [{0}] in query.", new Object[] { column });
    }
  }

  /**
   * A # takes priority: the name is cut at the last # and the part before it is kept. Otherwise
   * the part after the last dot is kept. Examples: Account.Name gives Name, Name#2 gives Name, and
   * a.b#x gives a.b.
   */
  private static String stripQualifier(String column) {
    int index = column.lastIndexOf("#");
    if (index > -1) {
      return column.substring(0, index);
    }
    index = column.lastIndexOf(".");
    if (index > -1) {
      return column.substring(index + 1);
    }
    return column;
  }

}
