/*
 * Holds the data of one calendar alarm, fills it from an XML node reader and renders it as an
 * iCalendar VALARM block. load reads each child element below a given root and maps the ACTION
 * text to an integer action code. toIcalString checks the trigger and the duration/repeat pairing,
 * then writes the properties that code selects. copyOf and sameAs copy and compare field by field,
 * and both treat null as a freshly reset alarm.
 */
package SylaVik;

public class CalendarAlarm implements Cloneable {

	// Alarm action types: 0 = undefined, 1 = audio, 2 = display, 3 = email.
	
	private String	 attachment;
	private String   formatType;
	private String   duration;
	private String   description;
	private String	 attendee;
	private String   summary;
	private String   trigger;
	/**
	 * setAction keeps this within 0..3, and toIcalString picks the properties to write from it.
	 */
	private int      action = 0;
	/**
	 * This must be non-zero exactly when duration is non-empty, or toIcalString throws code 703.
	 */
	private int      repeat = 0;
	
	/**
	 * reset gives every string field "" rather than null, and the length and equals checks
	 * elsewhere depend on that.
	 */
	public CalendarAlarm() {		
		reset();
	}
	
	/**
	 * Both values go through the setters, so an out-of-range action throws here too.
	 */
	public CalendarAlarm(String pTrigger, int pAction) {
		reset();
		
		setTrigger(pTrigger);
		setAction(pAction);
	}
	
	 //	Reset all the item level alarm data.
	public void reset() {
		this.attachment		= "";
		this.formatType			= "";
		this.duration        = "";
		this.description     = "";
		this.attendee        = "";
		this.summary         = "";
		this.trigger         = "";
		this.action          = 0;
		this.repeat          = 0;
	}
	
	/**
	 * Accepts 0 through 3 only. For example, 4 or -1 throws a TelnetException with code 222 and
	 * leaves the previous action in place.
	 */
	public void setAction(int pAction) throws TelnetException {
		if ( (pAction < 0) || (pAction >= 4) ) {
			throw new TelnetException(222, "Invalid value for AlarmAction.");
		}

		this.action = pAction;
	}
	
	public void setAttachment(String pAttachment) throws TelnetException {
		this.attachment = pAttachment;
	}

	public void setFormatType(String pFormatType) throws TelnetException {
		this.formatType = pFormatType;
	}

	public void setDuration(String pDuration) throws TelnetException {
		this.duration = pDuration;
	}
	
	public void setDescription(String pDescription) throws TelnetException {
		this.description = pDescription;
	}

	public void setAttendee(String pAttendee) throws TelnetException {
		this.attendee = pAttendee;
	}
	
	public void setSummary(String pSummary) throws TelnetException {
		this.summary = pSummary;
	}
	
	public void setTrigger(String pTrigger) throws TelnetException {
		this.trigger = pTrigger;
	}
	
	public void setRepeat(int pRepeat) throws TelnetException {
		this.repeat = pRepeat;
	}

	public int getAction() {
		return (this.action);
	}

	public String getAttachment() {
		return (this.attachment);
	}

	public String getFormatType() {
		return (this.formatType);
	}

	public String getDuration() {
		return (this.duration);
	}
	
	public String getDescription() {
		return (this.description);
	}
	
	public String getAttendee() {
		return (this.attendee);
	}
	
	public String getSummary() {
		return (this.summary);
	}
	
	public String getTrigger() {
		return (this.trigger);
	}
	
	public int getRepeat() {
		return (this.repeat);
	}

	/**
	 * Each value is read from pTempRoot plus a child name, so a root "/ALARM" reads
	 * "/ALARM/TRIGGER". REPEAT goes through xml.toInt before setRepeat.
	 */
	public void load(XmlNodeReader pPtr, String pTempRoot) throws TelnetException {
			
		XmlHelper xml = new XmlHelper();
			
		String actionStr = xml.getValue(pPtr, pTempRoot, "/ACTION");
			
		setDuration(xml.getValue(pPtr, pTempRoot, "/DURATION"));
		setDescription(xml.getValue(pPtr, pTempRoot, "/DESCRIPTION"));
		setAttendee(xml.getValue(pPtr, pTempRoot, "/ATTENDEE"));
		setSummary(xml.getValue(pPtr, pTempRoot, "/SUMMARY"));
		setTrigger(xml.getValue(pPtr, pTempRoot, "/TRIGGER"));
		setAttachment(xml.getValue(pPtr, pTempRoot, "/ATTACH"));
		setRepeat(xml.toInt(xml.getValue(pPtr, pTempRoot, "/REPEAT")));
			
		// Translate the types.
		if (actionStr.equals("AUDIO")) {
			setAction(1);
		} else if (actionStr.equals("DISPLAY")) {
			setAction(2);
		} else if (actionStr.equals("EMAIL")) {
			setAction(3);
		} else {
			setAction(0);
		}
		
		// The reader moves to the ATTACH element to read its FMTTYPE attribute. If that throws,
		// formatType keeps whatever value it had before load.
		String tmpRoot = pTempRoot + "/ATTACH";
		try {
			pPtr.moveTo(tmpRoot);
			setFormatType(pPtr.getAttribute("FMTTYPE"));
		} catch(TelnetException tex) {
			// the attachment carries no format type
		}
	}
	
	/**
	 * An alarm with action 0 renders as an empty string. Otherwise it needs a trigger, plus a
	 * duration and repeat that are both set or both unset; for example, duration "PT5M" with
	 * repeat 0 throws code 703.
	 */
	public String toIcalString() {

		TextBuffer buffer = new TextBuffer();
		
		int iAction = getAction();
		if (iAction == 0) {
			return ("");
		} else if (this.trigger.length() == 0) {
			throw new TelnetException(702, "A Trigger is required for each alarm.");
		} else if (this.duration.length() > 0 && this.repeat == 0) {
			throw new TelnetException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
		} else if (this.duration.length() == 0 && this.repeat > 0) {
			throw new TelnetException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
		} else {

			// Built as a parameter string such as "FMTTYPE=audio/basic" for the ATTACH lines
			// below. It stays empty when no format type is known.
			String FormatType = "";			
			if (getFormatType().length() > 0) {
				FormatType = "FMTTYPE=" + getFormatType().trim();
			}
			
			// BEGIN, TRIGGER, DURATION and REPEAT are written for every action before the
			// action-specific lines, and END closes the block.
			ICalWriter.writeProperty(buffer, "BEGIN", "VALARM");
			ICalWriter.writeProperty(buffer, "TRIGGER", getTrigger());
			ICalWriter.writeProperty(buffer, "DURATION", getDuration());
			ICalWriter.writeIntProperty(buffer, "REPEAT", getRepeat());
			
			switch (iAction) {
			case 1: // audio
				ICalWriter.writeProperty(buffer, "ACTION", "AUDIO");
				ICalWriter.writePropertyWithParams(buffer, "ATTACH", getAttachment(), FormatType);
				break;
			case 2: // display
				ICalWriter.writeProperty(buffer, "ACTION", "DISPLAY");
				ICalWriter.writeProperty(buffer, "DESCRIPTION", getDescription());
				break;
			case 3: // email
				ICalWriter.writeProperty(buffer, "ACTION", "EMAIL");
				ICalWriter.writeProperty(buffer, "SUMMARY", getSummary());
				ICalWriter.writeProperty(buffer, "DESCRIPTION", getDescription());
				ICalWriter.writeProperty(buffer, "ATTENDEE", getAttendee());
				ICalWriter.writePropertyWithParams(buffer, "ATTACH", getAttachment(), FormatType);
				break;
			default:
				throw new TelnetException(222, "Invalid action encountered when building an alarm.");
			}

			ICalWriter.writeProperty(buffer, "END", "VALARM");
		}
		return (buffer.getText());
	}
	
	/**
	 * Object.clone copies each field, so the copy shares the same String instances, which cannot
	 * change.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * A null argument returns null, and a non-CalendarAlarm argument returns a freshly reset alarm
	 * rather than an error.
	 */
	public static CalendarAlarm copyOf(Object p) {

		if (p == null) {
			return null;
		}

		CalendarAlarm ptr = new CalendarAlarm();

		if (p instanceof CalendarAlarm) {

			CalendarAlarm _p = (CalendarAlarm) p;

			ptr.attachment = _p.attachment;
			ptr.formatType = _p.formatType;
			ptr.duration = _p.duration;
			ptr.description = _p.description;
			ptr.attendee = _p.attendee;
			ptr.summary = _p.summary;
			ptr.trigger = _p.trigger;
			ptr.action = _p.action;
			ptr.repeat = _p.repeat;
		}

		return (ptr);
	}

	/**
	 * A null side is compared as a freshly reset alarm, so sameAs(null, new CalendarAlarm()) is
	 * true. A non-null argument of another type throws ClassCastException.
	 */
	public static boolean sameAs(Object oLhs, Object oRhs) {

		CalendarAlarm ptrLhs = (oLhs == null ? new CalendarAlarm() : (CalendarAlarm) oLhs);
		CalendarAlarm ptrRhs = (oRhs == null ? new CalendarAlarm() : (CalendarAlarm) oRhs);

		return (
			ptrLhs.attachment.equals(ptrRhs.attachment) &&
			ptrLhs.formatType.equals(ptrRhs.formatType) &&
			ptrLhs.duration.equals(ptrRhs.duration) &&
			ptrLhs.description.equals(ptrRhs.description) &&
			ptrLhs.attendee.equals(ptrRhs.attendee) &&
			ptrLhs.summary.equals(ptrRhs.summary) &&
			ptrLhs.trigger.equals(ptrRhs.trigger) &&
			ptrLhs.action == ptrRhs.action &&
			ptrLhs.repeat == ptrRhs.repeat);

	}

}
