package SylaVik;

/** Operation salesforceCloseJob: closes a bulk job (no more batches) and outputs its info. */
public class SalesforceCloseJob extends SalesforceGetJob {
	public SalesforceCloseJob() {
		// Only the target state differs from SalesforceGetJob.
		state = "Closed";
	}
}
