package SylaVik;

public class Base64DecodeFunction extends AbstractFunction implements Described{

	public String getInfo(){
		// This markup describes the function: its call syntax, namespace prefix and output.
		return "<rsb:info title = '[rss:attr | base64decode()]' desc='Converts the attribute value to an base-64-decoded string.'>" +
				"<ns prefix=String         name=http://www.acmesoft.example/formatters/string />" +
				"<output desc='The result of base-64 decoding.'/>" +
				"</rsb:info>";
	}

	/**
	 * Converts the attribute value to a base-64-decoded string.
	 * <p>
	 * Usage: <br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;[rss:attr | base64decode()]
	 * @param data The attribute data.
	 * @param parms The function parms.
	 * @return The decoded value, or an empty string for empty data.
	 */
	@Override
	public String evaluate(String data, String[] parms) throws RsbException{
		// Null counts as empty, so the decoder never receives null or an empty string.
		if (RsbUtil.isNullOrEmpty(data)) return "";
		return RsbUtil.base64Decode(data);
	}

}
