/*
 * Parses EXEC with a procedure name and a comma-separated argument list into columns named
 * "@name", or "@" plus a running counter for positional arguments. toSql writes the statement back
 * for a dialect.
 */
package SylaVik;

/** EXEC|EXECUTE procedure [@name = value | value] [, ...]: each argument becomes a column "@name" (or "@1", "@2", ... by position). */
public class ExecStatement extends SqlStatement {
	public ExecStatement(SqlParser parser) throws Exception {
		nameToken = parser.nextToken();
		if (nameToken.type != TokenType.Identifier) {
			throw parser.error(ErrorFactory.format("Expected stored procedure name but found: {0}.", nameToken.isEnd() ? "end of statement" : nameToken.text));
		}
		name = tableName = nameToken.text;
		tableToken = nameToken;
		while (!parser.atEnd()) {
			// Every argument after the first must be preceded by a comma.
			if (!columns.isEmpty()) parser.expect(",");
			SqlToken value = parser.parseValue();
			// The counter advances for every argument, named ones included, so a positional
			// argument's number is its position in the list.
			String param = "@" + parameterIndex++;
			// Only a parameter token followed by "=" names its argument; the value after "="
			// replaces it.
			if (value.isParameter() && parser.accept("=")) {
				param = value.text;
				value = parser.parseValue();
			}
			columns.add(new SelectColumn(param, "", value));
		}
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder("EXEC ").append(dialect.quoteIdentifier(name));
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? ", " : " ");
			SelectColumn c = columns.get(i);
			// A name that equals "@" plus the 1-based position is written as a bare value; any
			// other name is written as "name = value".
			if (!c.name.substring(1).equals(String.valueOf(i + 1))) sb.append(dialect.quoteIdentifier(c.name)).append(" = ");
			sb.append(SqlParser.formatToken(c.value, dialect));
		}
		return sb.toString();
	}
}
