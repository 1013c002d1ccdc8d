package SylaVik;

/**
 * {@link GetColumnsCommand} (the columns of a table) under the name other operations run it by; the
 * table is their query:table input.
 */
public class ColumnsOperation extends GetColumnsCommand {
	public void execute(ConnectorContext context) throws ConnectorException {
		if (StringUtil.isEmpty(context.getInput("tableName"))) context.getInput().set("tableName", context.getInput("query:table"));
		super.execute(context);
	}
}
