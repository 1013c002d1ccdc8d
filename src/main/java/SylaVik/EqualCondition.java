/*
 * Builds an rsb:equals validator from a tag's attributes. It stores the attr, value and item
 * expressions and the action, and chooses a case-sensitive or case-insensitive comparison.
 */
package SylaVik;

import java.util.Enumeration;

class EqualCondition extends ValidatorBase {
   private String caseOption = null;

   public EqualCondition(TagAttributes tag) throws ParseException {
      this.tag = tag;
      this.child = null;
      int count = 0;

      // Attribute names match in any letter case; a name other than attr, action, item, value or
      // case ends parsing with a ParseException.
      for(Enumeration attributes = this.tag.attributes.elements(); attributes.hasMoreElements(); ++count) {
         Attribute attribute = (Attribute)attributes.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if(name.equalsIgnoreCase("attr")) {
            this.attrExpression = new AttributeExpression(value, this.tag);
         } else if(name.equalsIgnoreCase("action")) {
            this.action = value;
         } else if(name.equalsIgnoreCase("item")) {
            this.itemExpression = new AttributeExpression(value, this.tag);
         } else if(name.equalsIgnoreCase("value")) {
            this.valueExpression = new AttributeExpression(value, this.tag);
         } else {
            if(!name.equalsIgnoreCase("case")) {
               throw new ParseException("rsb:equals", "Unknown attribute " + name + ".", this.tag);
            }

            this.caseOption = value;
         }
      }

      this.comparison = "equals";
      // Only case="ignore" or case="insensitive", in any letter case, switches to
      // equalsignorecase; any other value, such as "true", keeps equals.
      if(this.caseOption != null && (this.caseOption.toLowerCase().equals("ignore") || this.caseOption.toLowerCase().equals("insensitive"))) {
         this.comparison = "equalsignorecase";
      }

      // The check runs after the loop, so attribute order does not matter; item and action stay
      // optional.
      if(this.attrExpression == null || this.valueExpression == null) {
         throw new ParseException("rsb:equals", "Attribute \'attr\' and \'value\' must be specified for rsb:equal.", this.tag);
      }
   }
}
