/*
 * Parses DELETE [FROM] table [WHERE condition] and writes it back in a dialect's quoting.
 */
package SylaVik;

/** DELETE [FROM] table [WHERE condition]. */
public class DeleteStatement extends SqlStatement {
	public DeleteStatement(SqlParser parser) throws Exception {
		// FROM is optional here, but toSql always writes it.
		parser.accept("FROM");
		tableName = parser.parseTable(this);
		if (parser.accept("WHERE")) where = parser.parseCondition();
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder("DELETE FROM ").append(dialect.quoteIdentifier(tableName));
		appendWhere(sb, dialect);
		return sb.toString();
	}
}
