/*
 * Implements a SQL-style STUFF. evaluate replaces a run of characters at a 1-based position with
 * another string, and getInfo describes the four inputs for callers that list functions.
 */
package SylaVik;

/**
The STUFF function inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.
*/
public class StuffFunction extends BaseFunction implements Described {

  
  public String getInfo() {    return "<rsb:info title='STUFF(character_expression , start , length , replaceWith_expression)' desc='The STUFF function inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'>"+
    "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"+
    "<input name='character_expression' desc='The string expression.' req='true' />"+
    "<input name='start' desc='The integer value that specifies the location to start deletion and insertion. If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' />"+
    "<input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' />"+
    "<input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' />"+
    
    "<output desc='The new string.'/>"+
    "</rsb:info>"; 
  }
  

	@Override
	public String evaluate(String[] parameters) throws RsbException {
		// A wrong number of arguments, including a null array, raises an error rather than
		// returning null.
		if(parameters == null || parameters.length != 4) {
      throw ErrorFactory.createException(StringUtil.nameOf(this), "You must set four parameters.", new Object[0]);
		}
	    //no input string passed in
		if(parameters[0] == null) { return null; }
    String input = parameters[0];
    // A null replacement counts as empty, so the call then only deletes.
    String substitute = parameters[3] == null ? "" : parameters[3];
    int start;
    try {
      // Converts the 1-based start to a 0-based index. A null or non-numeric value fails parseInt
      // and is reported as this error.
      start = Integer.parseInt(parameters[1]) - 1;
    } catch(Exception e) {
      throw ErrorFactory.createException(StringUtil.nameOf(this), "You must specify an integer for the start position.", new Object[0]);
    }
    int length;
    try {
      length = Integer.parseInt(parameters[2]);
    } catch(Exception e) {
      throw ErrorFactory.createException(StringUtil.nameOf(this), "You must specify an integer for the length.", new Object[0]);
    }
    // A start of 0 becomes -1 and gives null, as does any start past the last character; an empty
    // input therefore always gives null. A length of 0 inserts without deleting.
    if (start < 0 || start >= input.length() || length < 0) {
      return null;
    }
    
    // The tail is clipped to the end of input, so a length that runs past the end deletes up to
    // the end. For example, ("abcdef", "2", "3", "XY") gives start 1, keeps "a", resumes at index
    // 4 and returns "aXYef".
    return input.substring(0, start) + substitute + input.substring(Math.min(input.length(), start + length));
	}
}
