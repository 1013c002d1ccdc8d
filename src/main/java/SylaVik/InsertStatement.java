/*
 * Parses an INSERT or UPSERT statement after its first keyword, starting at INTO, and renders it
 * back as SQL. The constructor reads the table and the column list. It then reads either a SELECT
 * source query or a VALUES list that it assigns to the columns by position. toSql writes the same
 * shape again, quoting names through the dialect.
 */
package SylaVik;

/** INSERT|UPSERT INTO table (columns) VALUES (values) | SELECT ...; each column carries its value. */
public class InsertStatement extends SqlStatement {
	public boolean upsert;

	public InsertStatement(SqlParser parser, boolean upsert) throws Exception {
		this.upsert = upsert;
		parser.expect("INTO");
		tableName = parser.parseTable(this);
		parser.expect("(");
		do {
			SqlToken name = parser.nextToken();
			if (name.type != TokenType.Identifier) throw parser.error(ErrorFactory.format("Expected column name but found: {0}.", name.text));
			columns.add(new SelectColumn(name.text, "", null));
		} while (parser.accept(","));
		parser.expect(")");
		// With a SELECT source, no column gets a value, and toSql writes the query instead of
		// VALUES.
		if (parser.peek().equals("SELECT")) {
			sourceQuery = new SelectQuery(parser);
		} else {
			parser.expect("VALUES");
			parser.expect("(");
			// Values pair with columns by position. Too few fail at expect(","), and too many fail
			// at the closing check. For example, with two columns, (1) fails when the second value
			// is expected.
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) parser.expect(",");
				columns.get(i).value = parser.parseValue();
				columns.get(i).dataType = columns.get(i).value.type;
			}
			if (!parser.accept(")")) throw parser.error(ErrorFactory.format("The number of values does not match the number of columns."));
		}
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder(upsert ? "UPSERT" : "INSERT").append(" INTO ").append(dialect.quoteIdentifier(tableName)).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(dialect.quoteIdentifier(columns.get(i).name));
			// Values are collected only for a VALUES statement.
			if (sourceQuery == null) values.append(i > 0 ? ", " : "").append(SqlParser.formatToken(columns.get(i).value, dialect));
		}
		sb.append(") ");
		return sb.append(sourceQuery != null ? sourceQuery.toSql(dialect) : "VALUES (" + values + ")").toString();
	}
}
