package SylaVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** What a provider's query builder reads: the parsed command, its bound parameters and the columns of its table(s). */
public class DataRequest {
	public Command parsed;
	public List<QueryParameter> dataItems;
	/** Column rows of the statement's table, and of each table by lower-cased name (joins). */
	public List<ResultRow> columns = new ArrayList<>();
	public Hashtable<String, List<ResultRow>> tableColumns = new Hashtable<>();
	public QueryContext context;

	public DataRequest(Command parsed, List<QueryParameter> dataItems) {
		this.parsed = parsed;
		this.dataItems = dataItems;
		this.context = new QueryContext(parsed, dataItems);
	}
}
