package SylaVik;

/** Reads property values out of an {@link XmlNodeReader} by path; a missing property reads as "". */
class XmlHelper {
	public XmlHelper() {
	}

	public String getValue(XmlNodeReader reader, String root, String sub) {
		return readValue(reader, root + sub);
	}

	public String readValue(XmlNodeReader reader, String path) {
		if (!reader.hasNode(path))
			return "";
		reader.moveTo(path);
		return reader.getValue();
	}

	public int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
