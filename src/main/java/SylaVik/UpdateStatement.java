/*
 * Parses an UPDATE from the parser's tokens into the table, a column/value list and an optional
 * condition, and writes it back as SQL in a given dialect.
 */
package SylaVik;

/** UPDATE table SET column = value, ... [WHERE condition]. */
public class UpdateStatement extends SqlStatement {
	public UpdateStatement(SqlParser parser) throws Exception {
		tableName = parser.parseTable(this);
		parser.expect("SET");
		// Each pass reads one name = value pair; a comma after a value starts another pair, so at
		// least one pair is required.
		do {
			SqlToken name = parser.nextToken();
			if (name.type != TokenType.Identifier) throw parser.error(ErrorFactory.format("Expected column name but found: {0}.", name.text));
			parser.expect("=");
			SqlToken value = parser.parseValue();
			columns.add(new SelectColumn(name.text, "", value));
		} while (parser.accept(","));
		if (parser.accept("WHERE")) where = parser.parseCondition();
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder("UPDATE ").append(dialect.quoteIdentifier(tableName)).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(dialect.quoteIdentifier(columns.get(i).name)).append(" = ");
			sb.append(SqlParser.formatToken(columns.get(i).value, dialect));
		}
		appendWhere(sb, dialect);
		return sb.toString();
	}
}
