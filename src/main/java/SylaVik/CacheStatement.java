/*
 * Parses a CACHE statement in order: an optional SCHEMA ONLY, an optional target table, an
 * optional WITH list of options, then an optional SELECT, and writes it back as SQL. Each option
 * sets a flag and is also kept as upper-case text in options, so toSql repeats them as parsed,
 * with transaction options followed by their id. When no table is named, the query's table is
 * used.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** CACHE [table] [WITH option, ...] SELECT ...: stores a query's rows in the cache table (default: the query's table). */
public class CacheStatement extends SqlStatement {
	public SqlStatement query;
	public boolean truncate, dropExisting, appendOnly, uniqueKeys, continueOnError, schemaOnly;
	/** Cache transactions and renames; set by the cache's own commands. */
	public boolean beginTransaction, commitTransaction, rollbackTransaction;
	public String transactionId;
	public String newTableName;
	private final List<String> options = new ArrayList<>();

	public CacheStatement(SqlParser parser) throws Exception {
		if (parser.accept("SCHEMA")) {
			parser.expect("ONLY");
			schemaOnly = true;
		}
		// A table name is read only when the next token is not WITH or SELECT and the statement
		// has not ended.
		if (!parser.peek().equals("WITH") && !parser.peek().equals("SELECT") && !parser.atEnd()) {
			tableName = parser.parseTable(this);
		}
		if (parser.accept("WITH")) {
			do {
				String option = parser.nextToken().text.toUpperCase();
				switch (option) {
				case "TRUNCATE": truncate = true; break;
				case "DROPEXISTING": dropExisting = true; break;
				case "APPENDONLY": appendOnly = true; break;
				case "UNIQUEKEYS": uniqueKeys = true; break;
				case "CONTINUEONERROR": continueOnError = true; break;
				case "SCHEMAONLY": schemaOnly = true; break;
				// BEGIN, COMMIT and ROLLBACK require TRANSACTION and fall through to the
				// TRANSACTION case, which takes the next token as the id; WITH COMMIT TRANSACTION
				// t1 stores COMMIT TRANSACTION t1, while a plain TRANSACTION t1 sets none of the
				// three flags.
				case "BEGIN": case "COMMIT": case "ROLLBACK": parser.expect("TRANSACTION");
				case "TRANSACTION":
					beginTransaction |= option.equals("BEGIN"); commitTransaction |= option.equals("COMMIT"); rollbackTransaction |= option.equals("ROLLBACK");
					transactionId = parser.nextToken().text;
					option += (option.equals("TRANSACTION") ? " " : " TRANSACTION ") + transactionId;
					break;
				default: throw parser.error(ErrorFactory.format("Unknown cache option: {0}.", option));
				}
				options.add(option);
			} while (parser.accept(","));
		}
		if (!parser.atEnd()) {
			// Anything left after the options must start a SELECT.
			if (!parser.peek().equals("SELECT")) throw parser.error(ErrorFactory.format("Expected SELECT but found: {0}.", parser.peek().text));
			query = parser.parseStatement();
			if (tableName == null) tableName = query.tableName;
		}
		finishParse(parser);
	}

	public boolean isTransactionCommand() {
		return beginTransaction || commitTransaction || rollbackTransaction;
	}

	/**
	 * A null or empty new name means the statement is not a rename.
	 */
	public boolean isRenameCommand() {
		return newTableName != null && newTableName.length() > 0;
	}

	@Override
	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder("CACHE");
		if (tableName != null) sb.append(' ').append(dialect.quoteIdentifier(tableName));
		if (!options.isEmpty()) sb.append(" WITH ").append(String.join(", ", options));
		if (query != null) sb.append(' ').append(query.toSql(dialect));
		return sb.toString();
	}
}
