package SylaVik;

/** Two conditions joined by AND or OR. */
public class BinaryNode extends ParseNode {
	public ParseNode left;
	public ParseNode right;
	public String operator;

	public BinaryNode(ParseNode left, String operator, ParseNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Object evaluate(Object context) {
		Object l = left.evaluate(context), r = right.evaluate(context);
		boolean and = operator.equals("AND");
		if (l instanceof Boolean && (Boolean) l != and) return negate(l);
		if (r instanceof Boolean && (Boolean) r != and) return negate(r);
		return l instanceof Boolean && r instanceof Boolean ? negate(and) : null;
	}

	@Override
	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		sb.append(negated ? "NOT (" : "(");
		left.appendSql(sb, dialect);
		sb.append(' ').append(operator).append(' ');
		right.appendSql(sb, dialect);
		sb.append(')');
	}
}
