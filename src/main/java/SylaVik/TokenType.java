package SylaVik;

/** Kind of a lexical token of the SQL parser; also the data type of a literal value. */
public enum TokenType {
	Identifier(DataCategory.String), Str(DataCategory.String), Number(DataCategory.Number), Bool(DataCategory.Bool),
	Null(DataCategory.Null), Operator(DataCategory.String), End(DataCategory.Null);

	public final DataCategory category;

	TokenType(DataCategory category) {
		this.category = category;
	}
}
