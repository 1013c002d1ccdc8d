package SylaVik;

/** Writes iCalendar property lines (RFC 5545 3.1): NAME[;params]:value, folded at 75 characters; a line break in the value is written as \n. */
class ICalWriter {
	/** Writes the property; an empty value writes nothing. */
	static void writeProperty(TextBuffer buffer, String name, String value) {
		writePropertyWithParams(buffer, name, value, "");
	}

	/** Writes the property; 0 writes nothing. */
	static void writeIntProperty(TextBuffer buffer, String name, int value) {
		if (value != 0)
			writeProperty(buffer, name, String.valueOf(value));
	}

	static void writePropertyWithParams(TextBuffer buffer, String name, String value, String params) {
		if (value == null || value.length() == 0)
			return;
		String line = name + (params == null || params.length() == 0 ? "" : ";" + params) + ":"
				+ value.replace("\r\n", "\\n").replace("\n", "\\n");
		while (line.length() > 75) {
			buffer.append(line.substring(0, 75) + "\r\n");
			line = " " + line.substring(75);
		}
		buffer.append(line + "\r\n");
	}

	static void appendProperty(ICalBuilder buffer, String name, String value) {
		writeProperty(buffer, name, value);
	}
}
