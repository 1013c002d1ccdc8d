package SylaVik;

/** Operation salesforceGetJob: the info of a bulk job (GET job/id); its subclasses set the job's state. */
public class SalesforceGetJob extends BulkOperationBase {
	/** The state the operation gives the job (Closed, Aborted); null only reads it. */
	protected String state;

	public String getInfo() {
		return "<rsb:info desc='Gets the info of a bulk job" + (state == null ? "" : " after setting its state to " + state) + ".'>" + JOB_INFO + "</rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		String id = required(ctx, "id");
		bulkRequest(ctx, id, state == null ? null : "<jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><state>" + state + "</state></jobInfo>", "/jobInfo");
	}
}
