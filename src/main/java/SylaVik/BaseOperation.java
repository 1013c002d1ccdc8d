package SylaVik;

/** {@link SalesforceConnector} under the name its operations extend. */
public abstract class BaseOperation extends SalesforceConnector {
	/** The query locator and record count of the last query. */
	protected String locator;
	protected String recordCount;
	/** The context of the operation, and the SSL status and answer of its last exchange. */
	protected InputContext input;
	protected String sslStatus = "";
	protected String responseInfo = "";
	/** The session under the names the bulk operations read. */
	protected String _sessionId;
	protected String _serverUrl;

	protected void ensureSession(InputContext context) throws RsbException {
		super.ensureSession(context);
		_sessionId = sessionId;
		_serverUrl = serverUrl;
	}

	/** Whether the connection asks for the Bulk API (UseBulkAPI). */
	protected static boolean useBulk(InputContext ctx) {
		LanguageService ls = (LanguageService) ctx.getService("language.service");
		return ls != null && StringUtil.toBoolean(ls.getRecord("_connection").get("usebulkapi"), false);
	}

	/**
	 * The action (add, upsert, update) through the Bulk API: a job on the object (salesforceCreateJob), one
	 * batch of the new:* rows (salesforceCreateBatch), the batch waited for (salesforceGetBatch) and its results
	 * (salesforceGetBatchResults) output as the SOAP answer's rows are.
	 */
	public void executeBulkAction(InputContext ctx, String action, String object) throws RsbException {
		ensureSession(ctx);
		JsonRecord in = new JsonRecord();
		in.copyFrom(ctx.getInput());
		for (int i = 0; i < ctx.getCount("id"); i++)
			in.addValue("new:Id", ctx.getStringAt("id", i));
		in.set("sessionid", sessionId);
		in.set("serverurl", serverUrl);
		in.set("objectname", object);
		in.set("action", action.equals("add") ? "insert" : action);
		in.set("concurrencymode", "Parallel");
		String jobId = runBulk(ctx, "salesforceCreateJob", in)[0].getValue("sf:id");
		in.set("id", jobId);
		in.set("jobid", jobId);
		ResultRow batch = runBulk(ctx, "salesforceCreateBatch", in)[0];
		in.set("batchid", batch.getValue("sf:id"));
		for (int i = 0; i < 600 && !"Completed".equals(batch.getValue("sf:state")) && !"Failed".equals(batch.getValue("sf:state")); i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			batch = runBulk(ctx, "salesforceGetBatch", in)[0];
		}
		if (!"Completed".equals(batch.getValue("sf:state")))
			throw new DecodeException("BulkException", batch.getValue("sf:state") + ": " + batch.getValue("sf:stateMessage"));
		StringBuilder errors = new StringBuilder();
		for (ResultRow row : runBulk(ctx, "salesforceGetBatchResults", in)) {
			if (row.getValue("sf:errors_statusCode") != null) {
				errors.append(row.getValue("sf:errors_statusCode")).append(":").append(row.getValue("sf:errors_message")).append(". ");
				continue;
			}
			for (String col : row.getColumnNames())
				ctx.setValue(col.startsWith("sf:") ? col.substring(3) : col, row.getValue(col));
			ctx.nextRow();
		}
		if (errors.length() > 0 && StringUtil.toBoolean(ctx.getString("throwsoaperrors"), true))
			throw new DecodeException(errors.toString());
	}

	/** Runs a Bulk API operation of ExecuteOperationCommand's table by name and returns its rows. */
	private static ResultRow[] runBulk(InputContext ctx, String name, JsonRecord in) throws RsbException {
		OperationInfo op;
		try {
			op = (OperationInfo) Class.forName(ExecuteOperationCommand.OPERATIONS.get(name.toUpperCase())).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | NullPointerException | LinkageError e) {
			throw new RsbException("rsb:call", "The operation '" + name + "' does not exist.");
		}
		ResultRow[] rows = ((ConnectorExecutor) ctx).execute(op, in);
		if (rows.length == 0) throw new RsbException("BulkException", "The operation '" + name + "' returned no row.");
		return rows;
	}
}
