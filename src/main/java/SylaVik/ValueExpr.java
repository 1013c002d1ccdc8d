package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** A comparison: column (or function) operator value; IN and BETWEEN keep their values in a list. */
public class ValueExpr extends ParseNode {
	public SqlToken column;
	public FunctionColumn function;
	public String operator;
	public SqlToken value;
	public List<SqlToken> values = new ArrayList<>();

	@Override
	public Object evaluate(Object context) {
		if (function != null || !isLiteral(column) || (value != null && !isLiteral(value)) || !values.isEmpty()) return null;
		if (operator.startsWith("IS")) return negate((column.type == TokenType.Null) == operator.equals("IS"));
		if (column.type == TokenType.Null || value.type == TokenType.Null) return negate(false);
		int c;
		try {
			c = Double.compare(Double.parseDouble(column.text), Double.parseDouble(value.text));
		} catch (NumberFormatException e) {
			c = column.text.compareTo(value.text);
		}
		switch (operator) {
		case "=": return negate(c == 0);
		case "!=": case "<>": return negate(c != 0);
		case "<": return negate(c < 0);
		case ">": return negate(c > 0);
		case "<=": return negate(c <= 0);
		case ">=": return negate(c >= 0);
		default: return null;
		}
	}

	private static boolean isLiteral(SqlToken t) {
		return t.type != TokenType.Identifier;
	}

	@Override
	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		if (negated) sb.append("NOT ");
		if (function != null) function.appendSql(sb, dialect);
		else sb.append(SqlParser.formatToken(column, dialect));
		sb.append(' ').append(operator).append(' ');
		if (operator.endsWith("BETWEEN")) {
			sb.append(SqlParser.formatToken(values.get(0), dialect)).append(" AND ").append(SqlParser.formatToken(values.get(1), dialect));
		} else if (operator.endsWith("IN")) {
			sb.append('(');
			for (int i = 0; i < values.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(SqlParser.formatToken(values.get(i), dialect));
			}
			sb.append(')');
		} else {
			sb.append(SqlParser.formatToken(value, dialect));
		}
	}
}
