/*
 * Implements SIN. evaluate accepts exactly one argument, parses it as an angle in radians and
 * returns Math.sin of it as a string, and describe returns the matching rsb:info markup.
 */
package SylaVik;

public class SinFunction extends BaseFunction implements Described
{
  @Override
  public String evaluate(String[] parameters) throws RsbException
  {
    if (parameters.length != 1)
      throw ErrorFactory.create("SIN", "You must set one parameter.");
    
    double[] output = new double[1];
    // tryParse writes the parsed value into output[0], and a parse failure goes to
    // NumberParser.invalidNumber.
    if (!NumberParser.tryParse(parameters[0], output))
      NumberParser.invalidNumber("SIN", parameters[0]);    
   
    // Uses Java's double-to-string form, so an argument of 0 yields "0.0".
    return Math.sin(output[0]) + "";    
  }


  public String describe()
  {
    return "<rsb:info title='SIN ( float_expression )' desc='Returns the trigonometric sine of the angle in radians.'>"
    + "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"
    + "<input name='float_expression' desc='The float expression specifying the angle in radians.' required='true' />"
    + "<output desc='The trigonometric sine.' xs:type='double'/>"
    + "</rsb:info>";
  }
}
