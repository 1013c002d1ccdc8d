/*
 * Formats a numeric string as a US-style decimal with a fixed number of fraction digits, by
 * default two.
 */
package SylaVik;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatter extends FormatterBase implements Described {

    public String getDescription () {
	return "<rsb:info " + 
	    	    "title='[rss:attr | decimal([count])]' " +
		    "desc='Returns the numeric value formatted as a decimal number.'>" +
		
		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +

		"<input name='count' desc='Indicates how many places to the right of the decimal are displayed.' default='2'/>" +
		"<output desc='The original value formated as decimal.'/>" +
	    "</rsb:info>";
    }

     @Override
     public String format (String input, String[] args) throws RsbException {
        int count = 2;
	// A missing or unreadable first argument leaves two places; the input value is parsed with 0.0
	// as its fallback.
	if (args != null && args.length > 0)
	    count = StringUtil.parseInt (args[0], 2);
	double value = StringUtil.parseDouble (input, 0.0);

        // Locale.US gives '.' as the decimal point and ',' for grouping, so 1234.5 with two places
        // gives "1,234.50".
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
	// A negative count skips both the digit limits and the rounding, so the format's own defaults
	// apply.
	if (count >= 0) {
            nf.setMaximumFractionDigits(count);
            nf.setMinimumFractionDigits(count);
	    // Building the BigDecimal from Double.toString rounds the written decimal half-up: "2.675"
	    // with two places becomes 2.68, not the 2.67 the binary double would give.
	    BigDecimal b = new BigDecimal(Double.toString(value));
	    value = b.setScale(count, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	return nf.format (value);
     }
}
