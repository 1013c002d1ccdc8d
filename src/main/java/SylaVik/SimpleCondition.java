/*
 * A single comparison in a parsed WHERE clause: it can be written back as SQL, copied, negated
 * through a table of operator pairs, and evaluated when both sides are literals.
 */
package SylaVik;

import java.util.Arrays;
import java.util.List;

/** A comparison: left (a column, or the function's name) operator right (a value, a column, or a ValueList for IN). */
public class SimpleCondition extends Condition {
	/**
	 * Operators in pairs, each at an even index followed by its opposite; = appears twice so that
	 * <> maps to =.
	 */
	static final List<String> OPPOSITES = Arrays.asList("=", "!=", "<>", "=", "<", ">=", ">", "<=", "LIKE", "NOT LIKE", "IN", "NOT IN",
			"IS", "IS NOT");

	public SqlToken left;
	public FormulaField function;
	public String operator;
	public SqlToken right;

	public SimpleCondition(SqlToken left, String operator, SqlToken right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	@Override
	public Object evaluate(Object context) {
		// Null means the result can't be known here: functions, columns and IN lists need row
		// data.
		if (function != null || left.type == TokenType.Identifier || right.type == TokenType.Identifier || right instanceof ValueList) return null;
		if (operator.startsWith("IS")) return (left.type == TokenType.Null) == operator.equals("IS");
		if (left.type == TokenType.Null || right.type == TokenType.Null) return false;
		int c;
		try {
			// Two numeric sides compare by value (10 > 9); otherwise both compare as text by char
			// code, so "abc" > "ab".
			c = Double.compare(Double.parseDouble(left.text), Double.parseDouble(right.text));
		} catch (NumberFormatException e) {
			c = left.text.compareTo(right.text);
		}
		switch (operator) {
		case "=": return c == 0;
		case "!=": case "<>": return c != 0;
		case "<": return c < 0;
		case ">": return c > 0;
		case "<=": return c <= 0;
		case ">=": return c >= 0;
		default: return null;
		}
	}

	@Override
	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		if (function != null) function.appendSql(sb, dialect);
		else sb.append(SqlParser.formatToken(left, dialect));
		sb.append(' ').append(operator).append(' ').append(SqlParser.formatToken(right, dialect));
	}

	@Override
	public Condition copy() {
		SimpleCondition c = new SimpleCondition(left, operator, right);
		c.function = function;
		return c;
	}

	@Override
	public Condition negate() {
		SimpleCondition c = (SimpleCondition) copy();
		// Example: < at index 4 is even, so it becomes >= at 5; <> at 2 is even too and becomes =
		// at 3.
		int i = OPPOSITES.indexOf(operator);
		c.operator = OPPOSITES.get(i % 2 == 0 ? i + 1 : i - 1);
		return c;
	}
}
