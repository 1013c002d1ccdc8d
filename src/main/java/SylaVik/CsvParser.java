package SylaVik;

import java.util.Vector;

/** Comma-separated text as rows of cells (quotes and doubled quotes as RFC 4180); the first row may be the header. */
public class CsvParser {
	public static final String LINE_SEPARATOR = "\r\n";

	private final Vector rows = new Vector();
	private final boolean hasHeader;
	private Vector columns = new Vector();

	public CsvParser(String text, String separator, boolean hasHeader) {
		this.hasHeader = hasHeader;
		char sep = separator.charAt(0);
		Vector row = new Vector();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') cell.append(text.charAt(++i));
				else if (c == '"') quoted = false;
				else cell.append(c);
			} else if (c == '"') quoted = true;
			else if (c == sep) {
				row.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n') {
				if (row.size() > 0 || cell.length() > 0) {
					row.add(cell.toString());
					rows.add(row);
				}
				row = new Vector();
				cell.setLength(0);
			} else if (c != '\r') cell.append(c);
		}
	}

	/** The columns to keep, by header name (empty: all). */
	public void setColumnList(Vector columns) {
		this.columns = columns == null ? new Vector() : columns;
	}

	/** The rows from start, count of them (-1: all), the header row included; cells of the column list only. */
	public Vector getRows(int start, int count) {
		Vector out = new Vector();
		Vector headers = getHeaders();
		for (int i = start; i < rows.size() && (count < 0 || out.size() < count); i++) {
			Vector row = (Vector) rows.get(i);
			if (columns.isEmpty()) out.add(row);
			else {
				Vector kept = new Vector();
				for (int j = 0; j < row.size(); j++)
					if (headers == null || columns.contains(headers.get(j))) kept.add(row.get(j));
				out.add(kept);
			}
		}
		return out;
	}

	public Vector getHeaders() {
		return hasHeader && rows.size() > 0 ? (Vector) rows.get(0) : null;
	}

	public int getFirstDataRow() {
		return hasHeader ? 1 : 0;
	}
}
