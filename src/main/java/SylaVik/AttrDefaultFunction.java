/*
 * Implements the def formatter, which picks its result by whether the attribute value exists.
 */
package SylaVik;

public class AttrDefaultFunction extends AbstractFunction implements Described {
   public String getInfo() {
      return "<rsb:info title=\'[rss:attr | def([notexists][, exists])]\' desc=\'Checks for the existence of an attribute and returns the specified parameter value if it does not.\'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name=\'notexists\'    desc=\'The value to return if the attribute value does not exist.\' default=\'\'/><input name=\'exists\' desc=\'The value to return if the original attribute exists. If not specified, the original value of the attribute is returned.\'/><output desc=\'Returns the first parameter if the attribute does not exist, the second parameter if it does.\'/></rsb:info>";
   }

   @Override
   public String evaluate(String value, String[] args) throws RsbException {
      // For an existing value, args {"x"} keeps the value and args {"x","y"} gives "y".
      String result = args.length < 2?value:args[1];
      // A null value means the attribute is absent and overrides the choice above: args {"x"}
      // gives "x", and no args gives "".
      if(value == null) {
         result = args.length < 1?"":args[0];
      }

      return result;
   }
}
