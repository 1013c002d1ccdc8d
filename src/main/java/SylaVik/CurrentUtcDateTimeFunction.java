/*
 * Implements a function that takes no arguments and returns the current instant as text in UTC.
 * getDocumentation returns a markup block describing the function.
 */
package SylaVik;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CurrentUtcDateTimeFunction extends BaseFunction implements Described{
	
	public String getDocumentation(){
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as a UTC datetime value. It is equal to GETUTCDATE.'>");
		sb.append("<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />");
		sb.append("<output desc='The current system date formatted as specified.' xs:type='datetime'/>");
		sb.append("</rsb:info>");		
		return sb.toString();
	}

	@Override
	public String evaluate(String[] args) throws RsbException{
		// Any argument at all is rejected, so callers must pass an empty array.
		if(args.length != 0){
			throw ErrorFactory.create(StringUtil.nameOf(this), "No parameters are accepted.");
		}
		
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		// With the zone fixed to UTC, the trailing Z pattern always renders a +0000 offset.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(d);
	}
	
}
