/*
 * An AND or OR node of the condition tree.
 */
package SylaVik;

/** Two conditions joined by AND or OR. */
public class CompoundCondition extends Condition {
	public Condition left;
	public Condition right;
	public LogicalOperator operator;

	public CompoundCondition(LogicalOperator operator, Condition left, Condition right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	public Object evaluate(Object context) {
		// Both sides are always evaluated; a Boolean that decides the result (false for AND, true
		// for OR) is returned, and null means unknown. Example: AND with l null and r false gives
		// false; AND with l true and r null gives null.
		Object l = left.evaluate(context), r = right.evaluate(context);
		boolean and = operator == LogicalOperator.And;
		if (l instanceof Boolean && (Boolean) l != and) return l;
		if (r instanceof Boolean && (Boolean) r != and) return r;
		return l instanceof Boolean && r instanceof Boolean ? and : null;
	}

	@Override
	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		sb.append('(');
		left.appendSql(sb, dialect);
		sb.append(' ').append(operator.name().toUpperCase()).append(' ');
		right.appendSql(sb, dialect);
		sb.append(')');
	}

	@Override
	public Condition copy() {
		return new CompoundCondition(operator, left.copy(), right.copy());
	}

	@Override
	public Condition negate() {
		// By De Morgan, NOT(a AND b) becomes NOT a OR NOT b: the operator swaps and both sides are
		// negated.
		return new CompoundCondition(operator == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And, left.negate(), right.negate());
	}
}
