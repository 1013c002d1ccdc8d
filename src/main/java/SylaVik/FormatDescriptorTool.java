/*
 * Lists the column descriptors of a table. The descriptor declares connection, table and
 * listpseudocolumns inputs, and execute hands the connection string to
 * SchemaOperations.getColumns.
 */
package SylaVik;

public class FormatDescriptorTool
  extends SchemaOperationBase
  implements OperationInfo
{



	public String getDescriptor()
	{

		return "<rsb:info desc='Gets the column descriptor for the table specified. Uses the internal cache if applicable.'>" +
		       "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
		       "<input name=table desc='The table for which to list the columns.' req='true'/>" +
		       "<input name=listpseudocolumns desc='Should be listing pseudo column?' value='TRUE, FALSE' def='FALSE'/>" +
		       "<output name='*:*' desc='The column listing.'/>" +
		       "</rsb:info>";
	}



	public void execute(ConnectorContext ctx)
	  throws ConnectorException
	{

		// Only the connection input is read here. The full context is passed along, so the rest of
		// the work happens inside getColumns.
		SchemaOperations.getColumns(this, ctx, ctx.getInput("connection"));
	}



}
