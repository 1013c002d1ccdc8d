package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** A function call in a column list or a condition (a formula or an aggregate); name is the function's name. */
public class FormulaField extends SelectColumn {
	public List<SelectColumn> parameters = new ArrayList<>();

	public FormulaField(String name) {
		super(name, "", new SqlToken(name, TokenType.Identifier));
		source = ValueSource.Formula;
	}

	public List<SelectColumn> getArguments() {
		return parameters;
	}

	@Override
	public void appendSql(StringBuilder sb, SqlDialect dialect) {
		sb.append(name.toUpperCase()).append('(');
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) sb.append(", ");
			parameters.get(i).appendSql(sb, dialect);
		}
		sb.append(')');
	}
}
