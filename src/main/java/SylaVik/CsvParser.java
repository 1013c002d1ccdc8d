package SylaVik;

import java.util.Vector;

/** A CSV text as rows of values (quoted values may hold separators, quotes as "" and line breaks). */
public class CsvParser {
	public static final String LINE_SEPARATOR = "\r\n";

	private final Vector<Vector<String>> rows = new Vector<Vector<String>>();
	private final boolean hasHeader;
	private Vector columns;

	public CsvParser(String text, String sep, boolean hasHeader) {
		this.hasHeader = hasHeader;
		Vector<String> row = new Vector<String>();
		StringBuilder v = new StringBuilder();
		boolean quoted = false;
		char s = sep.charAt(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"') v.append(c);
				else if (i + 1 < text.length() && text.charAt(i + 1) == '"') v.append(text.charAt(++i));
				else quoted = false;
			} else if (c == '"') quoted = true;
			else if (c == s) {
				row.add(v.toString());
				v.setLength(0);
			} else if (c == '\r' || c == '\n') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
				row.add(v.toString());
				v.setLength(0);
				rows.add(row);
				row = new Vector<String>();
			} else v.append(c);
		}
		if (v.length() > 0 || !row.isEmpty()) {
			row.add(v.toString());
			rows.add(row);
		}
	}

	/** Fills the list given with the column names (the header's values), as getHeaders returns it. */
	public void setColumnList(Vector list) {
		columns = list;
		columns.clear();
		if (hasHeader && !rows.isEmpty()) columns.addAll(rows.get(0));
	}

	public Vector getHeaders() {
		if (columns == null) setColumnList(new Vector());
		return columns;
	}

	/** The rows from start, count of them (-1 all), the header row included. */
	public Vector getRows(int start, int count) {
		int end = count < 0 ? rows.size() : Math.min(rows.size(), start + count);
		return new Vector(rows.subList(Math.min(start, end), end));
	}

	public int getFirstDataRow() {
		return hasHeader ? 1 : 0;
	}
}
