/*
 * Parses a CREATE TABLE statement, starting at its TABLE keyword, into an IF NOT EXISTS flag, a
 * table name and columns that each keep their declared type as rebuilt text. toSql writes the
 * statement back for a dialect. The constructor consumes tokens strictly in order and ends with
 * finishParse. toSql reads only ifNotExists, tableName and each column's name and typeName.
 */
package SylaVik;

/** CREATE TABLE [IF NOT EXISTS] table (column type [(size)] [modifiers], ...); typeName keeps the declared type. */
public class CreateTableStatement extends SqlStatement {
	/**
	 * Set only when the three tokens IF, NOT and EXISTS follow TABLE; a lone IF fails at
	 * expect("NOT").
	 */
	public boolean ifNotExists;

	public CreateTableStatement(SqlParser parser) throws Exception {
		parser.expect("TABLE");
		if (parser.accept("IF")) {
			parser.expect("NOT");
			parser.expect("EXISTS");
			ifNotExists = true;
		}
		tableName = parser.parseTable(this);
		parser.expect("(");
		// The body runs before the first comma check, so at least one column is required: for "()"
		// the name token is ")", which is not an identifier and raises the error below.
		do {
			SqlToken name = parser.nextToken();
			SqlToken type = parser.nextToken();
			if (name.type != TokenType.Identifier || type.type != TokenType.Identifier) {
				throw parser.error(ErrorFactory.format("Expected column name and type but found: {0}.", name.text + " " + type.text));
			}
			SelectColumn column = new SelectColumn(name.text);
			StringBuilder typeName = new StringBuilder(type.text);
			int depth = 0;
			// Collects the rest of the definition up to a comma, a closing parenthesis or the end
			// at depth 0. Depth keeps nested commas inside the type: DECIMAL ( 10 , 2 ) builds
			// "DECIMAL(", "DECIMAL(10", "DECIMAL(10,", "DECIMAL(10, 2", "DECIMAL(10, 2)", and then
			// stops at the next comma.
			while (depth > 0 || !(parser.peek().equals(",") || parser.peek().equals(")") || parser.peek().isEnd())) {
				SqlToken t = parser.nextToken();
				depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
				// No space goes around parentheses or commas, or right after an opening
				// parenthesis; every other token is preceded by one space.
				boolean tight = t.equals("(") || t.equals(")") || t.equals(",") || typeName.charAt(typeName.length() - 1) == '(';
				typeName.append(tight ? "" : " ").append(t.type == TokenType.Str ? SqlParser.formatToken(t, SqlDialect.DEFAULT) : t.text);
			}
			column.typeName = typeName.toString();
			columns.add(column);
		} while (parser.accept(","));
		parser.expect(")");
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		// Names go through the dialect's quoting, but typeName is written exactly as it was
		// rebuilt.
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "").append(dialect.quoteIdentifier(tableName)).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(dialect.quoteIdentifier(columns.get(i).name)).append(' ').append(columns.get(i).typeName);
		}
		return sb.append(')').toString();
	}
}
