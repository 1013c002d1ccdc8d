/*
 * Reads the parsed statement and its SELECT from the request and renders a key's value as text;
 * unknown keys, and keys other than table on a statement without a SELECT, give an empty string.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds the values of the _query keys a data source script reads from a request; subclasses add their own keys. */
public abstract class QueryBuilderBase {
	/**
	 * Returns a fresh list each call, so a subclass may append its own keys.
	 */
	public List<String> getSupportedKeys() {
		return new ArrayList<>(Arrays.asList("SelectColumns", "table", "isJoin", "Limit", "Offset"));
	}

	public String getValue(String key, DataRequest query) throws QueryException {
		SqlStatement statement = query.parsed.statement;
		SelectQuery select = query.parsed.getSelect();
		// table is answered before the SELECT check; a negative Limit or Offset also gives an
		// empty string.
		if (key.equalsIgnoreCase("table")) return statement == null ? "" : statement.tableName;
		if (select == null) return "";
		if (key.equalsIgnoreCase("SelectColumns")) {
			StringBuilder sb = new StringBuilder();
			for (SelectColumn column : select.columns) {
				sb.append(sb.length() > 0 ? "," : "").append(column.getLabel());
			}
			return sb.toString();
		}
		if (key.equalsIgnoreCase("isJoin")) return String.valueOf(select.joins.size() > 0);
		if (key.equalsIgnoreCase("Limit")) return select.limit < 0 ? "" : String.valueOf(select.limit);
		if (key.equalsIgnoreCase("Offset")) return select.offset < 0 ? "" : String.valueOf(select.offset);
		return "";
	}
}
