/*
 * Runs a delete against the table named in the _query record. It first tries a registered bulk or
 * row handler. If neither handles the call, it passes the comma-separated ids to a
 * DeleteOperation, which reports rows back through addResult into the shared results vector. The
 * results are returned through returnResults when the row handler reported handling; otherwise
 * each one is emitted as id and success attributes.
 */
package SylaVik;

import java.util.Vector;

public class DeleteOperation2 extends OperationBase
		implements OperationInfo, ResultHandler {

	// execute the command
	public void execute(InputContext context) throws EngineException {
		this.prepare(context);

		boolean usebulkapi = false;
		boolean bulkHandled = false;
		boolean handled = false;

		LanguageService rec = (LanguageService) this.scope.getService("language.service");
		JsonRecord _connection = rec.getRecord("_connection");
		JsonRecord _query = rec.getRecord("_query");
		this.params.set("objectname", _query.getValue("table"));

		// use the bulk API when the connection asks for it
		usebulkapi = StringUtil.toBoolean(_connection.getValue("usebulkapi"),
				false);
		// Only one handler is tried, so handled can become true only on the non-bulk path.
		if (usebulkapi)
			bulkHandled = this.invokeBulkHandler("salesforceDeleteRow", this);
		else
			handled = this.invokeHandler("salesforceDeleteRow", this);

		if (!bulkHandled && !handled) {
			// add each of the comma-separated ids
			String id = this.scope.getAttribute("id");
			// Each split value is set under the same key id#, in order.
			String[] list = StringUtil.split(id, ",");
			for (int i = 0; i < list.length; i++) {
				this.params.set("id#", list[i]);
			}

			this.params.set("connectionobject",
					SessionConfigurer.getConnectionObject(context));
			// Execute delete command
			this.results.clear();

			// Passing this as the result handler routes every returned row into addResult.
			DeleteOperation ii = new DeleteOperation();
			((OperationExecutor) context).execute(ii, this.params, this);
		}

		// return the result
		if (handled)
			this.returnResults(this.results);
		else
			this.writeResult(this.results);
	}

	// description
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Executes a delete.'>");
		sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		sb.append("<output name='id'             desc='Id of the deleted entity.' />");
		sb.append(
				"<output name='*'              desc='Entities may be returned with additional values.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	};

	// handle events
	public void addResult(JsonRecord tuple) throws EngineException {
		// Assumes every tuple is a RowWrapper; any other record type fails the cast.
		Item item = ((RowWrapper) tuple).toItem();
		this.results.add(item);
	}

	// write the result object (simple)
	private void writeResult(Vector result) throws EngineException {
		// Each item yields one emitted output carrying id and the sf:success value; an empty
		// vector emits nothing.
		for (int i = 0; i < result.size(); i++) {
			Item rem = (Item) result.get(i);
			this.scope.setAttribute("id", rem.get("id"));
			this.scope.setAttribute("success", rem.get("sf:success"));
			this.scope.emit();
		}
	}

}
