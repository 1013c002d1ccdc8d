/*
 * Wraps a mutable GregorianCalendar in the default time zone and offers .NET-like date operations
 * on it: construction from fields, ticks or Windows file time, arithmetic by field, comparison,
 * differences, component getters and formatting. Parsing in parse runs a chain of readers: the
 * default-locale date-time format, a per-length cache of a pattern that parsed before, a numeric
 * file-time reading, the FORMATS table, and then each built-in DateFormat style. Patterns in
 * FORMATS and those passed to format use .NET-style letters that toJavaPattern rewrites for
 * SimpleDateFormat, while normalizeOffset reshapes a trailing offset before any pattern parse.
 * FORMAT_CACHE is static and shared by all callers, and a successful parseWithFormat may update
 * it.
 */
package SylaVik;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeValue {
  /**
   * The only instance state; each add method changes it in place, so a DateTimeValue is mutable
   * and every holder of a shared instance sees each change.
   */
  private GregorianCalendar calendar = null;

  /**
   * Selectors for differenceIn; any other int makes it throw a DecodeException.
   */
  public static final int INTERVAL_DAYS = 0;
  public static final int INTERVAL_HOURS = 1;
  public static final int INTERVAL_MINUTES = 2;
  public static final int INTERVAL_SECONDS = 3;
  public static final int INTERVAL_MILLISECONDS = 4;

  /**
   * Used by toString and by format when the pattern is empty; after toJavaPattern it prints a
   * numeric offset such as +0700 after a space.
   */
  private static String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss zzz";

  /**
   * Tried in array order by parse after the cache and file-time steps, and the first pattern that
   * parses wins. DateFormat.parse(String) need not consume the whole text, so a shorter pattern
   * placed earlier could accept a longer value and drop its tail; the variants with more fraction
   * digits come before the shorter ones for that reason.
   */
  protected static final String[] FORMATS = new String[] {
      "ddd, dd MMM yyyy HH:mm:ss.fffffff zzzz", "ddd, dd MMM yyyy HH:mm:ss.ffffff zzzz", "ddd, dd MMM yyyy HH:mm:ss.fffff zzzz",
      "ddd, dd MMM yyyy HH:mm:ss.ffff zzzz", "ddd, dd MMM yyyy HH:mm:ss.fff zzzz", "ddd, dd MMM yyyy HH:mm:ss.ff zzzz",
      "ddd, dd MMM yyyy HH:mm:ss.f zzzz", "ddd, dd MMM yyyy HH:mm:ss.f zzz", "ddd, dd MMM yyyy HH:mm:ss.f zz",
      "ddd, dd MMM yyyy HH:mm:ss zzzz", "ddd, dd MMM yyyy HH:mm:ss zzz", "ddd, dd MMM yyyy HH:mm:ss zz",
      "ddd, dd MMM yy HH:mm:ss.fffffff zzzz", "ddd, dd MMM yy HH:mm:ss.ffffff zzzz", "ddd, dd MMM yy HH:mm:ss.fffff zzzz",
      "ddd, dd MMM yy HH:mm:ss.ffff zzzz", "ddd, dd MMM yy HH:mm:ss.fff zzzz", "ddd, dd MMM yy HH:mm:ss.fff zzz",
      "ddd, dd MMM yy HH:mm:ss.fff zz", "ddd, dd MMM yy HH:mm:ss.ff zzzz", "ddd, dd MMM yy HH:mm:ss.f zzzz",
      "ddd, dd MMM yy HH:mm:ss zzzz", "ddd, dd MMM yy HH:mm:ss zzz", "ddd, dd MMM yy HH:mm:ss zz",
      "ddd, d MMM yyyy HH:mm:ss.fffffff zzzz", "ddd, d MMM yyyy HH:mm:ss.ffffff zzzz", "ddd, d MMM yyyy HH:mm:ss.fffff zzzz",
      "ddd, d MMM yyyy HH:mm:ss.ffff zzzz", "ddd, d MMM yyyy HH:mm:ss.fff zzzz", "ddd, d MMM yyyy HH:mm:ss.fff zzz",
      "ddd, d MMM yyyy HH:mm:ss.fff zz", "ddd, d MMM yyyy HH:mm:ss.ff zzzz", "ddd, d MMM yyyy HH:mm:ss.f zzzz",
      "ddd, d MMM yyyy HH:mm:ss zzzz", "ddd, d MMM yyyy HH:mm:ss zzz", "ddd, d MMM yyyy HH:mm:ss zz",
      "ddd, d MMM yy HH:mm:ss.fffffff zzzz", "ddd, d MMM yy HH:mm:ss.ffffff zzzz", "ddd, d MMM yy HH:mm:ss.fffff zzzz",
      "ddd, d MMM yy HH:mm:ss.ffff zzzz", "ddd, d MMM yy HH:mm:ss.fff zzzz", "ddd, d MMM yy HH:mm:ss.fff zzz",
      "ddd, d MMM yy HH:mm:ss.fff zz", "ddd, d MMM yy HH:mm:ss.ff zzzz", "ddd, d MMM yy HH:mm:ss.f zzzz",
      "ddd, d MMM yy HH:mm:ss zzzz", "ddd, d MMM yy HH:mm:ss zzz", "ddd, d MMM yy HH:mm:ss zz",

      "ddd dd MMM yyyy HH:mm:ss zzzz", "ddd dd MMM yyyy HH:mm:ss zzz", "ddd dd MMM yyyy HH:mm:ss zz",
      "ddd dd MMM yyyy HH:mm:ss z", "ddd dd MMM yyyy HH:mm:ss",

      "ddd, dd MMM yy HH:mm zzzz", "ddd, dd MMM yy HH:mm zzz", "ddd, dd MMM yy HH:mm zz",
      "ddd, dd MMM yy HH:mm z", "ddd, dd MMM yy HH:mm:ss zzzz", "ddd, dd MMM yy HH:mm:ss zzz",
      "ddd, dd MMM yy HH:mm:ss zz", "ddd, dd MMM yy HH:mm:ss z", "ddd, dd MMM yyyy HH:mm:ss zzzz", 
      "ddd, dd MMM yyyy HH:mm:ss zzz", "ddd, dd MMM yyyy HH:mm:ss zz", "ddd, dd MMM yyyy HH:mm:ss z",
      "ddd, dd MMM yy HH:mm:ss zzz", "ddd, dd MMM yy HH:mm:ss zz", "ddd, dd MMM yy HH:mm:ss z",
      "ddd, dd MMM yy HH:mm:ss", 

      "ddd, MMM dd yy HH:mm:ss zzz", "ddd, MMM dd yy HH:mm:ss zz", "ddd, MMM dd yy HH:mm:ss z",
      "ddd, MMM dd yy HH:mm:ss",

      "dd MMM yyyy HH:mm:ss zzzz", "dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss zz",
      "dd MMM yyyy HH:mm:ss z", "dd MMM yyyy HH:mm zzzz", "dd MMM yyyy HH:mm zzz",
      "dd MMM yyyy HH:mm zz", "dd MMM yyyy HH:mm z", "dd MMM yy HH:mm:ss zzz",
      "dd MMM yy HH:mm:ss zz", "dd MMM yy HH:mm:ss z", "dd MMM yy HH:mm zzzz",
      "dd MMM yy HH:mm zzz", "dd MMM yy HH:mm zz", "dd MMM yy HH:mm z",

      "yyyy-MM-dd'T'HH:mm:ss zzzz",
      "yyyy-MM-dd'T'HH:mm:ss zzz",
      "yyyy-MM-dd'T'HH:mm:ss zz",
      "yyyy-MM-dd'T'HH:mm:ss z",
      "yyyy-MM-dd'T'HH:mm:ss'Z'",

      "yyyy-MM-dd'T'HH:mm:sszzzz",
      "yyyy-MM-dd'T'HH:mm:sszzz",
      "yyyy-MM-dd'T'HH:mm:sszz",
      "yyyy-MM-dd'T'HH:mm:ssz",

      "yyyy-MM-dd'T'HH:mm:ss.fffzzzz",
      "yyyy-MM-dd'T'HH:mm:ss.fffzzz",
      "yyyy-MM-dd'T'HH:mm:ss.fffzz",
      "yyyy-MM-dd'T'HH:mm:ss.fffz",

      "yyyy-MM-dd'T'HH:mm:ss.fff'Z'",

      "yyyy-MM-dd'T'HH:mm:ss.fff", "yyyy-MM-dd'T'HH:mm:ss",                                                                       

      "yyyy-MM-dd'T'HHmmss.fffzzzz",                                                                               
      "yyyy-MM-dd'T'HHmmss.fffzzz",                                                                               
      "yyyy-MM-dd'T'HHmmss.fffzz",                                                                               
      "yyyy-MM-dd'T'HHmmss.fffz",                                                                               
      "yyyy-MM-dd'T'HHmmss.fff",

      "yyyy-MM-dd'T'HH:mmzzzz",
      "yyyy-MM-dd'T'HH:mmzzz",
      "yyyy-MM-dd'T'HH:mmzz",
      "yyyy-MM-dd'T'HH:mmz",
      "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd'T'HH:mm",


      "yyyy-MM-dd hh:mm:ss a", 
      "MM/dd/yy HH:mm:ss t",
      "MM/dd/yy HH:mm:ss",
      "MM/dd/yy",
      "MM/dd/yyyy hh:mm:ss a", 
      "MM/dd/yyyy HH:mm:ss t",
      "MM/dd/yyyy HH:mm:ss",
      "MM/dd/yyyy",
      "MMM dd, yyyy",

      "yyyy-MM-dd HH:mm:ss.fff", "yyyy-MM-dd HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss zzz", 
      "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "MM-dd-yy HH:mm:ss t", "MM-dd-yy HH:mm:ss", "MM-dd-yy",
      "MM-dd-yyyy hh:mm:ss a", "MM-dd-yyyy HH:mm:ss t", "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy",

      "EEE MMM d HH:mm:ss zzz yyyy"   // Sat May 26 23:22:47 EDT 2007
  };

  /**
   * Maps an Integer string length to a pattern that parsed a string of that length, as a hint
   * parse tries before the full table. Values are the patterns as passed to parseWithFormat,
   * before toJavaPattern.
   */
  protected static Hashtable FORMAT_CACHE = new Hashtable();

  /**
   * Holds the current instant in the default time zone and locale.
   */
  public DateTimeValue() {
    calendar = new GregorianCalendar();
  }

  /**
   * Reads the value as ticks, counted in units of 1/10000 millisecond from the origin used by
   * ticksToUnixMillis.
   */
  public DateTimeValue(long ticks) {
	  this(ticks, false);
  }

  /**
   * With isFileTime set the value goes through fileTimeToUnixMillis, otherwise through
   * ticksToUnixMillis; both drop any sub-millisecond remainder by integer division.
   */
  public DateTimeValue(long value, boolean isFileTime) {
	  calendar = new GregorianCalendar();
	  if (isFileTime)
	    calendar.setTimeInMillis(fileTimeToUnixMillis(value));
	  else
		  calendar.setTimeInMillis(ticksToUnixMillis(value));
  }

  public DateTimeValue(Date date) {
    calendar = new GregorianCalendar();
    calendar.setTime(date);
  }

  /**
   * Takes a 1-based month and subtracts one for GregorianCalendar, so (2001, 1, 1) is 1 January
   * 2001 at local midnight. The calendar is lenient, so out-of-range fields roll over, e.g. month
   * 13 becomes January of the next year.
   */
  public DateTimeValue(int year, int month, int day) {
    calendar = new GregorianCalendar(year, month - 1, day);
  }

  /**
   * Same month shift as above; milliseconds start at zero.
   */
  public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
    calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
  }

  /**
   * A millisecond value of 1000 or more rolls into the seconds through leniency.
   */
  public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
    calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
    calendar.set(Calendar.MILLISECOND, millisecond);
  }

  /**
   * A trailing Z asks for GMT in the steps that honour the utc flag; a null value fails the check
   * and goes on with utc false.
   */
  public static DateTimeValue parse(String value) throws RsbException {
    return value != null && value.endsWith("Z") ? parse(value, true) : parse(value, false);
  }

  public static DateTimeValue parse(String value, boolean utc, boolean bASPNET) throws RsbException {
    return DateTimeValue.parse(value, utc);
  }
  
  /**
   * Each step swallows its own failures and falls through to the next, so the result comes from
   * the first reader that accepts the text, and only when all fail is a DecodeException thrown.
   * Values that StringUtil.isEmpty accepts return the current time instead of failing.
   */
  public static DateTimeValue parse(String value, boolean utc) throws RsbException {
    DateFormat df = null;
    if (StringUtil.isEmpty(value))
      return DateTimeValue.now();

    try {
      // The no-argument instance is the default-locale MEDIUM date-time format, which is lenient
      // by default; any exception here is ignored.
      df = DateFormat.getDateTimeInstance();
      if (utc)
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = df.parse(value);
      return new DateTimeValue(d);
    } catch (Exception e) {

    }
    
    // Try from cache table
    try {
      // The lookup uses the length of the text as passed in, while parseWithFormat stores under
      // the length after trimming and offset normalizing, so the two can differ for the same text.
      String format = (String)FORMAT_CACHE.get(value.length());
      if (!StringUtil.isEmpty(format))
        return parseWithFormat(value, format, utc);
    } catch (RsbException rex) {
    }

    // Try as a Windows file time value.
    try {
      // Any text that StringUtil.isNumber accepts and that converts to a positive long is returned
      // here as a file time and never reaches FORMATS.
      if (StringUtil.isNumber(value)) {
        long l = StringUtil.toLong(value, -1L);
        if (l > 0)
          return new DateTimeValue(l, true);  
      }
    } catch (Exception e) {
    }

    // Try from format table
    for (int i = 0; i < FORMATS.length; i++) {
      try {
        // parseWithFormat throws on a mismatch and, on success, may record the pattern in
        // FORMAT_CACHE for later calls.
        return parseWithFormat(value, FORMATS[i], utc);
      } catch (RsbException rex) {
      }
    }

    // DateFormat.SHORT is 3 and DateFormat.FULL is 0, so each loop runs SHORT, MEDIUM, LONG, FULL;
    // this tries all 16 date and time style pairs, then the date-only and time-only styles below,
    // all in the default locale. Only ParseException is caught in these loops.
    for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--)
      for (int j = DateFormat.SHORT; j >= DateFormat.FULL; j--)
        try {
          df = DateFormat.getDateTimeInstance(i, j);
          if (utc)
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
          return new DateTimeValue(df.parse(value));
        } catch (ParseException ex) {
        }

    for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--)
      try {
        df = DateFormat.getDateInstance(i);
        if (utc)
          df.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A date-only style leaves the time at midnight in the formatter's zone.
        return new DateTimeValue(df.parse(value));
      } catch (ParseException ex) {
      }

    for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--)
      try {
        df = DateFormat.getTimeInstance(i);
        if (utc)
          df.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A time-only style yields that time on 1 January 1970 in the formatter's zone.
        return new DateTimeValue(df.parse(value));
      } catch (ParseException ex) {
      }

    // Reached only after every reader has failed; the message carries the text as given.
    throw new DecodeException("Error parsing Date value [" + value + "].");
  }

  public static DateTimeValue parseWithFormat(String value, String format) throws RsbException {
    return DateTimeValue.parseWithFormat(value, format, false);
  }
  
  /**
   * An empty format hands the value to parse, which calls back here only with non-empty formats,
   * so the two cannot loop. Any exception, including a bad pattern or unbalanced quotes from
   * toJavaPattern, becomes a DecodeException.
   */
  public static DateTimeValue parseWithFormat(String value, String format, boolean utc) throws RsbException {
    if (StringUtil.isEmpty(format))
      return DateTimeValue.parse(value, utc);

    try {
      value = normalizeOffset(value);
      SimpleDateFormat sdf = new SimpleDateFormat(toJavaPattern(format));
      // Strict parsing makes out-of-range fields such as month 13 fail instead of rolling over,
      // which lets parse move on to the next pattern.
      sdf.setLenient(false);
      if (utc)
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      DateTimeValue dt = new DateTimeValue(sdf.parse(value));
      // Stores the pattern under this trimmed, normalized length when the length is new or the
      // pattern is not yet a value anywhere in the cache; a pattern already cached under some
      // other length does not replace an existing entry for this length.
      if (!FORMAT_CACHE.containsKey(value.length()) || !FORMAT_CACHE.containsValue(format))
        FORMAT_CACHE.put(value.length(), format);
      return dt;
    } catch (Exception ex1) {
    }

    throw new DecodeException("Error parsing Date value [" + value + "].");
  }

  public static DateTimeValue now() {
    return new DateTimeValue();
  }

  public static DateTimeValue utcNow() {
    // Shifts the current instant by the local zone offset, as described at toUtc.
    return new DateTimeValue().toUtc();
  }

  /**
   * Gregorian rule: divisible by 4, except centuries not divisible by 400. For example 2004 gives
   * true, 1900 false, 2000 true, and 200 false because 200 % 400 is 200. Years outside 1 to 9999
   * throw.
   */
  public static boolean isLeapYear(int year) throws RsbException {
    if (year < 1 || year > 9999)
      throw new DecodeException("The year is out of range. (0 < year < 9999)");
    if (((year % 4) != 0))
      return false;
    if (((year % 100) == 0))
      return ((year % 400) == 0);
    return true;
  }

  /**
   * Calendar.add carries overflow into larger fields, so one day added to 31 December gives 1
   * January of the next year; a negative value subtracts.
   */
  public void addDays(int value) {
    calendar.add(Calendar.DAY_OF_YEAR, value);
  }

  public void addHours(int value) {
    calendar.add(Calendar.HOUR_OF_DAY, value);
  }

  public void addMilliseconds(int value) {
    calendar.add(Calendar.MILLISECOND, value);
  }

  public void addMinutes(int value) {
    calendar.add(Calendar.MINUTE, value);
  }

  /**
   * Calendar.add keeps the day inside the target month, so 31 January plus one month gives the
   * last day of February.
   */
  public void addMonths(int value) {
    calendar.add(Calendar.MONTH, value);
  }

  public void addSeconds(int value) {
    calendar.add(Calendar.SECOND, value);
  }

  public void addYears(int value) {
    calendar.add(Calendar.YEAR, value);
  }

  /**
   * Calendar.compareTo orders by millisecond instant only: negative if this is earlier, zero if
   * equal, positive if later. A null dt throws on dt.calendar.
   */
  public int compareTo(DateTimeValue dt) {
    return calendar.compareTo(dt.calendar);
  }

  /**
   * Calendar.equals checks the instant and also settings such as time zone, lenience and first day
   * of week, so values at the same instant can still differ when those settings differ.
   */
  public boolean isEqualTo(DateTimeValue dt) {
    return calendar.equals(dt.calendar);
  }

  /**
   * Subtracts dt from this in milliseconds and divides with truncation toward zero. For 2001-01-01
   * 01:01:01 minus 2001-01-04 02:03:05, with no offset change between them, the difference is
   * -262924000 ms, giving -262924 seconds, -73 hours and -3 days.
   */
  public long differenceIn(DateTimeValue dt, int intervalType) throws DecodeException {
    long diff = calendar.getTimeInMillis() - dt.calendar.getTimeInMillis();

    switch (intervalType) {
      case INTERVAL_DAYS:
        return diff / (1000L * 60L * 60L * 24L);
      case INTERVAL_HOURS:
        return diff / (1000L * 60L * 60L);
      case INTERVAL_MINUTES:
        return diff / (1000L * 60L);
      case INTERVAL_SECONDS:
        return diff / 1000L;
      case INTERVAL_MILLISECONDS:
        return diff;
    }

    throw new DecodeException("Unsupport interval type specified.");
  }

  public String format(String format) {
    return format(format, false);
  }

  /**
   * Named codes are matched before pattern translation, so a custom pattern equal to one of them,
   * such as d, is never read as a SimpleDateFormat pattern. Except r, which is fixed to English,
   * the named codes use the default locale; locale applies only to custom patterns.
   */
  public String format(String format, boolean utc, Locale locale) {
    if (StringUtil.isEmpty(format))
      format = DEFAULT_FORMAT;

    DateFormat df = null;

    if (format.equals("d") || format.equalsIgnoreCase("short"))
      df = DateFormat.getDateInstance(DateFormat.SHORT);
    else if (format.equals("D") || format.equalsIgnoreCase("full"))
      df = DateFormat.getDateInstance(DateFormat.FULL);
    else if (format.equals("f"))
      df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
    else if (format.equals("F"))
      df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
    else if (format.equals("g"))
      df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    else if (format.equals("G"))
      df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    else if (format.equalsIgnoreCase("r")) {
      // Fixed English day and month names in GMT, returned at once so utc and locale have no
      // effect; r is matched without regard to case.
      SimpleDateFormat fm = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.ENGLISH));
      fm.setTimeZone(TimeZone.getTimeZone("GMT"));
      return fm.format(calendar.getTime());
    }
    else if (format.equals("s"))
      df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    else if (format.equals("t"))
      df = DateFormat.getTimeInstance(DateFormat.SHORT);
    else if (format.equals("T"))
      df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    else if (format.equals("u")) {
      // u always renders GMT with a literal Z appended, whatever utc says.
      df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    else if (format.equals("U")) {
      // U also always renders GMT.
      df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    else if (format.toLowerCase().equals("file")) {
      // Returns the instant as a file-time count from unixMillisToFileTime, ignoring utc; the word
      // is matched without regard to case.
      return StringUtil.toString(unixMillisToFileTime(calendar.getTimeInMillis()));
    } else {
      // Rewrites .NET letters, e.g. ddd, dd MMM yyyy HH:mm:ss.fff zzzz becomes EEE, dd MMM yyyy
      // HH:mm:ss.SSS ZZZZ; format now holds the rewritten pattern, which the colon check below
      // compares against.
      format = toJavaPattern(format);
      if (locale != null)
        df = new SimpleDateFormat(format, locale);
      else
        df = new SimpleDateFormat(format);
    }

    // Applied after the branch choice, so utc also sets GMT on the style formatters and custom
    // patterns.
    if (utc)
      df.setTimeZone(TimeZone.getTimeZone("GMT"));

    String s = df.format(calendar.getTime());

    // For the rewritten pattern ending ssZZZ, Z prints an offset such as +1000; putting a colon
    // before the last two characters gives 2007-02-20T08:36:00+10:00.
    if (format.equals("yyyy-MM-dd'T'HH:mm:sszzz") || format.equals("yyyy-MM-dd'T'HH:mm:ssZZZ"))
      s = s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);

    return s;
  }

  public String format(String format, boolean utc) {
    return format(format, utc, null);
  }

  /**
   * Renders DEFAULT_FORMAT in the default zone, e.g. 2001-01-04T02:03:05 +0700 in a zone seven
   * hours ahead.
   */
  @Override
  public String toString() {
    return format(DEFAULT_FORMAT);
  }

  /**
   * Returns a new value whose instant is moved back by the zone and DST offset in force at this
   * instant, so its local fields read as the UTC wall time: with a zone at +07:00, local 09:00
   * becomes a value reading 02:00. The result is a different instant, not the same instant in
   * another zone, and this object is unchanged.
   */
  public DateTimeValue toUtc() {
    // Calendar.getInstance uses the default zone, whose offsets are read below.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(this.calendar.getTime());
    int offset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    calendar.add(Calendar.MILLISECOND, offset);

    Date d = calendar.getTime();

    return new DateTimeValue(d);
  }

  public String toLongDate() {
    return format("D");
  }

  public String toShortDate() {
    return format("d");
  }

  public String toLongTime() {
    return format("T");
  }

  public String toShortTime() {
    return format("t");
  }

  /**
   * Inverse of the ticks constructor: the millisecond count times 10000 plus the fixed offset, so
   * passing ticks() back to new DateTimeValue(long) gives the same millisecond instant.
   */
  public long ticks() {
    return unixMillisToTicks(calendar.getTimeInMillis());
  }

  public int getYear() {
    return calendar.get(Calendar.YEAR);
  }

  public int getMonth() {
    return calendar.get(Calendar.MONTH) + 1;
  }

  public int getDay() {
    return calendar.get(Calendar.DATE);
  }

  /**
   * Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this returns 0 for Sunday
   * through 6 for Saturday.
   */
  public int getDayOfWeek() {
    return calendar.get(Calendar.DAY_OF_WEEK) - 1;
  }

  /**
   * Depends on the default locale's first day of week and minimal days in the first week.
   */
  public int getWeekOfMonth() {
    return calendar.get(Calendar.WEEK_OF_MONTH);
  }

  public int getDayOfYear() {
    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Actual length of the current month, e.g. 31 for March and 29 for February in a leap year.
   */
  public int getLastDayOfMonth() {
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  public int getHour() {
    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  public int getMinute() {
    return calendar.get(Calendar.MINUTE);
  }

  public int getSecond() {
    return calendar.get(Calendar.SECOND);
  }

  public int getMillisecond() {
    return calendar.get(Calendar.MILLISECOND);
  }

  public Date toDate() {
    return calendar.getTime();
  }

  /**
   * Only values longer than ten characters are changed, and only their last six characters are
   * examined; shorter values come back trimmed but otherwise unchanged. Converted offsets take the
   * +hhmm form that SimpleDateFormat's Z letter parses.
   */
  private static String normalizeOffset(String value) {
    if (StringUtil.isEmpty(value))
      return value;

    value = value.trim();

    if (value.length() > 10) {
      // Sign and colon positions are counted inside this six-character tail; for 2001/01/04
      // 02:03:05 +07:00 the tail is +07:00, with the sign at 0 and the colon at 3.
      String s = value.substring(value.length() - 6);
      int plus = s.lastIndexOf("+");
      int minus = s.lastIndexOf("-");
      int colon = s.lastIndexOf(":");
      String n = null;
      String h = null;

      if (plus == 4 || minus == 4) {
        // ..+7 => ..+0700 or ..-7 => ..-0700
        n = s.substring(0, 5) + "0" + s.substring(5) + "00";
        h = value.substring(0, value.length() - 6);
        value = h + n;
      }
      else if (plus == 3 || minus == 3) {
        // ..+07 => ..+0700 or ..-07 => ..-0700
        n = s + "00";
        h = value.substring(0, value.length() - 6);
        value = h + n;
      }
      else if ((plus == 1 || minus == 1) && colon == 3) {
        // ..+7:00 => ..+0700 or ..-7:00 => ..-0700
        n = s.substring(0, 2) + "0" + s.substring(2, 3) + s.substring(4);
        h = value.substring(0, value.length() - 6);
        value = h + n;
      }
      else if ((plus == 0 || minus == 0) && colon == 3) {
        // ..+07:00 => ..+0700 or ..-07:00 => ..-0700, unless preceded by GMT
        String rest = value.substring(value.length() - 9, value.length() - 6);

        // A GMT+07:00 ending is left as is, since Z also accepts that general zone form when
        // parsing.
        if (!"GMT".equals(rest)) {
          n = s.substring(0, 3) + s.substring(4);
          h = value.substring(0, value.length() - 6);
          value = h + n;
        }
      }
    }
    return value;
  }

  /**
   * Starts from instant 0 and adds seconds, so 86400 gives one day later; an int limits the reach
   * to about 68 years either side.
   */
  public static DateTimeValue fromEpochSeconds(int seconds) {
    DateTimeValue dt = new DateTimeValue(new Date(0));
    dt.addSeconds(seconds);
    return dt;
  }

  /**
   * Milliseconds since 1970-01-01T00:00Z, the value Date.getTime reports.
   */
  public long getIntMillis() {
    return calendar.getTime().getTime();
  }

  // Converts a .NET style pattern into a SimpleDateFormat pattern; quoted text is copied unchanged.
  private static String toJavaPattern(String format) {
    if (StringUtil.isEmpty(format))
      return format;

    // Walks the pattern one quote at a time: text outside quotes (state 1) gets the letter
    // rewrites, text inside (state 0) is copied. Each chunk starts at the quote that ended the
    // previous one, so the quotes are kept; yyyy-MM-dd'T'HH:mm:ss.fff splits into yyyy-MM-dd, 'T
    // and 'HH:mm:ss.fff, giving yyyy-MM-dd'T'HH:mm:ss.SSS.
    StringBuffer buffer = new StringBuffer();
    int begin = -1;
    int lastBegin = 0;
    int state = 1;

    do {
      begin = format.indexOf("'", begin + 1);
      int end = begin;
      String chunk;
      if (state != 0) {
        if (begin == -1)
          end = format.length();
        // dddd must be rewritten before ddd or it would become EEEd. Every t and g outside quotes
        // changes, so tt becomes aa and gg becomes GG, and a literal letter such as T survives
        // only when quoted.
        chunk = format.substring(lastBegin, end).replaceAll("f", "S").replaceAll("z", "Z").
            replaceAll("dddd", "EEEE").replaceAll("ddd", "EEE").replaceAll("t", "a").replaceAll("g", "G");
        buffer.append(chunk);
        state = 0;
      }
      else {
        // If a quoted section is still open when no quote remains, end is -1 here and substring
        // throws, so quotes must be balanced.
        chunk = format.substring(lastBegin, end);
        buffer.append(chunk);
        state = 1;
      }
      lastBegin = begin;
    }
    while (begin > -1);

    return buffer.toString();
  }

  /**
   * Integer division truncates toward zero, then the fixed millisecond offset between the two
   * origins is subtracted.
   */
  private static long ticksToUnixMillis(long ticks) {
    return ticks / 10000 - 62135596800000L;
  }

  private static long unixMillisToTicks(long millis) {
    // Exact inverse of ticksToUnixMillis for whole milliseconds; millis 0 gives
    // 621355968000000000. The multiply overflows a long once millis passes about 8.6e14.
    return (millis + 62135596800000L) * 10000;
  }

  private static long fileTimeToUnixMillis(long fileTime) {
    return fileTime / 10000 - 11644473600000L;
  }

  /**
   * Same scheme as the ticks pair with a different offset; millis 0 gives 116444736000000000.
   */
  private static long unixMillisToFileTime(long millis) {
    return (millis + 11644473600000L) * 10000;
  }
  
  /**
   * Demo driver printing sample constructions, arithmetic, formats and parses; the first exception
   * stops the run and only its message is printed.
   */
  public static void main(String[] args) {
    DateTimeValue  dt1 = DateTimeValue.now();
    System.out.println(dt1.toString());

    try {
      DateTimeValue  dt2 = new DateTimeValue(2001, 1, 1, 1, 1, 1);
      dt2.addYears(1);
      dt2.addMonths(2);
      dt2.addDays(3);
      dt2.addHours(4);
      dt2.addMinutes(5);
      dt2.addSeconds(6);
      dt2.addMilliseconds(7);
      System.out.println(dt2.toString());

      DateTimeValue  dt3 = DateTimeValue.now();
      System.out.println(dt2.compareTo(dt3));
      // Prints false: 200 is a century not divisible by 400.
      System.out.println("isLeapYear200 " + DateTimeValue.isLeapYear(200));
      System.out.println("isLeapYear2004 " + DateTimeValue.isLeapYear(2004));

      System.out.println("toLongDate " + dt2.toLongDate());
      System.out.println("toShortDate " + dt2.toShortDate());
      System.out.println("toLongTime " + dt2.toLongTime());
      System.out.println("toShortTime " + dt2.toShortTime());

      DateTimeValue   dt4 = new DateTimeValue(2001, 1, 1, 1, 1, 1);
      DateTimeValue   dt5 = new DateTimeValue(2001, 1, 1, 1, 1, 1);
      System.out.println(dt4.compareTo(dt5));
      System.out.println(dt4.isEqualTo(dt5));

      DateTimeValue   dt6 = new DateTimeValue(2001, 1, 4, 2, 3, 5);
      // Prints -262924 in zones without an offset change over those days, since dt4 is earlier
      // than dt6.
      System.out.println("between " + dt4.differenceIn(dt6, DateTimeValue.INTERVAL_SECONDS));

      System.out.println("d " + dt6.format("d"));
      System.out.println("D " + dt6.format("D"));
      System.out.println("f " + dt6.format("f"));
      System.out.println("F " + dt6.format("F"));
      System.out.println("g " + dt6.format("g"));
      System.out.println("G " + dt6.format("G"));
      System.out.println("R " + dt6.format("R"));
      System.out.println("s " + dt6.format("s"));
      System.out.println("t " + dt6.format("t"));
      System.out.println("T " + dt6.format("T"));
      System.out.println("u " + dt6.format("u"));
      System.out.println("U " + dt6.format("U"));
      System.out.println("yyyy-MM-dd HH:mm:ss z " + dt6.format("yyyy-MM-dd HH:mm:ss z"));
      System.out.println("yyyy-MM-dd HH:mm:ss.fff " + dt1.format("yyyy-MM-dd HH:mm:ss.fff"));
      System.out.println("ddd, yyyy-MM-dd HH:mm:ss " + dt1.format("ddd, yyyy-MM-dd HH:mm:ss"));
      System.out.println("ddd, dd MMM yyyy HH:mm:ss.ff zzzz " + dt1.format("ddd, dd MMM yyyy HH:mm:ss.ff zzzz"));
      System.out.println("yyyy-MM-dd HH:mm tt " + dt1.format("yyyy-MM-dd HH:mm tt"));
      System.out.println("gg yyyy-MM-dd " + dt1.format("gg yyyy-MM-dd"));
      System.out.println("file " + dt6.format("file"));

      DateTimeValue   fdt = new DateTimeValue(129300428476875000L, true); 
      System.out.println("fticks fdt " + fdt.format("s"));

      long  ticks = dt6.ticks();
      System.out.println("ticks " + ticks);
      DateTimeValue   dt7 = new DateTimeValue(ticks);
      // ticks() and the ticks constructor keep the same instant, and both calendars have default
      // settings, so isEqualTo prints true.
      System.out.println(dt7.toString() + " | " + dt6.isEqualTo(dt7));

      System.out.println("dt3.getYear() " + dt7.getYear());
      System.out.println("dt3.getMonth() " + dt7.getMonth());
      System.out.println("dt3.getDay() " + dt7.getDay());
      System.out.println("dt3.getDayOfWeek() " + dt7.getDayOfWeek());
      System.out.println("dt3.getDayOfYear() " + dt7.getDayOfYear());
      System.out.println("dt3.getHour() " + dt7.getHour());
      System.out.println("dt3.getMinute() " + dt7.getMinute());
      System.out.println("dt3.getSecond() " + dt7.getSecond());
      System.out.println("dt3.getMillisecond() " + dt7.getMillisecond());

      DateTimeValue   dt8 = new DateTimeValue(2011, 3, 6);
      System.out.println(dt8.toString());
      // 6 March 2011 is a Sunday, so this prints 0; the last-day line prints 31.
      System.out.println("getDayOfWeek " + dt8.getDayOfWeek());
      System.out.println("getWeekOfMonth " + dt8.getWeekOfMonth());
      System.out.println("getLastDayOfMonth " + dt8.getLastDayOfMonth());
      
      DateTimeValue dt9 = DateTimeValue.parseWithFormat("2001-01-04T02:03:05 +0700", "yyyy-MM-dd'T'HH:mm:ss zzz");
      System.out.println("parse format 2001-01-04T02:03:05 +0700 => " + dt9.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

      DateTimeValue dt10 = DateTimeValue.parseWithFormat("Fri, 2012-05-25 13:39:04.016", "ddd, yyyy-MM-dd HH:mm:ss.fff");
      System.out.println("parse format Fri, 2012-05-25 13:39:54.016 => " + dt10.format("ddd, yyyy-MM-dd HH:mm:ss.fff"));

      DateTimeValue dt11 = DateTimeValue.parseWithFormat("Fri, 25 May 2012 14:15:44.650 +0800", "ddd, dd MMM yyyy HH:mm:ss.fff zzzz");
      System.out.println("parse format Fri, 25 May 2012 14:15:44.650 +0800 => " + dt11.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

      // normalizeOffset turns +07:00 into +0700 before the ZZZ pattern parses it.
      DateTimeValue dt12 = DateTimeValue.parseWithFormat("2001/01/04 02:03:05 +07:00", "yyyy/MM/dd HH:mm:ss zzz");
      System.out.println("parse format 2001/01/04 02:03:05 +07:00 => " + dt12.format("yyyy/MM/dd HH:mm:ss zzz"));

      DateTimeValue dt13 = DateTimeValue.parseWithFormat("2001/01/04 02:03:05 EST", "yyyy/MM/dd HH:mm:ss zzz");
      System.out.println("parse format 2001/01/04 02:03:05 EST => " + dt13.format("yyyy/MM/dd HH:mm:ss zzz"));

      DateTimeValue dt14 = DateTimeValue.parseWithFormat("3/4/2012", "M/d/yyyy");
      System.out.println("parse format 3/4/2012 => " + dt14.format("M/d/yyyy"));

      DateTimeValue dt15 = DateTimeValue.parseWithFormat("03/04/2012 05:06:07 AM", "MM/dd/yyyy HH:mm:ss tt");
      System.out.println("parse format 03/04/2012 05:06:07 AM => " + dt15.format("MM/dd/yyyy HH:mm:ss tt"));

      DateTimeValue dt16 = DateTimeValue.parse("2001-01-04T02:03:05 +0700");
      System.out.println("parse 2001-01-04T02:03:05 +0700 => " + dt16.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

      DateTimeValue dt17 = DateTimeValue.parse("2012-05-25 13:39:04.016");
      System.out.println("parse 2012-05-25 13:39:54.016 => " + dt17.format("yyyy-MM-dd HH:mm:ss.fff"));

      DateTimeValue dt18 = DateTimeValue.parse("Fri, 25 May 2012 14:15:44.650 +0800");
      System.out.println("parse Fri, 25 May 2012 14:15:44.650 +0800 => " + dt18.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

      DateTimeValue dt19 = DateTimeValue.parse("2001/01/04 02:03:05 +07:00");
      System.out.println("parse 2001/01/04 02:03:05 +07:00 => " + dt19.format("yyyy/MM/dd HH:mm:ss zzz", true));

      DateTimeValue dt20 = DateTimeValue.parse("2001/01/04 02:03:05 EST");
      System.out.println("parse 2001/01/04 02:03:05 EST => " + dt20.format("yyyy/MM/dd HH:mm:ss zzz"));

      DateTimeValue dt21 = DateTimeValue.parse("3-4-2012");
      System.out.println("parse 3-4-2012 => " + dt21.format("M-d-yyyy"));

      DateTimeValue dt22 = DateTimeValue.parse("3/4/2012");
      System.out.println("parse 3/4/2012 => " + dt22.format("M/d/yyyy"));

      DateTimeValue dt23 = DateTimeValue.parse("7/24/03");
      System.out.println("parse 7/24/03 => " + dt23.format("MM/dd/yy"));

      DateTimeValue dt24 = DateTimeValue.parse("03/04/2012 05:06:07 AM");
      System.out.println("parse 03/04/2012 05:06:07 AM => " + dt24.format("MM/dd/yyyy HH:mm:ss tt"));

      DateTimeValue dt25 = DateTimeValue.parse("2012-06-09T10:42:45Z");
      // With utc true the GMT wall time is printed, and the Z is appended by hand.
      System.out.println("parse 2012-06-09T10:42:45Z => " + dt25.format("yyyy-MM-dd'T'HH:mm:ss", true) + "Z");

      DateTimeValue dt26 = DateTimeValue.parse("2007-02-20T08:36:00+10:00");
      // The sszzz pattern meets the colon insertion in format, so the offset prints as +hh:mm.
      System.out.println("parse 2007-02-20T08:36:00+10:00 => " + dt26.format("yyyy-MM-dd'T'HH:mm:sszzz"));
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }
}
