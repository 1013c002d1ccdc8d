/*
 * Builds a schema script file for a query. It first runs a one-row sample of the query and
 * collects, through handleRow, the column names that come back. It then writes an .rsd file into
 * the connection's Location folder that declares each column as a 2000-character string and maps
 * it from a call to the query operation. Outputs report success and the file path, and one item is
 * pushed describing the created file.
 */
package SylaVik;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CreateTableSchemaCommand
  extends OperationBase
  implements OperationInfo, ResultHandler
{
  private Vector<String> columnNames = new Vector();
  
  public void execute(ConnectorContext context)
    throws ConnectorException
  {
    initialize(context);
    LanguageService languageService = (LanguageService)context.getService("language.service");
    ResultRow connection = languageService.getItem("_connection");
    String tableName = context.getInput("TableName");
    String soql = context.getInput("SOQL");
    String location = connection.getValue("Location");
    // Location is required because it is the only folder the schema file is written into.
    if (ScriptUtils.isEmpty(location)) {
      throw new SoapFaultException("Please set the Location connection string property. The Location is the folder where schema files are created; it must be specified to define new schemas.");
    }
    // Finds a trailing LIMIT clause with no quote after it, so a limit inside a quoted literal is
    // not cut. For example, 'SELECT Id FROM A limit 50' becomes 'SELECT Id FROM A LIMIT 1', while
    // a query without a limit simply gets ' LIMIT 1' appended.
    java.util.regex.Matcher limit = java.util.regex.Pattern.compile("(?i)\\slimit\\s+\\d+[^']*$").matcher(soql);
    int i = limit.find() ? limit.start() : -1;
    String sampleQuery;
    if (i > 0) {
      sampleQuery = soql.substring(0, i) + " LIMIT 1";
    } else {
      sampleQuery = soql + " LIMIT 1";
    }
    this.inputs.set("query", sampleQuery);
    this.results.clear();
    ((OperationRunner)context).run(new ExecuteSoqlCommand(), this.inputs, this);
    // The sample run fills columnNames through handleRow; an empty list means no row came back
    // with usable fields.
    if (this.columnNames.size() < 1) {
      throw new ConnectorException("500", "No results returned. Cannot build schema file.");
    }
    String description = context.getInput("TableDescription");
    if ((description == null) || (description.equals(""))) {
      description = "A view for a predefined SOQL query.";
    }
    // Adds a trailing separator so the table name is joined as a child of the folder.
    if (!location.endsWith(File.separator)) {
      location = location + File.separator;
    }
    String schemaFile = location + tableName + ".rsd";
    // Rejects table names that resolve outside Location, such as names containing ../ segments.
    checkWithinFolder(location, schemaFile, tableName);
    StringBuilder builder = new StringBuilder();
    builder.append("<rsb:script xmlns:rsb='http://www.belvomex.com/ns/rsbscript/2'>\n\n");
    builder.append("  <rsb:info title='" + ScriptUtils.escapeAttribute(tableName) + "' desc='" + ScriptUtils.escapeAttribute(description) + "'>\n");
    builder.append("    <!-- You can modify the name, type, and column size here.  The name must match the values in the rsb:script block below -->\n");
    // Declares every collected column in collection order, each with the same string type and a
    // size of 2000.
    for (int j = 0; j < this.columnNames.size(); j++) {
      builder.append("    <attr name='" + this.columnNames.elementAt(j) + "' xs:type='string' columnsize='2000' />\n");
    }
    builder.append("\n    <input name='rows@next' xs:type='string' desc='This is a system column used to page through the results in Salesforce.'/>\n");
    builder.append("  </rsb:info>\n\n");
    builder.append("  <rsb:set attr='BatchSize' value='500'/>\n");
    builder.append("  <rsb:set attr='Query' value='" + ScriptUtils.escapeAttribute(soql) + "'/>\n\n");
    builder.append("  <rsb:script method='GET'>\n  <rsb:set attr='table' value='" + ScriptUtils.escapeAttribute(tableName) + "'/>\n");
    builder.append("    <rsb:call op='salesforceadoExecuteSOQL' output='out'>\n");
    builder.append("      <!-- You can modify the names of the fields here.  The attr name must match the values in the rsb:info block.  Do not modify the names in the value attribute. -->\n");
    // Each output attribute reads the field of the same name from the call's result and falls back
    // to an empty string through def('').
    for (int j = 0; j < this.columnNames.size(); j++) {
      builder.append("      <rsb:set attr='" + this.columnNames.elementAt(j) + "'  value=\"[" + this.columnNames.elementAt(j) + " | def('')]\" />\n");
    }
    builder.append("      <rsb:push/>\n");
    builder.append("    </rsb:call>\n");
    builder.append("\n  </rsb:script>\n");
    builder.append("</rsb:script>");
    ScriptUtils.writeFile(context, builder.toString(), schemaFile, false);
    context.setOutput("result", "success");
    context.setOutput("schemafile", schemaFile);
    context.pushItem("Schema: " + tableName + ".rsd", "The schema " + schemaFile + " was created.");
  }
  
  /**
   * Compares canonical paths, which resolve . and .. segments. The base gets a trailing separator
   * so that a sibling folder sharing the prefix, such as /data/s against /data/schemas, fails the
   * startsWith test. An IOException while resolving is also reported as an invalid table name.
   */
  private static void checkWithinFolder(String folder, String file, String tableName)
    throws ConnectorException
  {
    try
    {
      String basePath = new File(folder).getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      String targetPath = new File(file).getCanonicalPath();
      if (!targetPath.startsWith(basePath)) {
        throw new ConnectorException("500", "Invalid table name: " + tableName);
      }
    }
    catch (IOException e)
    {
      throw new ConnectorException("500", "Invalid table name: " + tableName);
    }
  }
  
  public String getHelp()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<rsb:info title='CreateTableSchema' desc='Creates a schema file for the specified SOQL query.'>");
    buffer.append("<input name='TableName'       desc='The name of the table for which to create a schema.' required='True'/>");
    buffer.append("<input name='SOQL'             desc='The SOQL query to issue to Salesforce.' required='True'/>");
    buffer.append("<input name='TableDescription' desc='An optional description of the table.'/>");
    buffer.append("<output name='Result'          desc='Returns Success or Failure.'/>");
    buffer.append("<output name='SchemaFile'      desc='The generated schema file.'/>");
    buffer.append("</rsb:info>");
    return buffer.toString();
  }
  
  /**
   * Collects column names from each sample row: keys with the sf: prefix, except the paging and
   * count fields (querylocator, totalrecords, done, _size). A nested name such as
   * sf:Account_records_Name becomes Account_Name, since the text up to and including the
   * underscore before records_ is kept and the rest follows.
   */
  public void handleRow(ResultRow row)
    throws ConnectorException
  {
    RowWrapper wrapper = (RowWrapper)row;
    Enumeration names = ScriptUtils.toEnumeration(wrapper.getSource().getNames());
    while (names.hasMoreElements())
    {
      Object element = names.nextElement();
      String key = element.toString();
      if ((key.startsWith("sf:")) && (!key.endsWith("querylocator")) && (!key.endsWith("totalrecords")) && (!key.endsWith("done")) && (!key.endsWith("_size")))
      {
        String column = key.substring("sf:".length());
        if (column.toLowerCase().contains("_records_"))
        {
          int i = column.indexOf("_records_");
          column = column.substring(0, i + 1) + column.substring(i + "_records_".length());
          this.columnNames.add(column);
        }
        else
        {
          this.columnNames.add(column);
        }
      }
    }
  }
}
