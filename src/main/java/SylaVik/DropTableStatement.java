/*
 * Parses the tail of a DROP TABLE statement (the TABLE keyword, an optional IF EXISTS and a table
 * name) and renders it back as SQL, with the dialect quoting the name.
 */
package SylaVik;

public class DropTableStatement extends SqlStatement {

	public boolean ifExists = false;

	public DropTableStatement() {

	}

	public DropTableStatement(SqlParser sp) throws Exception {
		sp.expect("TABLE");
		parseTable(sp);
	}

	private void parseTable(SqlParser sp) throws Exception {
		SqlToken token = sp.nextToken();

		if (token.equals("IF")) {
			sp.expect("EXISTS");
			ifExists = true;
			token = sp.nextToken();
		}

		// Reached when the input stops right after TABLE or after IF EXISTS, because a table name
		// is mandatory.
		if (token.isEnd()) {
			throw sp.error(ErrorFactory.format("Expected table name but statement ended prematurely."));
		}

		tableName = token.text;
		tableToken = token;
	}

	@Override
	protected SqlStatement copy() {
		DropTableStatement ct = new DropTableStatement();
		ct.ifExists = ifExists;
		ct.tableName = tableName;
		ct.tableToken = tableToken;
		return ct;
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE ");
		if (ifExists) sb.append(" IF EXISTS ");
		sb.append(dialect.quoteIdentifier(tableName));
		return sb.toString();
	}
}
