package SylaVik;

/** An item of a column list: a selected column, constant or formula, an inserted/updated value, or a parameter. */
public class SelectColumn {
	public String name;
	public String alias = "";
	public SqlToken value;
	public ValueSource source = ValueSource.Column;
	/** Type of the value (its literal's token type); CREATE TABLE keeps the declared name in typeName. */
	public TokenType dataType;
	public String typeName;

	public SelectColumn(String name) {
		this(name, "", new SqlToken(name, TokenType.Identifier));
	}

	public SelectColumn(String name, String alias, SqlToken value) {
		this.name = name;
		this.alias = alias;
		this.value = value;
		this.dataType = value == null ? null : value.type;
	}

	/** The name the column has in a result. */
	public String getLabel() {
		return alias != null && alias.length() > 0 ? alias : name;
	}

	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		sb.append(SqlParser.formatToken(value, dialect));
	}

	public void appendItem(StringBuilder sb, SqlDialect dialect) {
		appendSql(sb, dialect);
		if (alias != null && alias.length() > 0) sb.append(" AS ").append(dialect.quoteIdentifier(alias));
	}
}
