/*
 * Implements the LEFT string function: returns the first n characters of a string, or the whole
 * string when it is shorter than n.
 */
package SylaVik;

public class LeftFunction extends BaseFunction implements Described {

	public LeftFunction() {
	}

	public String getDescription() {
		return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'>"
				+ "<ns prefix=SqlString "
				+ "        name=http://www.belvomex.com/formatters/string />"
				+ "<input name='character_expression' desc='The character expression.' required='true' />"
				+ "<input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' />"
				+ "<output desc='The substring.'/>" + "</rsb:info>";
	}

	@Override
	public String evaluate(String[] xmlAtts) throws RsbException {
		// Exactly two arguments are required, and a null string yields null.
		if (xmlAtts.length != 2) {
			throw ErrorFactory.create("left",
					"Two parameters are required.", new Object[] {});
		}

		if (xmlAtts[0] == null) {
			return null;
		}

		String character_expression = xmlAtts[0];
		int integer_expression = -1;
		// A count that does not parse stays -1 and fails the check below, just as a negative count
		// does.
		try {
			integer_expression = Integer.parseInt(xmlAtts[1]);
		} catch (Exception e) {
		}

		if (integer_expression < 0) {
			throw ErrorFactory.create("left",
					"The count value requires a positive number.",
					new Object[] {});
		}

		// A count of zero returns an empty string; "abcdef" with 3 gives "abc", and with 10 gives
		// "abcdef".
		return character_expression.substring(0, Math.min(character_expression
				.length(), integer_expression));
	}

}
