package SylaVik;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Makes rows: a new empty row (names without regard to case), and rows of a result Vector as a list. */
public class RowFactory {
	public static ResultRow createRow() {
		return new JsonRecord();
	}

	public static List<ResultRow> toList(Vector rows) {
		List<ResultRow> list = new ArrayList<ResultRow>();
		for (Object row : rows) list.add((ResultRow) row);
		return list;
	}
}
