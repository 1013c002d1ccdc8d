package SylaVik;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes a result row as one feed element (an RSS item): the subclass writes the element's
 * children from the row; the row's other columns make up {@link #content}.
 */
abstract class FeedElementWriter {
	/** "name: value" lines of the row's columns that are no preferred key of the writer. */
	protected StringBuffer content = new StringBuffer();
	private ResultRow row;

	protected abstract String getElementName();

	protected abstract String getNamespacePrefix();

	protected abstract void writeItem(OutputStreamWriter outWriter) throws ConnectorException, IOException;

	protected abstract boolean isPreferredKey(String key);

	/** The writer reads its row from itself. */
	protected FeedElementWriter getReader() {
		return this;
	}

	public ResultRow getRow() {
		return row;
	}

	public void write(ResultRow row, OutputStreamWriter outWriter) throws ConnectorException, IOException {
		this.row = row;
		content.setLength(0);
		for (String name : row.getColumnNames()) {
			String value = row.getValue(name);
			if (!isPreferredKey(name) && value != null && value.length() > 0)
				content.append(name).append(": ").append(value).append("\r\n");
		}
		outWriter.write("<" + getElementName() + ">\r\n");
		writeItem(outWriter);
		outWriter.write("</" + getElementName() + ">\r\n");
		outWriter.flush();
	}

	/** Appends &lt;name&gt;value&lt;/name&gt; with the value escaped. */
	protected void appendElement(StringBuffer output, String name, String value) {
		output.append('<').append(name).append('>');
		output.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		output.append("</").append(name).append(">\r\n");
	}
}
