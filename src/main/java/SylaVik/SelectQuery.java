/*
 * Parses a SELECT or GETDELETED statement from a SqlParser token stream into the select model, and
 * renders that model back to SQL text for a dialect. parseFrom reads the source in a fixed order:
 * a table or a parenthesised inner query, then joins, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and
 * OFFSET. The SELECT constructor leaves finishParse to parseStatement, which calls it unless UNION
 * follows; the GETDELETED constructor calls it itself. toSql reads the aliases that parsing
 * recorded under each table name.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** SELECT (or GETDELETED FROM t WHERE ...): columns, FROM table or (inner query), joins, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT/OFFSET. */
public class SelectQuery extends SqlStatement {
	public SelectQuery innerQuery;
	public List<SelectColumn> groupBy = new ArrayList<>();
	public List<Condition> having = new ArrayList<>();
	public boolean prefetch;
	public boolean distinct;
	/** GETDELETED: the deleted rows of the table. */
	public boolean deleted;
	/**
	 * -1 means no LIMIT was given; toSql writes 0 or more.
	 */
	public int limit = -1;
	public int offset = -1;

	public SelectQuery() {
	}

	public SelectQuery(SqlParser parser) throws Exception {
		parser.expect("SELECT");
		distinct = parser.accept("DISTINCT");
		do {
			columns.add(parser.parseColumn());
		} while (parser.accept(","));
		// One function column followed only by the statement's end gets an empty table name and no
		// FROM; a function column followed by FROM still goes on to parse the FROM clause.
		if (columns.size() == 1 && columns.get(0) instanceof FormulaField && parser.peek().isEndOfStatement()) {
			tableName = ""; // a function of no table, e.g. SELECT SCOPE_IDENTITY()
			return;
		}
		parser.expect("FROM");
		parseFrom(parser);
	}

	/** GETDELETED FROM table [WHERE ...]. */
	public SelectQuery(SqlParser parser, boolean deleted) throws Exception {
		this.deleted = deleted;
		// GETDELETED has no column list, so "*" stands for all columns, and toSql writes no
		// columns when deleted is set.
		columns.add(new SelectColumn("*"));
		parser.expect("FROM");
		parseFrom(parser);
		finishParse(parser);
	}

	private void parseFrom(SqlParser p) throws Exception {
		if (p.accept("(")) {
			innerQuery = new SelectQuery(p);
			p.expect(")");
			// The outer query takes the inner query's table name, so an alias after ')' is stored
			// under that name.
			tableName = innerQuery.tableName;
			if (p.accept("AS") || (p.peek().type == TokenType.Identifier && !SqlParser.KEYWORDS.contains(p.peek().text.toUpperCase()))) {
				aliases.put(tableName, p.nextToken().text);
			}
		} else {
			tableName = p.parseTable(this);
		}
		while (true) {
			// A bare JOIN is an INNER join; a type word may be followed by OUTER, but JOIN must
			// come next.
			String type = "INNER";
			if (!p.accept("JOIN")) {
				SqlToken t = p.peek();
				if (!(t.equals("INNER") || t.equals("LEFT") || t.equals("RIGHT") || t.equals("FULL") || t.equals("CROSS"))) break;
				type = p.nextToken().text.toUpperCase();
				p.accept("OUTER");
				p.expect("JOIN");
			}
			JoinClause join = new JoinClause();
			join.type = type;
			join.tableName = p.parseTable(this);
			// ON is optional, so a CROSS JOIN without a condition is accepted.
			if (p.accept("ON")) join.condition = p.parseCondition();
			joins.add(join);
		}
		if (p.accept("WHERE")) where = p.parseCondition();
		if (p.accept("GROUP")) {
			p.expect("BY");
			do {
				groupBy.add(p.parseExpression());
			} while (p.accept(","));
		}
		if (p.accept("HAVING")) having.add(p.parseCondition());
		if (p.accept("ORDER")) {
			p.expect("BY");
			do {
				// An ORDER BY item is a single value's text, not an expression; without DESC, the
				// direction stays at the OrderByItem default.
				OrderByItem item = new OrderByItem(p.parseValue().text);
				if (p.accept("DESC")) item.direction = SortDirection.Desc;
				else p.accept("ASC");
				orderBy.add(item);
			} while (p.accept(","));
		}
		// LIMIT is read before OFFSET, so both are parsed only in that order.
		if (p.accept("LIMIT")) limit = parseCount(p);
		if (p.accept("OFFSET")) offset = parseCount(p);
	}

	private static int parseCount(SqlParser p) throws Exception {
		SqlToken t = p.nextToken();
		if (t.type != TokenType.Number) throw p.error(ErrorFactory.format("Expected a number but found: {0}.", t.text));
		// A Number token with a decimal point or an exponent, such as 1.5, reaches
		// Integer.parseInt and throws NumberFormatException instead of the query error.
		return Integer.parseInt(t.text);
	}

	/** The alias given to a table, or null. */
	String aliasOf(String table) {
		return aliases.get(table);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		// "GETDELETED" has no trailing space because " FROM " is appended right after it; only
		// "SELECT " needs the space before the columns.
		StringBuilder sb = new StringBuilder(deleted ? "GETDELETED" : "SELECT ");
		if (distinct) sb.append("DISTINCT ");
		for (int i = 0; i < columns.size() && !deleted; i++) {
			if (i > 0) sb.append(", ");
			columns.get(i).appendItem(sb, dialect);
		}
		sb.append(" FROM ");
		if (innerQuery != null) sb.append('(').append(innerQuery.toSql(dialect)).append(')');
		else sb.append(dialect.quoteIdentifier(tableName));
		String alias = aliasOf(tableName);
		if (alias != null) sb.append(" AS ").append(dialect.quoteIdentifier(alias));
		for (JoinClause join : joins) {
			// The join's alias is looked up again on each render from the aliases recorded when
			// the table was parsed.
			join.alias = aliasOf(join.tableName);
			join.appendSql(sb, dialect);
		}
		appendWhere(sb, dialect);
		for (int i = 0; i < groupBy.size(); i++) {
			sb.append(i == 0 ? " GROUP BY " : ", ");
			groupBy.get(i).appendSql(sb, dialect);
		}
		for (Condition h : having) {
			sb.append(" HAVING ");
			h.appendSql(sb, dialect);
		}
		for (int i = 0; i < orderBy.size(); i++) {
			// The direction is always written out, so an item parsed without ASC or DESC renders
			// as " ASC".
			sb.append(i == 0 ? " ORDER BY " : ", ").append(dialect.quoteIdentifier(orderBy.get(i).column));
			sb.append(orderBy.get(i).direction == SortDirection.Desc ? " DESC" : " ASC");
		}
		if (limit >= 0) sb.append(" LIMIT ").append(limit);
		if (offset >= 0) sb.append(" OFFSET ").append(offset);
		return sb.toString();
	}
}
