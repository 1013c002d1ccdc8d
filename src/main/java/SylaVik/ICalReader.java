package SylaVik;

/** {@link XmlNodeReader} under the name VTimeZone uses. */
class ICalReader extends XmlNodeReader {
	public ICalReader(String ical) {
		super(ical);
	}
}
