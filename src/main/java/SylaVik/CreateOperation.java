package SylaVik;

/** Creates the rows of an object (inputs objectname and new:*), or upserts them with externalidcolumn. */
public class CreateOperation extends BaseOperation implements OperationInfo {
	public String getDescriptor() {
		return "<rsb:info desc='Creates objects in your Salesforce account.'><ns prefix='sf' name='http://www.vendor.example/ns?SfOps/v1/'/>"
				+ "<input name='objectname' required='true'/><input name='new:*'/><input name='externalidcolumn'/>"
				+ "<output name='id'/><output name='success'/><output name='errors_*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		executeAction(ctx, StringUtil.isEmpty(ctx.getValue("externalidcolumn")) ? "add" : "upsert", ctx.getValue("objectname"));
	}
}
