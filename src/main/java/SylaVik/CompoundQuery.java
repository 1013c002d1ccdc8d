/*
 * Parses SELECTs joined by UNION or UNION ALL into two parallel lists, queries and operators, and
 * prints them back in the same order.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** SELECTs joined by UNION [ALL]; the first one gives the table and columns. */
public class CompoundQuery extends SqlStatement {
	public List<SelectQuery> queries = new ArrayList<>();
	public List<String> operators = new ArrayList<>();

	public CompoundQuery(SqlParser parser, SelectQuery first) throws Exception {
		queries.add(first);
		tableName = first.tableName;
		columns = first.columns;
		while (parser.accept("UNION")) {
			operators.add(parser.accept("ALL") ? "UNION ALL" : "UNION");
			queries.add(new SelectQuery(parser));
		}
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder(queries.get(0).toSql(dialect));
		for (int i = 1; i < queries.size(); i++) {
			// operators holds one entry fewer than queries, so operator i-1 goes before query i;
			// three queries use two operators.
			sb.append(' ').append(operators.get(i - 1)).append(' ').append(queries.get(i).toSql(dialect));
		}
		return sb.toString();
	}
}
