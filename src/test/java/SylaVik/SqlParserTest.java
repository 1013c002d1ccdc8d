/*
 * Tests Command.parse over each kind of statement the parser accepts, and the model it builds.
 * roundTrip parses, renders with toSql, then parses the rendered text again and demands the same
 * text, so any change to rendering must keep its output parseable. Rendering brackets identifiers,
 * writes AS for aliases, numbers ? markers as @1, @2 and pushes NOT inward into conditions. Errors
 * are RsbException with code QueryException and a message naming what was found.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Parser rules: each statement kind parses into the model and renders back; malformed SQL raises a parse error. */
class SqlParserTest {
	private static Command roundTrip(String sql, String expected) throws Exception {
		Command c = Command.parse(sql);
		assertEquals(expected, c.toSql());
		// Rendered text must reparse to identical text, so toSql output is itself valid parser
		// input.
		assertEquals(expected, Command.parse(c.toSql()).toSql());
		return c;
	}

	@Test
	void selectClauses() throws Exception {
		// The NOT over the OR is pushed inward: LIKE becomes NOT LIKE, >= becomes <, and OR
		// becomes AND. LEFT OUTER JOIN renders as LEFT JOIN, the single ? becomes @1 while @x
		// keeps its name, and an ORDER BY item without a direction gets ASC.
		SelectQuery s = roundTrip("select a.Name n, COUNT(*) from [Account#Cache] a left outer join Contact c on a.Id = c.AccountId "
				+ "where not (a.Name like 'A%' or c.Age >= -3) and a.Id in ('1', ?, @x) and c.X is not null "
				+ "group by a.Name having count(a.Id) > 1 order by a.Name desc, n limit 5 offset 10;",
				"SELECT [a].[Name] AS [n], COUNT(*) FROM [Account#Cache] AS [a] LEFT JOIN [Contact] AS [c] ON [a].[Id] = [c].[AccountId] "
				+ "WHERE ((([a].[Name] NOT LIKE 'A%' AND [c].[Age] < -3) AND [a].[Id] IN ('1', @1, @x)) AND [c].[X] IS NOT NULL) GROUP BY [a].[Name] HAVING COUNT([a].[Id]) > 1 ORDER BY [a].[Name] DESC, [n] ASC LIMIT 5 OFFSET 10")
				.getSelect();
		// The table name keeps its # suffix, and aliases maps each table name to its alias.
		assertEquals("Account#Cache", s.tableName);
		assertEquals("c", s.aliases.get("Contact"));
		assertEquals("Contact", s.joins.get(0).tableName);
		assertEquals("COUNT", ((FormulaField) s.columns.get(1)).name);
		assertEquals(ValueSource.Formula, s.columns.get(1).source);
		assertEquals(1, s.having.size());
		// A WHERE over columns evaluates to null when no row is given.
		assertNull(s.where.evaluate(null));
	}

	@Test
	void selectFormsAndConstantConditions() throws Exception {
		roundTrip("SELECT UPPER(Name), LEFT(\"Name\", 3) FROM Scratch#Temp", "SELECT UPPER([Name]), LEFT([Name], 3) FROM [Scratch#Temp]");
		// NOT 2 < 1 renders as 2 >= 1. A condition made only of constants evaluates to TRUE
		// without a row.
		Command c = roundTrip("SELECT * FROM (SELECT Id FROM Account) WHERE 1 = 1 AND NOT 2 < 1",
				"SELECT * FROM (SELECT [Id] FROM [Account]) WHERE (1 = 1 AND 2 >= 1)");
		assertEquals(Boolean.TRUE, c.getSelect().where.evaluate(null));
		assertEquals("Account", c.getSelect().innerQuery.tableName);
		c = roundTrip("SELECT Id FROM A UNION ALL SELECT Id FROM B", "SELECT [Id] FROM [A] UNION ALL SELECT [Id] FROM [B]");
		assertTrue(c.statement instanceof CompoundQuery);
		// For UNION ALL the statement is a CompoundQuery. Typed getters such as getSelect and
		// getInsert return null when the statement is of another kind.
		assertNull(c.getSelect());
		c = roundTrip("GETDELETED FROM Account WHERE SystemModstamp > '2020-01-01'", "GETDELETED FROM [Account] WHERE [SystemModstamp] > '2020-01-01'");
		assertNull(c.getSelect());
		assertEquals("Account", c.getGetDeleted().tableName);
		// isQuery accepts a leading space and lowercase select, and rejects UPDATE.
		assertTrue(Command.isQuery(" select 1 from x") && !Command.isQuery("UPDATE x SET a = 1"));
	}

	@Test
	void modifyingStatements() throws Exception {
		Command c = roundTrip("INSERT INTO Account (Name, Rating) VALUES ('O''Brien', ?)", "INSERT INTO [Account] ([Name], [Rating]) VALUES ('O''Brien', @1)");
		// The doubled quote in 'O''Brien' reads back as a single quote, the literal is typed
		// String, and the ? becomes a parameter value.
		assertEquals("O'Brien", c.getInsert().columns.get(0).value.text);
		assertEquals(DataCategory.String, c.getInsert().columns.get(0).dataType.category);
		assertTrue(c.getInsert().columns.get(1).value.isParameter());
		c = roundTrip("UPSERT INTO Account (ExternalIdColumn, N) VALUES ('e', 2)", "UPSERT INTO [Account] ([ExternalIdColumn], [N]) VALUES ('e', 2)");
		assertNull(c.getInsert());
		// The unquoted 2 is typed as a Number.
		assertEquals(DataCategory.Number, c.getUpsert().columns.get(1).dataType.category);
		c = roundTrip("INSERT INTO T#Temp (Name) SELECT Name FROM Account", "INSERT INTO [T#Temp] ([Name]) SELECT [Name] FROM [Account]");
		assertEquals("Account", c.getInsert().getSourceQuery().tableName);
		c = roundTrip("UPDATE Account SET Name = 'y', Rating = NULL WHERE Id = @id", "UPDATE [Account] SET [Name] = 'y', [Rating] = NULL WHERE [Id] = @id");
		assertEquals(TokenType.Null, c.getUpdate().columns.get(1).value.type);
		// DELETE written without FROM renders with FROM, and the ? on the right of the condition
		// becomes @1.
		c = roundTrip("DELETE Account WHERE Id = ?", "DELETE FROM [Account] WHERE [Id] = @1");
		assertEquals("@1", ((SimpleCondition) c.getDelete().where).right.text);
	}

	@Test
	void proceduresAndTables() throws Exception {
		// EXECUTE renders as EXEC, and named arguments keep their @ names.
		Command c = roundTrip("EXECUTE CreateSchema @TableName = 'Account', @FileName = ?", "EXEC [CreateSchema] @TableName = 'Account', @FileName = @1");
		assertEquals("CreateSchema", c.getExecute().tableName);
		assertEquals("@TableName", c.getExecute().columns.get(0).name);
		c = roundTrip("EXEC P 'a', 2", "EXEC [P] 'a', 2");
		// Positional arguments are named by position, so the second one is @2.
		assertEquals("@2", c.getExecute().columns.get(1).name);
		// Inside the braced CALL form, ? markers stay as they are instead of being numbered.
		c = roundTrip("{CALL GetJob(?, ?)}", "{CALL [GetJob](?, ?)}");
		assertEquals("GetJob", c.getCall().tableName);
		assertEquals(2, c.getCall().columns.size());
		// DECIMAL(10,2) gains a space after the comma when rendered.
		c = roundTrip("CREATE TABLE IF NOT EXISTS T1 (Id VARCHAR(255) NOT NULL, Amount DECIMAL(10,2))",
				"CREATE TABLE IF NOT EXISTS [T1] ([Id] VARCHAR(255) NOT NULL, [Amount] DECIMAL(10, 2))");
		assertTrue(c.getCreateTable().ifNotExists);
		c = Command.parse("DROP TABLE IF EXISTS T1");
		assertTrue(c.getDropTable().ifExists);
		assertEquals("T1", c.getDropTable().tableName);
	}

	@Test
	void cacheAndNoOpStatements() throws Exception {
		Command c = roundTrip("CACHE [Account] WITH TRUNCATE SELECT * FROM [Account] WHERE Name = 'x'",
				"CACHE [Account] WITH TRUNCATE SELECT * FROM [Account] WHERE [Name] = 'x'");
		assertTrue(c.getCacheStatement().truncate && c.getCacheStatement().query instanceof SelectQuery);
		// Without a table name, CACHE takes the table from its query, here Contact.
		c = roundTrip("CACHE WITH DROPEXISTING, SCHEMAONLY SELECT Id FROM Contact", "CACHE [Contact] WITH DROPEXISTING, SCHEMAONLY SELECT [Id] FROM [Contact]");
		assertTrue(c.getCacheStatement().dropExisting && c.getCacheStatement().schemaOnly);
		// CACHE RESET with no LIMIT sets clearAll, while with LIMIT the count is kept in limit.
		assertTrue(roundTrip("CACHE RESET", "CACHE RESET").getCacheReset().clearAll);
		assertEquals(10, roundTrip("CACHE RESET LIMIT 10", "CACHE RESET LIMIT 10").getCacheReset().limit);
		c = roundTrip("MEMORYQUERY Account 'SELECT * FROM Account'", "MEMORYQUERY [Account] 'SELECT * FROM Account'");
		assertEquals("SELECT * FROM Account", c.getCacheQuery().value);
		// A statement of only whitespace and a semicolon parses to a no-op rather than an error.
		assertNotNull(Command.parse(" ; ").getNoOpStatement());
	}

	@Test
	void updategramBecomesStatements() throws Exception {
		Command c = Command.parse("<ROOT xmlns:updg=\"urn:schemas-microsoft-com:xml-updategram\"><updg:sync>"
				+ "<updg:before><Account Id=\"1\"/><Contact Id=\"2\"/></updg:before><updg:after><Account Name=\"n\"/></updg:after>"
				+ "</updg:sync><updg:sync><updg:after><Lead Name=\"x\"/></updg:after></updg:sync></ROOT>");
		// An updategram leaves statement null and keeps its XML text for UpdategramParser.
		assertNull(c.statement);
		SyncBlock[] blocks = new UpdategramParser(c.getUpdategram().getText()).getSyncBlocks();
		assertEquals(2, blocks.length);
		// A before element with a matching after element becomes an UPDATE keyed by the before's
		// attributes. Parameters are numbered SET values first, so the Id in WHERE is p2.
		assertEquals("UPDATE [Account] SET [Name] = @p1 WHERE [Id] = @p2", blocks[0].getCommand(0).getSql());
		assertEquals("1", blocks[0].getCommand(0).parameters.get("p2"));
		// A before element with no after becomes a DELETE, and an after with no before, as in the
		// second block, becomes an INSERT.
		assertEquals("DELETE FROM [Contact] WHERE [Id] = @p1", blocks[0].getCommand(1).getSql());
		assertEquals("INSERT INTO [Lead] ([Name]) VALUES (@p1)", blocks[1].getCommand(0).getSql());
	}

	@Test
	void commandAndQueryBuilderKeys() throws Exception {
		// With false, parseText returns a Command whose statement is null for bad SQL instead of
		// throwing.
		assertNull(Command.parseText("SELECT FROM", false).statement);
		Command c = Command.fromStatement(Command.parse("select Id, Name from Account a join Contact c on a.Id = c.AccountId limit 3").statement);
		// JOIN with no kind renders as INNER JOIN.
		assertEquals("SELECT [Id], [Name] FROM [Account] AS [a] INNER JOIN [Contact] AS [c] ON [a].[Id] = [c].[AccountId] LIMIT 3", c.getText());
		QueryBuilderBase builder = new QueryBuilderBase() {
		};
		DataRequest request = new DataRequest(c, new java.util.ArrayList<>());
		// QueryBuilderBase gives the columns as a comma list, the base table without its alias,
		// isJoin true, the limit, and an empty Offset when none is given.
		assertEquals("Id,Name|Account|true|3|", String.join("|", builder.getValue("SelectColumns", request), builder.getValue("table", request),
				builder.getValue("isJoin", request), builder.getValue("Limit", request), builder.getValue("Offset", request)));
		request = new DataRequest(Command.parse("SELECT MAX(CALENDAR_YEAR(CreatedDate)) FROM Account"), new java.util.ArrayList<>());
		// SoqlQueryBuilder keeps nested functions as written text, followed by one space.
		assertEquals("MAX(CALENDAR_YEAR(CreatedDate)) ", new SoqlQueryBuilder().getValue(SoqlQueryBuilder.FIELDS_KEY, request));
	}

	@Test
	void malformedSqlRaisesParseErrors() {
		// Each case pairs malformed SQL with its exact message. Position 8 counts from one: the
		// opening quote is the eighth character of "SELECT 'abc FROM x".
		String[][] cases = { { "SELECT FROM Account", "Expected a value but found: FROM." },
				{ "SELECT Id Account", "Expected 'FROM' but found: end of statement." },
				{ "SELECT Id FROM Account WHERE Name 'x'", "Expected a comparison operator but found: x." },
				{ "SELECT Id FROM A B C", "Syntax error near [C]." }, { "SELECT Id FROM A LIMIT x", "Expected a number but found: x." },
				{ "FOO bar", "Unexpected token encountered: [FOO]." }, { "SELECT 'abc FROM x", "Unterminated quoted text starting at position 8." },
				{ "SELECT Id FROM A WHERE x = 1 ~", "Unexpected character [~] in the statement." },
				{ "INSERT INTO A (a, b) VALUES (1)", "Expected ',' but found: )." },
				{ "DROP TABLE", "Expected table name but statement ended prematurely." }, { "DROP TABLE a b", "Syntax error near [b]." }, { "{CALL x(1)}", "Expected '?' but found: 1." },
				{ "CACHE WITH BOGUS SELECT Id FROM A", "Unknown cache option: BOGUS." } };
		for (String[] c : cases) {
			RsbException e = assertThrows(RsbException.class, () -> Command.parse(c[0]), c[0]);
			assertEquals(c[1], e.getMessage(), c[0]);
			assertEquals("QueryException", e.getCode(), c[0]);
		}
	}
}
