package SylaVik;

public class HtmlEncodeFunction extends AbstractFunction implements Described{

	public String getInfo(){
		return "<rsb:info title = '[rss:attr | htmlencode()]' desc='Converts the attribute value to an HTML-encoded string.'>" +
				"<ns prefix=HTML             name=http://www.acmesoft.example/formatters/html />" +
				"<input name='escapespaces' desc='Whether or not to encode spaces in the value. The default value is false.'>" +
				"<output desc='The result of HTML encoding.'/>" +
				"</rsb:info>";
	}

	/**
	 * Converts the attribute value to an HTML-encoded string.
	 * <p>
	 * Usage: <br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;[rss:attr | htmlencode()]
	 * @param data The attribute data.
	 * @param parms The function parms; the first one tells whether to encode spaces.
	 * @return The encoded value, or an empty string for empty data.
	 */
	@Override
	public String evaluate(String data, String[] parms){
		if (RsbUtil.isNullOrEmpty(data)) return "";
		if (parms != null && parms.length > 0){
			// Space encoding is on only when the first parameter equals "true", ignoring case. Any
			// other text means off, and a null first element throws NullPointerException. Further
			// parameters are ignored.
			return RsbUtil.htmlEncode(data, parms[0].toLowerCase().equals("true"));
		}
		return RsbUtil.htmlEncode(data, false);
	}

}
