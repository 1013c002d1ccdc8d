/*
 * Looks up the operation named by the operationname input in OPERATIONS, creates an instance by
 * reflection, and runs it through the context as a ConnectorExecutor, passing all of this
 * operation's inputs. Each value of each column of each resulting row is added to ctx, and ctx
 * moves to a new row after every row.
 */
package SylaVik;

import java.util.Hashtable;

/**
 * Runs the operation named by the operationname input (the stored procedures' way to their
 * operations) with this operation's inputs and the connection's settings; its rows are the outputs.
 */
public class ExecuteOperationCommand extends OperationBase implements OperationInfo {
	/** The operations by name (classes by name: each loads only when called). */
	static final Hashtable<String, String> OPERATIONS = new Hashtable<String, String>();

	static {
		// Keys must be upper case because execute upper-cases the name before looking it up. Two
		// keys map to the same class.
		OPERATIONS.put("SALESFORCEDESCRIBEOBJECT", "SylaVik.DescribeObjectFunction");
		OPERATIONS.put("SALESFORCECREATEJOB", "SylaVik.BulkJobCreator");
		OPERATIONS.put("SALESFORCECREATEBATCH", "SylaVik.SalesforceBatchOperation");
		OPERATIONS.put("SALESFORCEGETBATCHRESULTS", "SylaVik.SalesforceGetBatchResult");
		OPERATIONS.put("SALESFORCEGETUSERINFO", "SylaVik.UserInfoProcedure");
		OPERATIONS.put("SALESFORCEREFRESHSESSION", "SylaVik.SfRefreshToken");
		OPERATIONS.put("SALESFORCEGETCUSTOMREPORT", "SylaVik.ReportConnector");
		OPERATIONS.put("SALESFORCEGETJOB", "SylaVik.SalesforceGetJob");
		OPERATIONS.put("SALESFORCECLOSEJOB", "SylaVik.SalesforceCloseJob");
		OPERATIONS.put("SALESFORCEABORTJOB", "SylaVik.SalesforceAbortJob");
		OPERATIONS.put("SALESFORCEGETBATCH", "SylaVik.SalesforceGetBatch");
		OPERATIONS.put("SALESFORCEAUTH", "SylaVik.SalesforceAuth");
		OPERATIONS.put("SALESFORCEGETUSERAUTHORIZATIONURL", "SylaVik.SalesforceAuth");
		OPERATIONS.put("SALESFORCEADODOWNLOADATTACHMENT", "SylaVik.AttachmentDownloader");
	}

	public String getInfo() {
		return "<rsb:info desc='Executes the operation given by operationname.'>"
				+ "<input name='operationname' required='true'/><input name='*'/><output name='*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		initialize(ctx);
		// Read after initialize, which fills inputs from ctx.
		String name = inputs.get("operationname");
		// A missing name gives a null class name. Class.forName then throws a
		// NullPointerException, which is reported as an operation that does not exist.
		String className = name == null ? null : OPERATIONS.get(name.toUpperCase());
		OperationInfo op;
		try {
			// The class needs a no-argument constructor. A missing class, or a class that fails to
			// load, ends in the same "does not exist" error.
			op = (OperationInfo) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | NullPointerException | LinkageError e) {
			throw new RsbException("rsb:call", "The operation '" + name + "' does not exist.");
		}
		// The ctx passed in must be a ConnectorExecutor. The full input set, including
		// operationname, goes to the called operation.
		ResultRow[] rows = ((ConnectorExecutor) ctx).execute(op, inputs);
		for (ResultRow row : rows) {
			// A column with several values has each of them added under the same name, in order.
			for (String col : row.getColumnNames())
				for (int i = 0; i < row.getCount(col); i++)
					ctx.addValue(col, row.getValueAt(col, i));
			ctx.nextRow();
		}
	}
}
