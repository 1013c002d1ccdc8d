package SylaVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A parsed SQL statement: its table, column/value list, joins, condition and table aliases (table -> alias). */
public abstract class SqlStatement {
	public String tableName;
	public SqlToken tableToken;
	public List<SelectColumn> columns = new ArrayList<>();
	public ArrayList<JoinClause> joins = new ArrayList<>();
	public Condition where;
	public Hashtable<String, String> aliases = new Hashtable<>();
	public List<OrderByItem> orderBy = new ArrayList<>();
	/** Procedure name of a call, and the number of its next generated parameter. */
	public String name;
	public SqlToken nameToken;
	public int parameterIndex = 1;
	/** The SELECT that supplies the rows (INSERT ... SELECT). */
	public SelectQuery sourceQuery;

	public SelectQuery getSourceQuery() {
		return sourceQuery;
	}

	public String toSql(SqlDialect dialect) {
		return render(dialect);
	}

	/**
	 * The base form renders empty text; a subclass that prints SQL overrides this or toSql.
	 */
	public String render(SqlDialect dialect) {
		return "";
	}

	public String getSql() {
		return toSql(SqlDialect.DEFAULT);
	}

	/** A copy, made by parsing the statement's SQL again. */
	protected SqlStatement copy() throws Exception {
		return Command.parse(getSql()).statement;
	}

	/** Checks that nothing but an optional ';' follows the statement. */
	protected void finishParse(SqlParser parser) throws Exception {
		parser.accept(";");
		// Anything left after the optional ';' is a syntax error that names the first leftover
		// token.
		if (!parser.peek().isEnd()) {
			throw parser.error(ErrorFactory.format("Syntax error near [{0}].", parser.peek().text));
		}
	}

	protected void appendWhere(StringBuilder sb, SqlDialect dialect) {
		if (where != null) {
			sb.append(" WHERE ");
			where.appendSql(sb, dialect);
		}
	}
}
