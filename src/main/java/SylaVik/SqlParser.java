/*
 * Tokenizes the whole SQL text once into a list that ends with an End token; a recursive-descent
 * parser then walks that list with the cursor pos. peek looks ahead without consuming, and
 * nextToken consumes but never moves past End, so reading beyond the text keeps returning End. The
 * statement classes call back into parseValue, parseExpression, parseCondition and parseTable
 * while they build themselves. parameterIndex numbers '?' parameters across the whole parse.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Splits SQL text into tokens and parses the statements, conditions and columns of the SQL model. */
public class SqlParser {
	/**
	 * An unquoted identifier in this list cannot be an alias or a table name, and it is a value
	 * only when '(' follows it.
	 */
	static final List<String> KEYWORDS = Arrays.asList("FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET",
			"JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "UNION", "SET", "VALUES", "SELECT", "AS",
			"WITH", "AND", "OR", "NOT");
	static final List<String> COMPARISONS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=");

	private final List<SqlToken> tokens = new ArrayList<>();
	/**
	 * -1 means nothing has been consumed yet, so peek returns the first token.
	 */
	private int pos = -1;
	/** Number given to the next '?' parameter (@1, @2, ...). */
	public int parameterIndex = 1;

	public SqlParser(String sql) throws Exception {
		tokenize(sql);
	}

	private void tokenize(String s) throws Exception {
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (s.startsWith("--", i)) {
				// A line comment runs up to its newline or to the end of the text; the newline
				// itself is then skipped as whitespace.
				i = s.indexOf('\n', i) < 0 ? n : s.indexOf('\n', i);
			} else if (s.startsWith("/*", i)) {
				int e = s.indexOf("*/", i + 2);
				if (e < 0) throw error("Unterminated comment.");
				i = e + 2;
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				i = readQuoted(s, i, '\'', sb);
				tokens.add(new SqlToken(sb.toString(), true, TokenType.Str));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				// Digits and dots are read without a limit on dots, so "1.2.3" becomes one Number
				// token; "e" and an optional sign then extend it, so "1e-3" is one token.
				int b = i;
				while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					i++;
					if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
					while (i < n && Character.isDigit(s.charAt(i))) i++;
				}
				tokens.add(new SqlToken(s.substring(b, i), TokenType.Number));
			} else if (isNameStart(c) || c == '[' || c == '"' || c == '`') {
				i = readName(s, i);
			} else {
				// A two-character operator wins over its first character, so "<=" gives one token
				// and i moves by 2. Only the first character is checked against the allowed
				// symbols.
				String op = String.valueOf(c);
				for (String two : new String[] { "<=", ">=", "<>", "!=", "||" }) {
					if (s.startsWith(two, i)) op = two;
				}
				if ("+-*/%=<>(),;{}?!|".indexOf(c) < 0) {
					throw error(ErrorFactory.format("Unexpected character [{0}] in the statement.", String.valueOf(c)));
				}
				i += op.length();
				tokens.add(new SqlToken(op, TokenType.Operator));
			}
		}
		// The End token lets peek and nextToken stop at the end of the text instead of leaving the
		// list.
		tokens.add(new SqlToken("", TokenType.End));
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	/** Reads a name, joining dotted parts ([a].[b], a.b, a.*) into one identifier. */
	private int readName(String s, int i) throws Exception {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		while (true) {
			// Each part is a quoted name, '*' or a bare name, and a dot followed by a quote, '*'
			// or a name start joins the next part. For example, "[dbo].[t]" gives the text "dbo.t"
			// and "a.*" gives "a.*".
			char c = s.charAt(i);
			if (c == '[') {
				i = readQuoted(s, i, ']', sb);
				quoted = true;
			} else if (c == '"' || c == '`') {
				i = readQuoted(s, i, c, sb);
				quoted = true;
			} else if (c == '*') {
				sb.append('*');
				i++;
			} else {
				int b = i;
				while (i < s.length() && (isNameStart(s.charAt(i)) || Character.isDigit(s.charAt(i)))) i++;
				sb.append(s, b, i);
			}
			if (i + 1 < s.length() && s.charAt(i) == '.' && ("[\"`*".indexOf(s.charAt(i + 1)) >= 0 || isNameStart(s.charAt(i + 1)))) {
				sb.append('.');
				i++;
			} else {
				break;
			}
		}
		String text = sb.toString();
		TokenType type = TokenType.Identifier;
		// TRUE, FALSE and NULL become literals only when unquoted; "[NULL]" stays an identifier.
		if (!quoted && (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE"))) type = TokenType.Bool;
		if (!quoted && text.equalsIgnoreCase("NULL")) type = TokenType.Null;
		tokens.add(new SqlToken(text, quoted, type));
		return i;
	}

	/** Reads text up to the closing quote; a doubled closing quote stands for itself. */
	private int readQuoted(String s, int i, char close, StringBuilder sb) throws Exception {
		// i++ steps past the opening quote. For example, 'It''s' gives It's, and the method
		// returns the index just after the closing quote.
		i++;
		while (true) {
			int e = s.indexOf(close, i);
			if (e < 0) throw error(ErrorFactory.format("Unterminated quoted text starting at position {0}.", i));
			sb.append(s, i, e);
			if (e + 1 < s.length() && s.charAt(e + 1) == close) {
				sb.append(close);
				i = e + 2;
			} else {
				return e + 1;
			}
		}
	}

	public SqlToken nextToken() {
		// The cursor never moves past the last token, the End token.
		if (pos < tokens.size() - 1) pos++;
		return tokens.get(pos);
	}

	public SqlToken next() {
		return nextToken();
	}

	public SqlToken peek() {
		return tokens.get(Math.min(pos + 1, tokens.size() - 1));
	}

	public SqlToken currentToken() {
		return tokens.get(Math.max(pos, 0));
	}

	/** True when only an optional ';' is left. */
	public boolean atEnd() {
		return peek().isEndOfStatement();
	}

	public String nextString() throws Exception {
		SqlToken t = nextToken();
		if (t.type != TokenType.Str) throw error(ErrorFactory.format("Expected a string but found: {0}.", t.text));
		return t.text;
	}

	public void expect(String text) throws Exception {
		SqlToken t = nextToken();
		if (!t.equals(text)) throw error(ErrorFactory.format("Expected '{0}' but found: {1}.", text, t.isEnd() ? "end of statement" : t.text));
	}

	/** Consumes the next token if it is the given keyword or symbol. */
	public boolean accept(String text) {
		if (!peek().equals(text)) return false;
		nextToken();
		return true;
	}

	public Exception error(String message) {
		return new QueryException("QueryException", message);
	}

	/**
	 * A string literal has its single quotes doubled again, the reverse of readQuoted. Identifiers
	 * go through the dialect's quoting, and numbers, booleans and operators keep their text.
	 */
	public static String formatToken(SqlToken token, SqlDialect dialect) {
		if (token instanceof ValueList) return ((ValueList) token).toSql(dialect);
		switch (token.type) {
		case Identifier:
			return dialect.quoteIdentifier(token.text);
		case Str:
			return "'" + token.text.replace("'", "''") + "'";
		case Null:
			return "NULL";
		default:
			return token.text;
		}
	}

	/** Parses one statement, chosen by its first keyword. */
	public SqlStatement parseStatement() throws Exception {
		SqlToken t = peek();
		// SELECT is not consumed here because the SelectQuery constructor expects it; every other
		// first word is consumed before its statement is built.
		if (t.equals("SELECT")) {
			SelectQuery select = new SelectQuery(this);
			if (!peek().equals("UNION")) {
				select.finishParse(this);
				return select;
			}
			// With UNION next, finishParse is left to CompoundQuery, which receives the first
			// select.
			return new CompoundQuery(this, select);
		}
		nextToken();
		if (t.equals("INSERT") || t.equals("UPSERT")) return new InsertStatement(this, t.equals("UPSERT"));
		if (t.equals("UPDATE")) return new UpdateStatement(this);
		if (t.equals("DELETE")) return new DeleteStatement(this);
		if (t.equals("GETDELETED")) return new SelectQuery(this, true);
		if (t.equals("EXEC") || t.equals("EXECUTE")) return new ExecStatement(this);
		if (t.equals("CALL")) return finish(new StoredProcedureCall(this));
		if (t.equals("CREATE")) return new CreateTableStatement(this);
		if (t.equals("DROP")) return finish(new DropTableStatement(this));
		if (t.equals("CACHE")) return peek().equals("RESET") ? new CacheResetStatement(this) : new CacheStatement(this);
		if (t.equals("MEMORYQUERY")) return new MemoryQuery(this);
		// An unrecognised first word, already consumed, gives a NoOpStatement.
		return new NoOpStatement(this);
	}

	private SqlStatement finish(SqlStatement statement) throws Exception {
		statement.finishParse(this);
		return statement;
	}

	/** A literal, a column name or a parameter; '?' becomes the numbered parameter @n. */
	public SqlToken parseValue() throws Exception {
		SqlToken t = nextToken();
		// Each '?' takes the next number, so the first becomes @1 and the second @2.
		if (t.equals(SqlToken.QUESTION_MARK)) return new SqlToken("@" + parameterIndex++, TokenType.Identifier);
		// A '-' just before a number becomes part of a negative literal, so "- 5" gives "-5".
		if (t.equals("-") && peek().type == TokenType.Number) return new SqlToken("-" + nextToken().text, TokenType.Number);
		// An unquoted keyword is refused as a value unless '(' follows, so a call such as
		// LEFT(...) still parses.
		if (t.type == TokenType.Operator || t.type == TokenType.End || (t.type == TokenType.Identifier && !t.quoted && KEYWORDS.contains(t.text.toUpperCase()) && !peek().equals("("))) {
			throw error(ErrorFactory.format("Expected a value but found: {0}.", t.isEnd() ? "end of statement" : t.text));
		}
		return t;
	}

	/** A select item: '*', a value or a function call (formula), with an optional alias. */
	public SelectColumn parseColumn() throws Exception {
		SelectColumn col = parseExpression();
		// An alias is either written after AS or is a following identifier that is not a keyword;
		// for example, "SELECT a b" aliases a as b.
		if (accept("AS") || (peek().type == TokenType.Identifier && !KEYWORDS.contains(peek().text.toUpperCase()))) {
			col.alias = parseValue().text;
		}
		return col;
	}

	public SelectColumn parseExpression() throws Exception {
		if (peek().equals("*")) {
			nextToken();
			return new SelectColumn("*");
		}
		SqlToken t = parseValue();
		// An unquoted name followed by '(' is a function call. Its arguments are nested
		// expressions separated by commas, and "f()" with no arguments is accepted.
		if (t.type == TokenType.Identifier && !t.quoted && peek().equals("(")) {
			nextToken();
			FormulaField f = new FormulaField(t.text);
			while (!accept(")")) {
				if (!f.parameters.isEmpty()) expect(",");
				f.parameters.add(parseExpression());
			}
			// a date function's date part (DATENAME(month, d)) is a name, not a column
			if (f.name.toUpperCase().matches("DATE(NAME|PART|ADD2?|DIFF2?)") && !f.parameters.isEmpty() && !f.parameters.get(0).value.quoted
					&& DateNameFunction.datePartCodes.containsKey(f.parameters.get(0).name.toLowerCase())) f.parameters.get(0).source = ValueSource.Constant;
			return f;
		}
		SelectColumn col = new SelectColumn(t.text, "", t);
		// Identifiers that are not parameters read a column; literals and parameters are
		// constants.
		col.source = t.type == TokenType.Identifier && !t.isParameter() ? ValueSource.Column : ValueSource.Constant;
		return col;
	}

	/** A search condition with OR, AND, NOT and parentheses. */
	public Condition parseCondition() throws Exception {
		// OR binds loosest, then AND, then NOT, each grouping to the left, so "a=1 OR b=2 AND c=3"
		// gives Or(a=1, And(b=2, c=3)).
		Condition left = parseAnd();
		while (accept("OR")) left = new CompoundCondition(LogicalOperator.Or, left, parseAnd());
		return left;
	}

	private Condition parseAnd() throws Exception {
		Condition left = parseNot();
		while (accept("AND")) left = new CompoundCondition(LogicalOperator.And, left, parseNot());
		return left;
	}

	private Condition parseNot() throws Exception {
		if (accept("NOT")) return parseNot().negate();
		// A '(' at the start of a condition is always taken as a grouped condition.
		if (accept("(")) {
			Condition node = parseCondition();
			expect(")");
			return node;
		}
		return parseComparison();
	}

	private Condition parseComparison() throws Exception {
		SelectColumn left = parseExpression();
		SimpleCondition e = new SimpleCondition(left.value, null, null);
		if (left instanceof FormulaField) e.function = (FormulaField) left;
		// A NOT before the operator is allowed only with IN and LIKE; for example, "x not like y"
		// gives the operator "NOT LIKE", and NOT before a comparison symbol is refused.
		boolean not = accept("NOT");
		SqlToken op = nextToken();
		if (op.equals("IS")) {
			e.operator = accept("NOT") ? "IS NOT" : "IS";
			expect("NULL");
			e.right = SqlToken.NULL;
			return e;
		}
		if (op.equals("IN")) {
			expect("(");
			List<SqlToken> values = new ArrayList<>();
			do {
				values.add(parseValue());
			} while (accept(","));
			expect(")");
			// The IN list needs at least one value, and each entry is a single value, not an
			// expression.
			e.right = new ValueList(values);
		} else if (op.equals("LIKE") || (!not && op.type == TokenType.Operator && COMPARISONS.contains(op.text))) {
			e.right = parseValue();
		} else {
			throw error(ErrorFactory.format("Expected a comparison operator but found: {0}.", op.isEnd() ? "end of statement" : op.text));
		}
		e.operator = (not ? "NOT " : "") + op.text.toUpperCase();
		return e;
	}

	/** A table name with an optional alias, recorded in the statement's aliases. */
	public String parseTable(SqlStatement statement) throws Exception {
		SqlToken t = nextToken();
		if (t.type != TokenType.Identifier || (!t.quoted && KEYWORDS.contains(t.text.toUpperCase()))) {
			throw error(ErrorFactory.format("Expected table name but found: {0}.", t.isEnd() ? "end of statement" : t.text));
		}
		// Only the first table parsed sets tableToken; later join tables do not replace it.
		if (statement.tableToken == null) statement.tableToken = t;
		if (accept("AS") || (peek().type == TokenType.Identifier && !KEYWORDS.contains(peek().text.toUpperCase()))) {
			statement.aliases.put(t.text, nextToken().text);
		}
		return t.text;
	}
}
