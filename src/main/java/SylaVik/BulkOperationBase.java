package SylaVik;

/** Base of the Bulk API operations: the job URL made from the session's server URL, and one XML exchange. */
public abstract class BulkOperationBase extends BaseOperation implements OperationInfo {
	/** The inputs of the job operations' infos. */
	static final String JOB_INFO = "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>"
			+ "<input name='id' desc='The Id of the job.' required='true'/><output name='*' desc='The job info.'/>";
	static final String BATCH_INFO = "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>"
			+ "<input name='jobid' desc='The Id of the job.' required='true'/>"
			+ "<input name='batchid' desc='The Id of the batch.' required='true'/><output name='*' desc='The batch info.'/>";

	/** The value of a required input; a missing one fails as the bulk operations do. */
	protected static String required(InputContext ctx, String name) throws RsbException {
		String v = ctx.getInput(name);
		if (StringUtil.isNullOrEmpty(v)) throw ErrorBuilder.createError("QueryException", "The '" + name + "' input attribute must be specified.", new Object[0]);
		return v;
	}

	/**
	 * GETs (data null) or POSTs data to the job URL plus path, and outputs the leaves of the answer's root
	 * element (jobInfo or batchInfo) as one row.
	 */
	protected void bulkRequest(InputContext ctx, String path, String data, String root) throws RsbException {
		context = ctx;
		ensureSession(ctx);
		HttpRequester requester = new HttpRequester(ctx.getSettings());
		try {
			requester.setHttpVersion("1.0");
			requester.setContentType("application/xml; charset=UTF-8");
			requester.setHeader("X-SFDC-Session", sessionId);
			String url = serverUrl.substring(0, serverUrl.indexOf("/Soap/")) + "/async/"
					+ serverUrl.substring(serverUrl.indexOf("/c/") + 3, serverUrl.lastIndexOf("/")) + "/job/" + path;
			String response;
			if (data == null) response = requester.get(url);
			else {
				requester.setPostData("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + data);
				response = requester.post(url);
			}
			XmlCursor xc = new XmlCursor();
			xc.load(response);
			traverseNodes(ctx, xc, root);
		} finally {
			requester.close();
		}
	}
}
