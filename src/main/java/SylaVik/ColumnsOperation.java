package SylaVik;

/** {@link GetColumnsCommand} (the columns of a table) under the name other operations run it by, the table given as query:table. */
public class ColumnsOperation extends GetColumnsCommand {
	public void execute(ConnectorContext context) throws ConnectorException {
		if (context.getInput("tableName") == null) {
			context.getInput().setValue("tableName", context.getInput("query:table"));
		}
		super.execute(context);
	}
}
