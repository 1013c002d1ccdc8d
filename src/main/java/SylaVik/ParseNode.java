package SylaVik;

/** A node of a search condition (WHERE, HAVING, ON). */
public abstract class ParseNode {
	/** Set by NOT. */
	public boolean negated;

	/** The condition's value when it holds no column (e.g. 1 = 1), else null. */
	public abstract Object evaluate(Object context);

	public abstract void appendSql(StringBuilder sb, SqlDialect dialect);

	protected Object negate(Object value) {
		return negated && value instanceof Boolean ? !(Boolean) value : value;
	}
}
