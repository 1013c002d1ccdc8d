/*
 * Implements the ASIN expression function, which returns the arc sine of one numeric argument as a
 * string.
 */
package SylaVik;

public class ArcSineFunction extends BaseFunction implements Described {
   public String getInfo() {
      return "<rsb:info title=\'ASIN ( float_expression )\' desc=\'Returns the arc sine, the angle in radians whose sine is the specified float expression.\'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name=\'float_expression\' desc=\'The float expression that specifies the sine of the angle to be returned. Values outside the range from -1 to 1 return null.\' required=\'true\' /><output desc=\'The angle in radians.\' xs:type=\'double\'/></rsb:info>";
   }

   @Override
   public String evaluate(String[] args) throws RsbException {
      if(args.length != 1) {
         throw ErrorFactory.functionError("ASIN", "You must set one parameter.", new Object[0]);
      } else {
         double[] parsed = new double[1];
         // tryParse writes the number into parsed[0]; if parsing fails, the raw text is handed to
         // invalidNumber.
         if(!NumberParser.tryParse(args[0], parsed)) {
            NumberParser.invalidNumber("ASIN", args[0]);
         }

         // Inputs outside -1 to 1 return null instead of NaN; input 1 gives "1.5707963267948966".
         return Math.abs(parsed[0]) > 1 ? null : "" + Math.asin(parsed[0]);
      }
   }
}
