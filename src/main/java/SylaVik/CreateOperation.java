package SylaVik;

/** Creates the rows of an object (inputs objectname and new:*), or upserts them with externalidcolumn; through the Bulk API when the connection has UseBulkAPI. */
public class CreateOperation extends BaseOperation implements OperationInfo {
	public String getDescriptor() {
		return "<rsb:info desc='Creates objects in your Salesforce account.'><ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>"
				+ "<input name='objectname' required='true'/><input name='new:*'/><input name='externalidcolumn'/>"
				+ "<output name='id'/><output name='success'/><output name='errors_*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		String action = StringUtil.isEmpty(ctx.getValue("externalidcolumn")) ? "add" : "upsert";
		if (useBulk(ctx)) executeBulkAction(ctx, action, ctx.getValue("objectname"));
		else executeAction(ctx, action, ctx.getValue("objectname"));
	}
}
