/*
 * Appends one join clause to a SQL builder, quoting the table and alias through the dialect but
 * writing the join type verbatim.
 */
package SylaVik;

/** A joined table: [type] JOIN tableName [alias] ON condition. */
public class JoinClause {
	public String type = "INNER";
	public String tableName;
	public String alias;
	public Condition condition;

	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		sb.append(' ').append(type).append(" JOIN ").append(dialect.quoteIdentifier(tableName));
		if (alias != null) sb.append(" AS ").append(dialect.quoteIdentifier(alias));
		// Without a condition, no ON is written at all.
		if (condition != null) {
			sb.append(" ON ");
			condition.appendSql(sb, dialect);
		}
	}
}
