/*
 * Produces HTML img tags that request Google-o-meter gauge charts, one tag per data value,
 * concatenated into a single string. describe returns the formatter's rsb:info metadata.
 */
package SylaVik;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoogleOMeterFormatter implements Described {
	public String describe() {	    
		return "<rsb:info title='[rss:attr | googlemeter([label][, width][, height])]' desc='Returns a Google-o-meter chart pointing to the specified attr value.'>" + 
			"<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />" + 
			"<input name='label'  desc='Chart Label' default='' />" +
			"<input name='width'  desc='The width of the chart.' default='400' />" +
			"<input name='height' desc='The height of the chart.' default='600' />" +
			"<output desc='Google-o-meter chart pointing to the specified attr value.'/>" +
			"</rsb:info>";
	}
	
	public String formatChart(String[] data, String[] args) throws RsbException {	    
		String result = "";
		// These are the defaults when args is short. args[1] replaces height and args[2] replaces
		// width, and the two go into chs as heightxwidth.
		String height = "225";
		String width = "125";
		if (args.length > 1) {
		    height = args[1];
		}
		if (args.length > 2) {
            width = args[2];
        }
		for (int n = 0; n < data.length; n++) {
			String label = data[n] + "%";
			// When args[0] is given, every gauge shares that label; otherwise each gauge is
			// labelled with its own value plus "%".
			if (args.length > 0) {
		        label = args[0];
		    }			
			result += "<img src='";
			// Each parameter is URL-encoded. For example, data {"70"} with no args gives
			// chs=225x125&cht=gom&chd=t:70&chl=70%25.
			result += "http://chart.apis.google.com/chart?chs=" + encodeParam(height) + "x" + encodeParam(width) + "&cht=gom&chd=t:" + encodeParam(data[n]) + "&chl=" + encodeParam(label);				
			result += "'>";
		}
		return result;		
	}	

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
