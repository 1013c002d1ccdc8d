package SylaVik;

/** A lexical token of SQL text: identifiers keep their unquoted name, strings their unescaped value. */
public class SqlToken {
	public static final SqlToken QUESTION_MARK = new SqlToken("?", TokenType.Operator);
	public static final SqlToken NULL = new SqlToken("NULL", TokenType.Null);

	public String text;
	public boolean quoted;
	public TokenType type;

	public SqlToken(String text, TokenType type) {
		this(text, false, type);
	}

	public SqlToken(String text, boolean quoted, TokenType type) {
		this.text = text;
		this.quoted = quoted;
		this.type = type;
	}

	/** A named parameter (@name) or a numbered one (@1, from '?'). */
	public boolean isParameter() {
		return type == TokenType.Identifier && text != null && text.startsWith("@");
	}

	public boolean isEndOfStatement() {
		return type == TokenType.End || (type == TokenType.Operator && ";".equals(text));
	}

	public boolean isEnd() {
		return isEndOfStatement();
	}

	/** Nothing unexpected: the statement has ended. */
	public boolean isValid() {
		return isEndOfStatement();
	}

	/** Case-insensitive match with a keyword or symbol; quoted names and strings never match one. */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SqlToken) {
			SqlToken t = (SqlToken) o;
			return type == t.type && text.equalsIgnoreCase(t.text);
		}
		return o instanceof String && !quoted && type != TokenType.Str && text.equalsIgnoreCase((String) o);
	}

	@Override
	public int hashCode() {
		return text.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
