/*
 * Holds the value list of an IN clause as SQL tokens, rendering it either through the
 * dialect-aware formatter or, in toString, as a plain literal.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** The value list of IN (...); toString gives the list literal. */
public class ValueList extends SqlToken {
	private final List<SqlToken> values = new ArrayList<>();

	/**
	 * Copies the references into a list of its own, so later changes to the caller's list do not
	 * reach this one.
	 */
	public ValueList(List<SqlToken> values) {
		super("", TokenType.Operator);
		this.values.addAll(values);
	}

	/** A copy whose values can be changed without changing the original. */
	public ValueList(ValueList other) {
		super("", TokenType.Operator);
		for (SqlToken t : other.values) {
			values.add(new SqlToken(t.text, t.quoted, t.type));
		}
	}

	public int size() {
		return values.size();
	}

	public SqlToken get(int index) {
		return values.get(index);
	}

	/**
	 * Removes only the first element equal to value under SqlToken's equals.
	 */
	public void remove(SqlToken value) {
		values.remove(value);
	}

	public String toSql(SqlDialect dialect) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(SqlParser.formatToken(values.get(i), dialect));
		}
		return sb.append(')').toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			SqlToken t = values.get(i);
			// Only Str tokens get quotes; tokens 1 and a (Str) print as (1,'a'), without the space
			// toSql puts after each comma.
			sb.append(i > 0 ? "," : "").append(t.type == TokenType.Str ? "'" + t.text + "'" : t.text);
		}
		return sb.append(')').toString();
	}
}
