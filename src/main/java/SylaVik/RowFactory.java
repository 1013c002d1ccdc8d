package SylaVik;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Makes the rows of metadata and query results. */
public class RowFactory {
	public static ResultRow createRow() {
		return new JsonRecord();
	}

	public static List<ResultRow> toList(Vector rows) {
		List<ResultRow> list = new ArrayList<ResultRow>();
		for (Object row : rows) {
			list.add((ResultRow) row);
		}
		return list;
	}
}
