package SylaVik;

/** Updates the rows of an object (inputs objectname, id and new:*); one output row per result; through the Bulk API when the connection has UseBulkAPI. */
public class UpdateRequest extends BaseOperation implements OperationInfo {
	public String getDescriptor() {
		return "<rsb:info desc='Updates objects in your Salesforce account.'><ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>"
				+ "<input name='objectname' required='true'/><input name='id#' required='true'/><input name='new:*'/>"
				+ "<output name='id'/><output name='success'/><output name='errors_*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		if (useBulk(ctx)) executeBulkAction(ctx, "update", ctx.getValue("objectname"));
		else executeAction(ctx, "update", ctx.getValue("objectname"));
	}
}
