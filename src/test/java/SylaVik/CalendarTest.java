/*
 * Writes an alarm and a time zone as iCalendar text and reads them back, checking the
 * CRLF-terminated lines that matter and field-by-field equality through sameAs and areEqual,
 * including against clones. Also checks that an alarm with an empty trigger cannot be written.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CalendarTest {
	@Test
	void alarmWrittenAndReadBack() throws Exception {
		CalendarAlarm alarm = new CalendarAlarm("-PT15M", 3);
		alarm.setSummary("Meeting");
		// The embedded newline must survive the write and read, since sameAs compares the result
		// with the original.
		alarm.setDescription("Room 4\nFloor 2");
		alarm.setAttendee("mailto:a@example.com");
		alarm.setAttachment("http://example.com/agenda.pdf");
		alarm.setFormatType("application/pdf");
		String text = alarm.toIcalString();
		assertTrue(text.startsWith("BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nACTION:EMAIL\r\n"), text);
		assertTrue(text.contains("ATTACH;FMTTYPE=application/pdf:http://example.com/agenda.pdf\r\n"), text);

		CalendarAlarm read = new CalendarAlarm();
		// The alarm is wrapped in a VEVENT because load is given the path /VEVENT/VALARM to find
		// it.
		read.load(new XmlNodeReader("BEGIN:VEVENT\r\n" + text + "END:VEVENT\r\n"), "/VEVENT/VALARM");
		assertTrue(CalendarAlarm.sameAs(alarm, read));
		assertTrue(CalendarAlarm.sameAs(alarm, alarm.clone()));
	}

	@Test
	void alarmNeedsTrigger() {
		// An empty trigger fails only when the text is written, not at construction, with error
		// code 702.
		TelnetException e = assertThrows(TelnetException.class, () -> new CalendarAlarm("", 2).toIcalString());
		assertEquals(702, e.getErrorCode());
	}

	@Test
	void timeZoneWrittenAndReadBack() throws Exception {
		VTimeZone tz = new VTimeZone();
		tz.setTzId("Europe/Berlin");
		tz.setUrl("http://tz.example.com/Europe/Berlin");
		tz.setStandardDtStart("19701025T030000");
		tz.setStandardRrule("FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU");
		tz.setStandardOffsetFrom("+0200");
		tz.setStandardOffsetTo("+0100");
		tz.setStandardTzName("CET");
		tz.setDaylightDtStart("19700329T020000");
		tz.setDaylightOffsetFrom("+0100");
		tz.setDaylightOffsetTo("+0200");
		String text = tz.toIcalString();
		// STANDARD is written before DAYLIGHT, and the daylight part begins with its own DTSTART.
		assertTrue(text.contains("END:STANDARD\r\nBEGIN:DAYLIGHT\r\nDTSTART:19700329T020000\r\n"), text);

		VTimeZone read = new VTimeZone();
		read.readFrom(new ICalReader("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n" + text + "END:VCALENDAR\r\n"));
		// expected starts from a clone of tz and is read from the same text without the VERSION
		// line, so the two reads differ only in that line and their starting object.
		VTimeZone expected = VTimeZone.copyOf(tz.clone());
		expected.readFrom(new ICalReader("BEGIN:VCALENDAR\r\n" + text + "END:VCALENDAR\r\n"));
		assertTrue(VTimeZone.areEqual(expected, read));
		assertEquals("http://tz.example.com/Europe/Berlin", read.getUrl());
		assertEquals("FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU", read.getStandardRrule());
		// No daylight rule was set, so it reads back as an empty string.
		assertEquals("", read.getDaylightRrule());
	}
}
