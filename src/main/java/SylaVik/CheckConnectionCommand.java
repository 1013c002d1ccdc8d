/*
 * Checks the connection by running a ListObjectsCommand with this command's inputs through the
 * context's runner and handing rows back to handleRow, which ignores them. Any failure surfaces as
 * a ConnectorException.
 */
package SylaVik;

public class CheckConnectionCommand
  extends OperationBase
  implements OperationInfo, ResultHandler
{
  ResultRow connection;
  
  public void execute(ConnectorContext context)
    throws ConnectorException
  {
    initialize(context);
    ((LanguageService)this.scriptContext.getService("language.service")).getItem("_connection");
    this.results.clear();
    ((OperationRunner)context).run(new ListObjectsCommand(), this.inputs, this);
  }
  
  public String getHelp()
  {
    return "";
  }
  
  public void handleRow(ResultRow row)
    throws ConnectorException
  {}
}
