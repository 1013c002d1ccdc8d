/*
 * Holds a statement's original text with what it parsed into: an SqlStatement, or an Updategram
 * when the trimmed text begins with '<'. The typed getters test the statement's class, and for
 * SELECT and INSERT also its deleted or upsert flag, so at most one getter of each such pair is
 * non-null. toSql renders the parsed model for a dialect, falling back to the original text when
 * nothing parsed.
 */
package SylaVik;

/** A statement's text and its parsed SQL model; one getter per statement kind (null when it is another kind). */
public class Command {
	public SqlStatement statement;
	private final String text;
	private Updategram updategram;

	public Command(String text, SqlStatement statement) {
		this.text = text;
		this.statement = statement;
	}

	public static Command parse(String text) throws Exception {
		return parseText(text, true);
	}

	/** Parses the text; unless strict, text that does not parse keeps a null statement. */
	public static Command parseText(String text, boolean strict) throws Exception {
		// Trimming is only for classifying and parsing; the untrimmed text is what getText returns
		// and what toSql falls back to.
		String sql = text.trim();
		Command command = new Command(text, null);
		if (sql.startsWith("<")) {
			command.updategram = new Updategram(sql);
			return command;
		}
		// Outer braces are stripped, so text written as '{x}' is parsed as 'x'.
		if (sql.startsWith("{") && sql.endsWith("}")) {
			sql = sql.substring(1, sql.length() - 1);
		}
		try {
			command.statement = new SqlParser(sql).parseStatement();
		} catch (Exception e) {
			// In non-strict mode the error is dropped and statement stays null, so each typed
			// getter returns null and toSql returns the text.
			if (strict) throw e;
		}
		return command;
	}

	public static Command fromStatement(SqlStatement statement) {
		return new Command(statement.getSql(), statement);
	}

	/** True for text that returns rows (SELECT). */
	public static boolean isQuery(String text) {
		// A leading '(' and the spaces after it are removed, so '( select 1)' counts as a query;
		// fewer than six characters left means it does not.
		String sql = text.trim().replaceFirst("^\\(\\s*", "");
		return sql.length() >= 6 && sql.substring(0, 6).equalsIgnoreCase("SELECT");
	}

	public String getText() {
		return text;
	}

	public String toSql() throws Exception {
		return toSql(SqlDialect.DEFAULT);
	}

	public String toSql(SqlDialect dialect) throws Exception {
		return statement == null ? text : statement.toSql(dialect);
	}

	/**
	 * isInstance is false for a null statement, so the getters return null instead of throwing.
	 */
	private <T> T as(Class<T> kind) {
		return kind.isInstance(statement) ? kind.cast(statement) : null;
	}

	public SelectQuery getSelect() {
		SelectQuery s = as(SelectQuery.class);
		return s != null && !s.deleted ? s : null;
	}

	public SelectQuery getGetDeleted() {
		SelectQuery s = as(SelectQuery.class);
		return s != null && s.deleted ? s : null;
	}

	public InsertStatement getInsert() {
		InsertStatement s = as(InsertStatement.class);
		return s != null && !s.upsert ? s : null;
	}

	public InsertStatement getUpsert() {
		InsertStatement s = as(InsertStatement.class);
		return s != null && s.upsert ? s : null;
	}

	public UpdateStatement getUpdate() {
		return as(UpdateStatement.class);
	}

	public DeleteStatement getDelete() {
		return as(DeleteStatement.class);
	}

	public ExecStatement getExecute() {
		return as(ExecStatement.class);
	}

	public StoredProcedureCall getCall() {
		return as(StoredProcedureCall.class);
	}

	public CreateTableStatement getCreateTable() {
		return as(CreateTableStatement.class);
	}

	public DropTableStatement getDropTable() {
		return as(DropTableStatement.class);
	}

	public DeleteByClause getDeleteBy() {
		return as(DeleteByClause.class);
	}

	public CacheStatement getCacheStatement() {
		return as(CacheStatement.class);
	}

	public CacheResetStatement getCacheReset() {
		return as(CacheResetStatement.class);
	}

	/** MEMORYQUERY table 'query': a query run against a cached table. */
	public MemoryQuery getCacheQuery() {
		return as(MemoryQuery.class);
	}

	/** Kinds no SQL text parses into. */
	public MemoryQuery getMetadataQuery() {
		return null;
	}

	public MemoryQuery getCacheTableQuery() {
		return null;
	}

	public SqlStatement getExtendedStatement() {
		return null;
	}

	public SqlStatement getDirectStatement() {
		return null;
	}

	/** An empty statement (nothing, or only ';'). */
	public NoOpStatement getNoOpStatement() {
		return as(NoOpStatement.class);
	}

	public Updategram getUpdategram() {
		return updategram;
	}
}
