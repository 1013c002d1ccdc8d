/*
 * Implements an EOMONTH-style function that returns the last day of a month, shifted from a start
 * date by an optional number of months and formatted as year-month-day. getInfo supplies the
 * descriptive metadata, and evaluate validates the one or two arguments, parses them and computes
 * the date.
 */
package SylaVik;

public class EomonthFunction extends BaseFunction implements Described {
	public String getInfo() {
		return "<rsb:info title='EOMONTH(start_date [, month_to_add ])' "
				+ "desc='Returns the last day of the month that contains the specified date with an optional offset.'>"
				+ "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
				+ "<input name='start_date' desc='The datetime expression specifying the date for which to return the last day of the month.' req=true />"
				+ "<input name='month_to_add' desc='The optional integer expression specifying the number of months to add to start_date.' />"
				+ "<output desc='The date of the last day of the month.' xs:type='date'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws EngineException {
		// One or two arguments are accepted; zero, or more than two, throws before any parsing.
		if (args.length < 1) {
			throw ErrorFactory.create(StringUtil.nameOf(this),
					"At least one parameter is required.", new Object[0]);
		}

		if (args.length > 2) {
			throw ErrorFactory.create(StringUtil.nameOf(this),
					"You must set two parameters.", new Object[0]);
		}

		String startDate = args[0];
		String monthsToAdd = "";
		if (args.length > 1) {
			monthsToAdd = args[1];
		}

		DateTimeValue startDateTime = null;
		int intMonthsToAdd = 0;

		// A null or empty start_date gets the same error as an unparseable one.
		if ((startDate != null) && (startDate.length() > 0)) {
			try {
				startDateTime = DateTimeValue.parse(startDate);
			} catch (Exception e) {
				throw ErrorFactory.create(StringUtil.nameOf(this),
						"The value for start_date is not a valid date.", new Object[0]);
			}

			try {
				// An absent or empty offset stays 0, meaning the start month itself.
				if ((monthsToAdd != null) && (monthsToAdd.length() > 0)) {
					intMonthsToAdd = Integer.parseInt(monthsToAdd);
				}
			} catch (Exception e) {
				throw ErrorFactory.create(StringUtil.nameOf(this),
						"The value for month_to_add must be an integer.", new Object[0]);
			}

			// first day of the following month, then one day back
			startDateTime.addMonths(intMonthsToAdd + 1);
			// Only the shifted year and month are used, with day 1. Example: a January start with
			// offset 1 adds two months to reach March, takes March 1 and steps back a day, giving
			// the last day of February, 28 or 29 by year. An offset of -1 adds nothing and gives
			// the last day of the previous month.
			DateTimeValue dateAfter = new DateTimeValue(startDateTime.getYear(),
					startDateTime.getMonth(), 1);
			dateAfter.addDays(-1);

			return dateAfter.format("yyyy-MM-dd");
		} else {
			throw ErrorFactory.create(StringUtil.nameOf(this),
					"The value for start_date is not a valid date.", new Object[0]);
		}
	}
}
