package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** A result set of fixed columns over given rows (metadata results, update results). */
public class GeneralDescription extends ResultSetBase {

	public GeneralDescription(List<ResultRow> rows, ColumnDescriptor[] columns, DescriptionOptions owner) {
		this.rows = rows;
		this.columns = columns;
		this.owner = owner;
	}

	/** values holds the rows one after another, columns.length values each. */
	public GeneralDescription(String[] values, ColumnDescriptor[] columns, DescriptionOptions owner) {
		List<ResultRow> list = new ArrayList<ResultRow>();
		for (int i = 0; columns.length > 0 && i + columns.length <= values.length; i += columns.length) {
			JsonRecord row = new JsonRecord();
			for (int j = 0; j < columns.length; j++) {
				row.setValue(columns[j].name, values[i + j]);
			}
			list.add(row);
		}
		this.rows = list;
		this.columns = columns;
		this.owner = owner;
	}
}
