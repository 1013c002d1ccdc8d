package SylaVik;

/**
 * Holds the properties of one VTIMEZONE block as strings. None is null after reset unless a setter
 * is given null.
 */
public class VTimeZone implements Cloneable
{
    private String tzId;
    private String version;
    private String lastModified;
    private String url;
    private String standardDtStart;
    private String standardRrule;
    private String standardOffsetFrom;
    private String standardOffsetTo;
    private String standardTzName;
    private String daylightDtStart;
    private String daylightRrule;
    private String daylightOffsetFrom;
    private String daylightOffsetTo;
    private String daylightTzName;
    private String rawData;

    /**
     * Create a new VTIMEZONE instance.
     */
    public VTimeZone()
    {
        // reset runs first so that hasData and the comparisons never meet a null field.
        reset();
    }

    /**
     * Clear all the values.
     */
    public void reset()
    {
        tzId = "";
        // version is the only field that is not "". hasData ignores it, so a fresh object still
        // reports no data. toIcalString never writes version.
        version = "2.0";
        lastModified = "";
        url = "";
        standardDtStart = "";
        standardRrule = "";
        standardOffsetFrom = "";
        standardOffsetTo = "";
        standardTzName = "";
        daylightDtStart = "";
        daylightRrule = "";
        daylightOffsetFrom = "";
        daylightOffsetTo = "";
        daylightTzName = "";
        rawData = "";

    }

    /**
     * Check for data.
     * @return True if a vtimezone is present.
     */
    boolean hasData()
    {
            // Any non-empty field except version counts. With only rawData set, this is true, yet
            // toIcalString writes only the named fields and never rawData. A null field throws
            // NullPointerException.
            return (tzId.length() > 0 ||
                    lastModified.length() > 0 ||
                    url.length() > 0 ||
                    rawData.length() > 0 ||
                    standardDtStart.length() > 0 ||
                    standardRrule.length() > 0 ||
                    standardOffsetFrom.length() > 0 ||
                    standardOffsetTo.length() > 0 ||
                    standardTzName.length() > 0 ||
                    daylightDtStart.length() > 0 ||
                    daylightRrule.length() > 0 ||
                    daylightTzName.length() > 0 ||
                    daylightOffsetTo.length() > 0 ||
                    daylightOffsetFrom.length() > 0);
    }

    /**
     * Returns an iCal string that represents this object.
     * @return Object as an iCal string.
     */
    public String toIcalString()
    {
        // Returns "" rather than an empty BEGIN/END VTIMEZONE block.
        if (!hasData())
        {
            return "";
        }

        // Properties are written in a fixed order: the VTIMEZONE header, then STANDARD, then
        // DAYLIGHT, then END. Each sub-block is written only when one of its five fields is
        // non-empty, and every property in a written block is passed even when empty.
        ICalBuilder ical = new ICalBuilder();

        // 'BEGIN'
        ICalUtil.appendProperty(ical, "BEGIN", "VTIMEZONE");

        // 'TZID'
        ICalUtil.appendProperty(ical, "TZID", tzId);

        // 'LAST-MODIFIED'
        ICalUtil.appendProperty(ical, "LAST-MODIFIED", lastModified);
        // URL follows LAST-MODIFIED within the header properties.
        ICalUtil.appendProperty(ical, "URL", url);

        // 'STANDARD'
        if (standardDtStart.length() > 0 ||
            standardRrule.length() > 0 ||
            standardOffsetFrom.length() > 0 ||
            standardOffsetTo.length() > 0 ||
            standardTzName.length() > 0)
        {
            // 'BEGIN'
            ICalUtil.appendProperty(ical, "BEGIN", "STANDARD");


            // 'DTSTART'
            ICalUtil.appendProperty(ical, "DTSTART", standardDtStart);

            // 'RRULE'
            ICalUtil.appendProperty(ical, "RRULE", standardRrule);

             // 'TZOFFSETFROM'
            ICalUtil.appendProperty(ical, "TZOFFSETFROM", standardOffsetFrom);

            // 'TZOFFSETTO'
            ICalUtil.appendProperty(ical, "TZOFFSETTO", standardOffsetTo);

            // 'TZNAME'
            ICalUtil.appendProperty(ical, "TZNAME", standardTzName);

            // 'END'
            ICalUtil.appendProperty(ical, "END", "STANDARD");
        }

        // 'DAYLIGHT'
        if (daylightDtStart.length() > 0 ||
            daylightRrule.length() > 0 ||
            daylightOffsetFrom.length() > 0 ||
            daylightOffsetTo.length() > 0 ||
            daylightTzName.length() > 0)
        {
            // 'BEGIN'
            ICalUtil.appendProperty(ical, "BEGIN", "DAYLIGHT");

            // 'DTSTART'
            ICalUtil.appendProperty(ical, "DTSTART", daylightDtStart);

            // 'RRULE'
            ICalUtil.appendProperty(ical, "RRULE", daylightRrule);

            // 'TZOFFSETFROM'
            ICalUtil.appendProperty(ical, "TZOFFSETFROM", daylightOffsetFrom);

            // 'TZOFFSETTO'
            ICalUtil.appendProperty(ical, "TZOFFSETTO", daylightOffsetTo);

            // 'TZNAME'
            ICalUtil.appendProperty(ical, "TZNAME", daylightTzName);

            // 'END'
            ICalUtil.appendProperty(ical, "END", "DAYLIGHT");
        }

        // 'END'
        ICalUtil.appendProperty(ical, "END", "VTIMEZONE");

        // The result is built only after the closing END VTIMEZONE has been appended.
        return ical.build();
    }

    /**
     * Reads VTIMEZONE data from the given reader.
     * @param reader ICalReader to read from.
     * @throws TelnetException on reader errors.
     */
    public void readFrom(ICalReader reader) throws TelnetException
    {
        ICalReadHelper helper = new ICalReadHelper();

        // Look for the VCALENDAR/VTIMEZONE tag.  If it doesn't exist, assume
        // there's nothing else to read.
        if (reader.hasNode("/VCALENDAR/VTIMEZONE") == false)
        {
            // Returns without touching any field, so values from earlier reads or setters remain.
            return;
        }

        // Move to the VCALENDAR/VTIMEZONE tag.
        reader.moveTo("/VCALENDAR/VTIMEZONE");

        // Read in the raw VTIMEZONE string.
        rawData = reader.readRaw();

        // Read values.
        tzId = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/TZID");
        // Every path is absolute. version is never read and keeps its current value.
        lastModified = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/LAST-MODIFIED");
        url = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/URL");
        standardDtStart = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/STANDARD/DTSTART");
        standardRrule = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/STANDARD/RRULE");
        standardOffsetFrom = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETFROM");
        standardOffsetTo = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/STANDARD/TZOFFSETTO");
        standardTzName = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/STANDARD/TZNAME");
        daylightDtStart = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/DAYLIGHT/DTSTART");
        daylightRrule = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/DAYLIGHT/RRULE");
        daylightOffsetFrom = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETFROM");
        daylightOffsetTo = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZOFFSETTO");
        daylightTzName = helper.readValue(reader, "/VCALENDAR/VTIMEZONE/DAYLIGHT/TZNAME");
    }

    /**
     * Sets the TZId.
     * @param tzId TZID name.
     */
    public void setTzId(String tzId)
    {
        // Setters store null as given, and a null field makes hasData throw NullPointerException.
        this.tzId = tzId;
    }

    /**
     * Sets the last modified date.
     * @param lastModified last modified date.
     */
    public void setLastModified(String lastModified)
    {
        this.lastModified = lastModified;
    }

    /**
     * Sets the url.
     * @param url url;
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Set STANDARD DTSTART.
     * @param standardDtStart STANDARD DTSTART;
     */
    public void setStandardDtStart(String standardDtStart)
    {
        this.standardDtStart = standardDtStart;
    }

    /**
     * Set STANDARD RRULE.
     * @param standardRrule STANDARD RRULE;
     */
    public void setStandardRrule(String standardRrule)
    {
        this.standardRrule = standardRrule;
    }

    /**
     * Set STANDARD TZOFFSETFROM;
     * @param standardOffsetFrom STANDARD TZOFFSETFROM;
     */
    public void setStandardOffsetFrom(String standardOffsetFrom)
    {
        this.standardOffsetFrom = standardOffsetFrom;
    }

    /**
     * Set STANDARD TZOFFSETTO;
     * @param standardOffsetTo STANDARD TZOFFSETTO;
     */
    public void setStandardOffsetTo(String standardOffsetTo)
    {
        this.standardOffsetTo = standardOffsetTo;
    }

    /**
     * Set STANDARD TZNAME;
     * @param standardTzName STANDARD TZNAME;
     */
    public void setStandardTzName(String standardTzName)
    {
        this.standardTzName = standardTzName;
    }

    /**
     * Set DAYLIGHT DTSTART;
     * @param daylightDtStart DAYLIGHT DTSTART;
     */
    public void setDaylightDtStart(String daylightDtStart)
    {
        this.daylightDtStart = daylightDtStart;
    }

    /**
     * Set DAYLIGHT RRULE;
     * @param daylightRrule DAYLIGHT RRULE;
     */
    public void setDaylightRrule(String daylightRrule)
    {
        this.daylightRrule = daylightRrule;
    }

    /**
     * Set DAYLIGHT TZOFFSETFROM;
     * @param daylightOffsetFrom DAYLIGHT TZOFFSETFROM;
     */
    public void setDaylightOffsetFrom(String daylightOffsetFrom)
    {
        this.daylightOffsetFrom = daylightOffsetFrom;
    }

    /**
     * Set DAYLIGHT TZOFFSETTO;
     * @param daylightOffsetTo DAYLIGHT TZOFFSETTO;
     */
    public void setDaylightOffsetTo(String daylightOffsetTo)
    {
        this.daylightOffsetTo = daylightOffsetTo;
    }

    /**
     * Set DAYLIGHT TZNAME;
     * @param daylightTzName DAYLIGHT TZNAME;
     */
    public void setDaylightTzName(String daylightTzName)
    {
        this.daylightTzName = daylightTzName;
    }

    /**
     * Get TZID.
     * @return TZID.
     */
    public String getTzId()
    {
        return this.tzId;
    }

    /**
     * Get last modified date.
     * @return last modified date.
     */
    public String getLastModified()
    {
        return this.lastModified;
    }

    /**
     * Get URL.
     * @return URL;
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * Get STANDARD DTSTART;
     * @return STANDARD DTSTART;
     */
    public String getStandardDtStart()
    {
        return this.standardDtStart;
    }

    /**
     * Get STANDARD RRULE;
     * @return STANDARD RRULE;
     */
    public String getStandardRrule()
    {
        return this.standardRrule;
    }

    /**
     * Get STANDARD TZOFFSETFROM;
     * @return STANDARD TZOFFSETFROM;
     */
    public String getStandardOffsetFrom()
    {
        return this.standardOffsetFrom;
    }

    /**
     * Get STANDARD TZOFFSETTO;
     * @return STANDARD TZOFFSETTO;
     */
    public String getStandardOffsetTo()
    {
        return this.standardOffsetTo;
    }

    /**
     * Get STANDARD TZNAME;
     * @return STANDARD TZNAME;
     */
    public String getStandardTzName()
    {
        return this.standardTzName;
    }

    /**
     * Get DAYLIGHT DTSTART;
     * @return DAYLIGHT DTSTART;
     */
    public String getDaylightDtStart()
    {
        return this.daylightDtStart;
    }

    /**
     * Get DAYLIGHT RRULE;
     * @return DAYLIGHT RRULE;
     */
    public String getDaylightRrule()
    {
        return this.daylightRrule;
    }

    /**
     * Get DAYLIGHT TZOFFSETFROM;
     * @return DAYLIGHT TZOFFSETFROM;
     */
    public String getDaylightOffsetFrom()
    {
        return this.daylightOffsetFrom;
    }

    /**
     * Get DAYLIGHT TZOFFSETTO;
     * @return DAYLIGHT TZOFFSETTO;
     */
    public String getDaylightOffsetTo()
    {
        return this.daylightOffsetTo;
    }

    /**
     * Get DAYLIGHT TZNAME;
     * @return DAYLIGHT TZNAME;
     */
    public String getDaylightTzName()
    {
        return this.daylightTzName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The class implements Cloneable, so this returns a field-by-field copy that shares the
        // same immutable String instances.
        return super.clone();
    }

    /**
     * Creates a new VTimeZone as an exact copy of the specified object. If the
     * object value is null, it returns null. If the specified object is not a
     * VTimeZone, it returns a blank VTimeZone.
     * @param obj Object to make a copy of.
     * @return Copy of the specified VTimeZone.
     */
    public static VTimeZone copyOf(Object obj)
    {
        // A null argument gives null.
        if (obj == null)
            return null;

        VTimeZone copy = new VTimeZone();
        // A non-VTimeZone gives a fresh object, with version "2.0" and every other field "".
        if (obj instanceof VTimeZone)
        {
            VTimeZone source = (VTimeZone)obj;
            // All fifteen fields are copied, including version and rawData. A new field also needs
            // a line in reset, in hasData if it is content, and in areEqual.
            copy.tzId = source.tzId;
            copy.version = source.version;
            copy.lastModified = source.lastModified;
            copy.url = source.url;
            copy.standardDtStart = source.standardDtStart;
            copy.standardRrule = source.standardRrule;
            copy.standardOffsetFrom = source.standardOffsetFrom;
            copy.standardOffsetTo = source.standardOffsetTo;
            copy.standardTzName = source.standardTzName;
            copy.daylightDtStart = source.daylightDtStart;
            copy.daylightRrule = source.daylightRrule;
            copy.daylightOffsetFrom = source.daylightOffsetFrom;
            copy.daylightOffsetTo = source.daylightOffsetTo;
            copy.daylightTzName = source.daylightTzName;
            copy.rawData = source.rawData;
        }
        return copy;
    }

    /**
     * This method will compare all values from both VTimeZones and return
     * true if they are the same values. If one of the specified object
     * is null, it will create a new VTimeZone and compare the values as blank
     * strings.
     * @param obj1 Object 1.
     * @param obj2 Object 2.
     * @return true if the objects have equivalent settings.
     */
    public static boolean areEqual(Object obj1, Object obj2)
    {
        // A null value is assumed to be a blank VTimeZone.
        VTimeZone a1 = (obj1 == null) ? new VTimeZone() : (VTimeZone)obj1;
        // Two nulls are equal, and null equals a fresh object. A non-null object that is not a
        // VTimeZone throws ClassCastException.
        VTimeZone a2 = (obj2 == null) ? new VTimeZone() : (VTimeZone)obj2;

        // The comparison is exact and includes rawData, so two objects with the same properties
        // but different raw text are not equal.
        return
                a1.tzId.equals(a2.tzId) &&
                a1.version.equals(a2.version) &&
                a1.lastModified.equals(a2.lastModified) &&
                a1.url.equals(a2.url) &&
                a1.standardDtStart.equals(a2.standardDtStart) &&
                a1.standardRrule.equals(a2.standardRrule) &&
                a1.standardOffsetFrom.equals(a2.standardOffsetFrom) &&
                a1.standardOffsetTo.equals(a2.standardOffsetTo) &&
                a1.standardTzName.equals(a2.standardTzName) &&
                a1.daylightDtStart.equals(a2.daylightDtStart) &&
                a1.daylightRrule.equals(a2.daylightRrule) &&
                a1.daylightOffsetFrom.equals(a2.daylightOffsetFrom) &&
                a1.daylightOffsetTo.equals(a2.daylightOffsetTo) &&
                a1.daylightTzName.equals(a2.daylightTzName) &&
                a1.rawData.equals(a2.rawData);
    }
}
