package SylaVik;

/** Operation salesforceGetBatch: the info of a batch of a bulk job (GET job/jobid/batch/batchid). */
public class SalesforceGetBatch extends BulkOperationBase {
	public String getInfo() {
		return "<rsb:info desc='Gets the info of a batch of a bulk job.'>" + BATCH_INFO + "</rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		String jobId = required(ctx, "jobid"), batchId = required(ctx, "batchid");
		bulkRequest(ctx, jobId + "/batch/" + batchId, null, "/batchInfo");
	}
}
