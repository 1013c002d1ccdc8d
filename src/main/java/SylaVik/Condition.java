package SylaVik;

/** A search condition (WHERE, HAVING, ON): a comparison (SimpleCondition) or two joined by AND/OR (CompoundCondition). */
public abstract class Condition {
	/** The condition's value when it holds no column (e.g. 1 = 1), else null. */
	public abstract Object evaluate(Object context);

	public abstract void appendSql(StringBuilder sb, SqlDialect dialect);

	public abstract Condition copy();

	/** The opposite condition (NOT is pushed down into the comparisons). */
	public abstract Condition negate();
}
