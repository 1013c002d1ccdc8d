/*
 * Wraps one metadata result row and exposes column attributes through getters. Each getter reads a
 * named field from the row. If the read throws the row's ConnectorException, the getter swallows
 * it and returns a fixed default, so read failures never reach the caller. An optional column, set
 * directly by code in the package, can override the type name.
 */
package SylaVik;

class ColumnMetadata {
   private ResultRow row;
   /**
    * Package-visible and null by default; when it is set with a non-empty typeName, that name
    * takes precedence in getTypeName.
    */
   SelectColumn column;

   public ColumnMetadata(ResultRow row) {
      this.row = row;
   }

   /**
    * Returns the schema helper's column name lookup for this row, or "" when that lookup throws.
    */
   public String readTypeName() {
      String result = "";

      try {
         result = SalesforceSchemaUtils.getColumnName(this.row);
      } catch (ConnectorException e) {
      }

      return result;
   }

   public String getTypeName() {
      // Prefer the type name set on the column, if any.
      return this.column != null && !StringUtil.isNullOrEmpty(this.column.typeName) ? this.column.typeName : this.readTypeName();
   }

   /**
    * Delegates to the schema helper's key check on the row and returns false when it throws.
    */
   public boolean isSigned() {
      boolean result = false;

      try {
         result = SalesforceSchemaUtils.isKey(this.row);
      } catch (ConnectorException e) {
      }

      return result;
   }

   public String getSystemDataType() {
      String result = "string";

      try {
         result = this.row.getString("SystemDataType");
         // An empty value also falls back. If SystemDataType is "" and the TYPE_NAME read then
         // throws, the result stays "" rather than "string".
         if (StringUtil.isNullOrEmpty(result)) {
            result = this.row.getString("TYPE_NAME");
         }
      } catch (ConnectorException e) {
      }

      return result;
   }

   public String getOrdinalPosition() {
      String result = "";

      try {
         result = this.row.getString("ORDINAL_POSITION");
      } catch (ConnectorException e) {
      }

      return result;
   }

   public boolean isNullable() {
      boolean result = true;

      try {
         result = DataUtils.parseBoolean(this.row.getString("IS_NULLABLE"));
      } catch (ConnectorException e) {
      }

      return result;
   }

   public boolean isReadOnly() {
      boolean result = false;

      try {
         result = DataUtils.parseBoolean(this.row.getString("IsReadOnly"));
      } catch (ConnectorException e) {
      }

      return result;
   }

   public String getRemarks() {
      String result = "";

      try {
         result = this.row.getString("REMARKS");
      } catch (ConnectorException e) {
      }

      return result;
   }

   /**
    * "2000" applies only when the read throws; a null from the row is returned unchanged.
    */
   public String getColumnSize() {
      String result = "2000";

      try {
         result = this.row.getString("COLUMN_SIZE");
      } catch (ConnectorException e) {
      }

      return result;
   }

   public String getNumericPrecision() {
      String result = null;

      try {
         result = this.row.getString("NumericPrecision");
      } catch (Exception e) {
      }

      // This getter catches every Exception, unlike the others. Null or empty becomes "38", and
      // the scale getter below does the same with "6".
      if (result == null || result.length() <= 0) {
         result = "38";
      }

      return result;
   }

   public String getNumericScale() {
      String result = null;

      try {
         result = this.row.getString("NumericScale");
      } catch (ConnectorException e) {
      }

      if (result == null || result.length() <= 0) {
         result = "6";
      }

      return result;
   }

   /**
    * The copy shares the same row and column references rather than duplicating them.
    */
   public ColumnMetadata copy() {
      ColumnMetadata copy = new ColumnMetadata(this.row);
      copy.column = this.column;
      return copy;
   }

   public String getValue(String name) throws Exception {
      try {
         return this.row.getString(name);
      } catch (Exception e) {
         // Rethrows as a plain Exception carrying only the message, so the original type and cause
         // are dropped.
         throw new Exception(StringUtil.getMessage(e));
      }
   }

   public String getTableName() {
      String result = "";

      try {
         result = this.row.getString("TABLE_NAME");
         // Null is turned into "", so callers can compare the table name without a null check.
         if (result == null) {
            result = "";
         }
      } catch (ConnectorException e) {
      }

      return result;
   }
}
