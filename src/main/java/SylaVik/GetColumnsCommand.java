/*
 * Describes the columns of a table. execute passes the table name and an optional column name to
 * DescribeObjectFunction, and handleRow turns each described field into one output item carrying
 * key, type, size, nullability, read-only, reference and picklist metadata. The context and
 * connection are kept in fields because handleRow is called back during the run and needs both.
 * When the connection's pseudocolumns setting is exactly *=*, two extra pseudo columns, SOQL and
 * ExternalIdColumn, are pushed after the described fields.
 */
package SylaVik;

public class GetColumnsCommand
  extends OperationBase
  implements OperationInfo, ResultHandler
{
  private ConnectorContext context;
  private String defaultValue = "";
  private ResultRow connection = null;
  private StringBuilder nameBuilder = new StringBuilder();
  private StringBuilder valueBuilder = new StringBuilder();
  private StringBuilder typeBuilder = new StringBuilder();
  
  public String getHelp()
  {
    return "";
  }
  
  public void execute(ConnectorContext context)
    throws ConnectorException
  {
    this.context = context;
    this.connection = ((LanguageService)context.getService("language.service")).getItem("_connection");
    initialize(context);
    String tableName = context.getInput("tableName");
    String columnName = context.getInput("ColumnName");
    this.inputs.set("objectname", tableName);
    this.inputs.set("fieldname", columnName);
    ((OperationRunner)context).runWithState(new DescribeObjectFunction(), this.inputs, this, context.getState());
    String pseudoColumns = this.connection.getValue("pseudocolumns");
    // Only the exact value *=* adds the pseudo columns; any other value, or none, adds nothing.
    if ((pseudoColumns != null) && (pseudoColumns.equals("*=*")))
    {
      context.setOutput("ColumnName", "SOQL");
      context.setOutput("IsKey", "false");
      context.setOutput("IsNullable", "false");
      context.setOutput("ColumnSize", "2000");
      context.setOutput("NumericScale", "0");
      context.setOutput("SystemDataType", "String");
      context.setOutput("IsPseudoColumn", "true");
      context.setOutput("IsReadOnly", "false");
      context.setOutput("Description", "Specifies the SOQL query to execute against the Salesforce servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.");
      
      context.pushItem("SOQL", "SOQL");
      
      // The second pseudo column sets the same output names again before its own push.
      context.setOutput("ColumnName", "ExternalIdColumn");
      context.setOutput("IsKey", "false");
      context.setOutput("IsNullable", "false");
      context.setOutput("ColumnSize", "2000");
      context.setOutput("NumericScale", "0");
      context.setOutput("SystemDataType", "String");
      context.setOutput("IsPseudoColumn", "true");
      context.setOutput("IsReadOnly", "false");
      context.setOutput("Description", "Specifies the external Id column to use if performing an insert. If this value is specified, upsert will be used when the INSERT command is called.");
      
      context.pushItem("ExternalIdColumn", "ExternalIdColumn");
    }
  }
  
  public void handleRow(ResultRow row)
    throws ConnectorException
  {
    this.context.getCurrentItem().setSource(null);
    this.context.setOutput("relationshipnames", row.getValue("relationshipnames"));
    this.context.setOutput("childtableRelatedFields", row.getValue("childtableRelatedFields"));
    this.context.setOutput("childtables", row.getValue("childtables"));
    String name = row.getValue("name");
    // Only a field named ID, in any letter case, is marked as the key.
    if (name.equalsIgnoreCase("ID")) {
      this.context.setOutput("iskey", "true");
    } else {
      this.context.setOutput("iskey", "false");
    }
    this.context.setOutput("columnname", name);
    int referenceCount = row.getCount("referenceto");
    String referenceTo = "";
    // Joins the referenceto values with commas, e.g. Account and Contact give 'Account,Contact'.
    for (int j = 0; j < referenceCount; j++)
    {
      if (j > 0) {
        referenceTo = referenceTo + ",";
      }
      referenceTo = referenceTo + row.getValueAt("referenceto", j);
    }
    this.context.setOutput("referenceto", referenceTo);
    // references is set only when there is a single target: 'Account' gives 'Account.Id', while an
    // empty or multi-target list gives an empty string.
    if ((referenceTo.length() > 0) && (referenceTo.indexOf(",") == -1))
    {
      String references = referenceTo + ".Id";
      this.context.setOutput("references", references);
    }
    else
    {
      this.context.setOutput("references", "");
    }
    String relationshipName = row.getValue("relationshipname");
    if (relationshipName == null) {
      relationshipName = "";
    }
    this.context.setOutput("relationshipName", relationshipName);
    String soapType = row.getValue("soaptype");
    row.getValue("type");
    this.context.setOutput("int_DSType", soapType);
    this.context.setOutput("numericscale", "0");
    // defaultedOnCreate is parsed with false as the fallback and reported as isdbgenerated.
    this.context.setOutput("isdbgenerated", "" + ScriptUtils.parseBoolean(row.getValue("defaultedOnCreate"), false));
    // Picklist outputs share the index m, so the active, default, label and value entries at one
    // index describe the same option.
    int picklistCount = row.getCount("picklistvalues_value");
    for (int m = 0; m < picklistCount; m++)
    {
      this.context.setOutputAt("picklist_isactive", row.getValueAt("picklistvalues_active", m), m);
      this.context.setOutputAt("picklist_isdefault", row.getValueAt("picklistvalues_defaultvalue", m), m);
      this.context.setOutputAt("picklist_label", row.getValueAt("picklistvalues_label", m), m);
      this.context.setOutputAt("picklist_value", row.getValueAt("picklistvalues_value", m), m);
    }
    // A non-empty columnsize on the connection overrides each field's length; the double and int
    // branches below still replace it with precision or digits.
    String columnSize = this.connection.getValue("columnsize");
    if ((columnSize != null) && (!columnSize.equals(""))) {
      this.context.setOutput("columnsize", "" + columnSize);
    } else {
      this.context.setOutput("columnsize", row.getValue("length"));
    }
    // Maps the soap type to a data type by case-insensitive match. xsd:date reports systemdatatype
    // datetime but datatype date, and any unmatched type becomes string.
    if (soapType.equalsIgnoreCase("xsd:double"))
    {
      this.context.setOutput("systemdatatype", "double");
      this.context.setOutput("datatype", "double");
      this.context.setOutput("columnsize", row.getValue("precision"));
      this.context.setOutput("numericscale", row.getValue("scale"));
    }
    else if (soapType.equalsIgnoreCase("xsd:boolean"))
    {
      this.context.setOutput("systemdatatype", "boolean");
      this.context.setOutput("datatype", "boolean");
    }
    else if (soapType.equalsIgnoreCase("xsd:int"))
    {
      this.context.setOutput("systemdatatype", "int");
      this.context.setOutput("datatype", "int");
      this.context.setOutput("columnsize", row.getValue("digits"));
      this.context.setOutput("numericscale", row.getValue("scale"));
    }
    else if (soapType.equalsIgnoreCase("xsd:date"))
    {
      this.context.setOutput("systemdatatype", "datetime");
      this.context.setOutput("datatype", "date");
    }
    else if (soapType.equalsIgnoreCase("xsd:datetime"))
    {
      this.context.setOutput("systemdatatype", "datetime");
      this.context.setOutput("datatype", "datetime");
    }
    else
    {
      this.context.setOutput("systemdatatype", "string");
      this.context.setOutput("datatype", "string");
    }
    String updatable = row.getValue("updatable");
    String nillable = row.getValue("nillable");
    String createable = row.getValue("createable");
    // A field is writable if it is either updatable or createable; it is read-only only when
    // neither is true.
    if ((updatable != null) && (updatable.equalsIgnoreCase("true"))) {
      this.context.setOutput("isreadonly", "false");
    } else if ((createable != null) && (createable.equalsIgnoreCase("true"))) {
      this.context.setOutput("isreadonly", "false");
    } else {
      this.context.setOutput("isreadonly", "true");
    }
    // Only a nillable value of true, in any case, marks the column nullable; a missing or other
    // value gives false.
    if ((nillable != null) && (nillable.equalsIgnoreCase("true"))) {
      this.context.setOutput("isnullable", "true");
    } else {
      this.context.setOutput("isnullable", "false");
    }
    this.context.setOutput("description", "Label " + row.getValue("label") + " corresponds to this field.");
    
    this.context.pushItem(name, name);
  }
}
