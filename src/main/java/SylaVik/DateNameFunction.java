/*
 * Implements a DATENAME-style function. evaluate takes a date-part name and a date-time string and
 * returns that part of the date as text. The static table maps each accepted part name and
 * abbreviation to one of the integer codes. evaluate lowercases the first argument, looks it up,
 * and switches on the resulting code. Numeric parts come from DateTimeValue getters, while month
 * and weekday are formatted as names, and describe returns the markup that documents the function
 * to callers.
 */
package SylaVik;

import java.util.Calendar;
import java.util.Hashtable;

public class DateNameFunction extends BaseFunction implements Described
{
	private static final int YEAR = 0;
	private static final int QUARTER = 1;
	private static final int MONTH = 2;
	private static final int DAY_OF_YEAR = 3;
	private static final int DAY = 4;
	private static final int WEEK = 5;
	private static final int WEEKDAY = 6;
	private static final int HOUR = 7;
	private static final int MINUTE = 8;
	private static final int SECOND = 9;
	private static final int MILLISECOND = 10;
	private static final int MICROSECOND = 11;
	private static final int NANOSECOND = 12;
	private static final int TZOFFSET = 13;
	/**
	 * Keys are lowercase names and values are the int codes boxed to Integer, which evaluate
	 * unboxes; several aliases share one code, e.g. "yy" and "yyyy" both give YEAR.
	 */
	static Hashtable datePartCodes = new Hashtable();

	static
	{
		datePartCodes.put("year", YEAR);
		datePartCodes.put("yy", YEAR);
		datePartCodes.put("yyyy", YEAR);

		datePartCodes.put("quarter", QUARTER);
		datePartCodes.put("qq", QUARTER);
		datePartCodes.put("q", QUARTER);

		datePartCodes.put("month", MONTH);
		datePartCodes.put("mm", MONTH);
		datePartCodes.put("m", MONTH);

		datePartCodes.put("dayofyear", DAY_OF_YEAR);
		datePartCodes.put("dy", DAY_OF_YEAR);
		datePartCodes.put("y", DAY_OF_YEAR);

		datePartCodes.put("day", DAY);
		datePartCodes.put("dd", DAY);
		datePartCodes.put("d", DAY);

		datePartCodes.put("week", WEEK);
		datePartCodes.put("wk", WEEK);
		datePartCodes.put("ww", WEEK);


		datePartCodes.put("weekday", WEEKDAY);
		datePartCodes.put("dw", WEEKDAY);

		datePartCodes.put("hour", HOUR);
		datePartCodes.put("hh", HOUR);

		datePartCodes.put("minute", MINUTE);
		datePartCodes.put("mi", MINUTE);
		datePartCodes.put("n", MINUTE);

		datePartCodes.put("second", SECOND);
		datePartCodes.put("ss", SECOND);
		datePartCodes.put("s", SECOND);

		datePartCodes.put("millisecond", MILLISECOND);
		datePartCodes.put("ms", MILLISECOND);

		datePartCodes.put("microsecond", MICROSECOND);
		datePartCodes.put("mcs", MICROSECOND);

		datePartCodes.put("nanosecond", NANOSECOND);
		datePartCodes.put("ns", NANOSECOND);

		datePartCodes.put("tzoffset", TZOFFSET);
		datePartCodes.put("tz", TZOFFSET);
	}

	public String describe()
	{
		return "<rsb:info title='DATENAME(datepart , date)' desc='Returns the character string that represents the specified date part of the specified date.'>"+
				"<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"+
				"<input name='datepart' desc='The part of the date to return. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns), and TZoffset (tz).' req='true'/>"+
				"<input name='date' desc='The datetime expression.' req='true'/>"+
				"<output desc='The string that represents the specified date part of the specified date.' />"+
				"</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws RsbException
	{
		// Exactly two arguments are needed, and only the date part is checked here for null or
		// empty.
		if (args.length != 2)
			throw ErrorFactory.create(StringUtil.nameOf(this),"Two parameters are required.");

		if (args[0] == null || args[0].length() <= 0)
			throw ErrorFactory.create(StringUtil.nameOf(this),"The date part cannot be null.");

		String dateString = args[1];

		DateTimeValue dateValue = null;
		// The date is parsed before the part name is looked up, so a bad date is reported even
		// when the part name is also invalid; any parse exception becomes one generic message.
		try{
			dateValue = DateTimeValue.parse(dateString);	
		}
		catch(Exception e){
			throw ErrorFactory.create(StringUtil.nameOf(this),"Invalid date-time string.");
		}

		// -1 matches no case, so an unknown part name falls through to the default branch.
		int dateCode = -1;

		// Lookup ignores case, e.g. "TZoffset" becomes "tzoffset" and finds TZOFFSET.
		if (datePartCodes.containsKey(args[0].toLowerCase()))
		{
			dateCode = (Integer)datePartCodes.get(args[0].toLowerCase());
		}

		switch (dateCode)
		{
			case YEAR:
				return "" + dateValue.getYear();
			case QUARTER:
				// Quarter from month: for a getMonth() of 11, (11-1)/3 is 3 by integer division,
				// and adding 1 gives quarter 4.
				return ""+(((dateValue.getMonth()-1)/3)+1);
			case MONTH:
				// Month and weekday return names from format patterns rather than numbers.
				return dateValue.format("MMMM");
			case DAY_OF_YEAR:
				return "" + dateValue.getDayOfYear();
			case DAY:
				 return "" + dateValue.getDay();
			case WEEK:
				// Counts Sunday-started weeks from January 1, using that date's DAY_OF_WEEK (1 for
				// Sunday through 7 for Saturday). If January 1 is a Saturday (7), day 1 gives
				// (1+7-2)/7+1 = 1, and day 2, the Sunday, gives (2+7-2)/7+1 = 2.
				Calendar c = Calendar.getInstance();
				c.setFirstDayOfWeek(Calendar.SUNDAY);
				c.set(dateValue.getYear(), Calendar.JANUARY, 1);
				int num = (dateValue.getDayOfYear() + c.get(Calendar.DAY_OF_WEEK) - 2) / 7 + 1;
				return "" + num;
			case WEEKDAY:
				return dateValue.format("dddd");
			case HOUR:
				return "" + dateValue.getHour();
			case MINUTE:
				return "" + dateValue.getMinute();
			case SECOND:
				return "" + dateValue.getSecond();
			case MILLISECOND:
				return "" + dateValue.getMillisecond();
			case MICROSECOND:
				// Derived from milliseconds only: 123 ms gives 123000 here and 123000000 for
				// nanoseconds.
				return "" + dateValue.getMillisecond() * 1000;
		 	case NANOSECOND:
				return "" + dateValue.getMillisecond() * 1000000;
			case TZOFFSET:
				// tzoffset and tz are accepted names but always end in this error.
				throw ErrorFactory.create(StringUtil.nameOf(this),"TZoffset is not yet supported.");
		 	default:
				throw new SoapFaultException(ErrorFactory.create("Invalid date-part string."));
		}
	}
}
