package SylaVik;

/**
 * GETDELETED of SYS_DATA.RSD: the records of the table deleted between the statement's SystemModstamp
 * bounds (_query SFGetDeletedStart/SFGetDeletedEnd; no upper bound is now), through {@link GetDeletedOperation}.
 */
public class GetDeletedCommand extends OperationBase implements OperationInfo, ResultHandler {
	public String getInfo() {
		return "<rsb:info desc='Lists the records of a table deleted within a timespan.'>"
				+ "<input name='*' desc='Inputs may vary for various operations.' />"
				+ "<output name='Id' desc='Id of the deleted entity.' /><output name='DeletedDate' desc='When it was deleted.' /></rsb:info>";
	}

	public void execute(InputContext context) throws RsbException {
		prepare(context);
		JsonRecord query = ((LanguageService) scope.getService("language.service")).getRecord("_query");
		params.set("objectname", query.getValue("table"));
		params.set("startdate", query.getValue("SFGetDeletedStart"));
		String end = query.getValue("SFGetDeletedEnd");
		if (StringUtil.isEmpty(end)) {
			DateTimeValue now = DateTimeValue.utcNow();
			now.addSeconds(1); // the format drops the fraction: the whole current second is in
			end = now.format(dateTimeFormat);
		}
		params.set("enddate", end);

		params.set("connectionobject", SessionConfigurer.getConnectionObject(context));
		results.clear();
		((OperationExecutor) context).execute(new GetDeletedOperation(), params, this);
		for (int i = 0; i < results.size(); i++) {
			Item deleted = (Item) results.get(i);
			context.setValue("Id", deleted.getAttribute("sf:id"));
			context.setValue("DeletedDate", deleted.getAttribute("sf:deletedDate"));
			context.nextRow();
		}
	}

	public void addResult(JsonRecord row) throws RsbException {
		results.add(((RowWrapper) row).toItem());
	}
}
