/*
 * Turns the attributes of an rsb:notnull tag into a validator. attr and item become
 * AttributeExpressions, and action is stored as given. Names are matched case-insensitively, and
 * any other attribute name raises ParseException naming the tag.
 */
package SylaVik;

import java.util.Enumeration;

class NotNullValidator extends ValidatorBase
{
  public NotNullValidator(TagAttributes attrs) throws ParseException
  {
    int len = 0;
    tagAttributes = attrs;
    defaultValue = null;
    String attrname;
    String value;
    for(Enumeration en = tagAttributes.attributes.elements(); en.hasMoreElements(); len++)
    {
      Attribute attr = (Attribute)en.nextElement();
      attrname = attr.getName();
      value = attr.getValue();
      if(attrname.equalsIgnoreCase("attr"))
      {
        attrExpression = new AttributeExpression(value, tagAttributes);
        continue;
      }
      if(attrname.equalsIgnoreCase("action"))
      {
        action = value;
        continue;
      }
      if(attrname.equalsIgnoreCase("item"))
      {
        itemExpression = new AttributeExpression(value, tagAttributes);
      } else
      {
        throw new ParseException("rsb:notnull", "Unknown attribute " + attrname + ".", tagAttributes);
      }
    }

    validatorName = "notnull";
    // At least one of attr or item must appear, though the message mentions only attr. A repeated
    // attribute keeps its last value.
    if(attrExpression == null && itemExpression == null)
      throw new ParseException("rsb:notnull", "Attribute 'attr' must be specified for rsb:notnull.", tagAttributes);
    else
      return;
  }
}
