package SylaVik;

/** Operation salesforceAbortJob: aborts a bulk job and outputs its info. */
public class SalesforceAbortJob extends SalesforceGetJob {
	public SalesforceAbortJob() {
		state = "Aborted";
	}
}
