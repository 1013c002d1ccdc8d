package SylaVik;

/** CACHE RESET (clears the cached metadata) or CACHE RESET LIMIT n (sets the cache's size limit). */
public class CacheResetStatement extends SqlStatement {
	public boolean clearAll = true;
	public int limit;

	public CacheResetStatement(SqlParser parser) throws Exception {
		parser.expect("RESET");
		if (parser.accept("LIMIT")) {
			SqlToken n = parser.nextToken();
			if (n.type != TokenType.Number) throw parser.error(ErrorFactory.format("Expected a number but found: {0}.", n.text));
			limit = Integer.parseInt(n.text);
			clearAll = false;
		}
		finishParse(parser);
	}

	@Override
	public String toSql(SqlDialect dialect) {
		return clearAll ? "CACHE RESET" : "CACHE RESET LIMIT " + limit;
	}
}
