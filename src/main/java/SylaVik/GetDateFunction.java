/*
 * Keeps the current-timestamp behaviour of its parent and only adds describe, which returns
 * rsb:info markup for GETDATE() with a datetime output and no inputs.
 */
package SylaVik;

public class GetDateFunction extends CurrentTimestampFunction implements Described
{
  @Override
  public String describe()
  {
    return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>"
         + "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />"
         + "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/>"
         + "</rsb:info>";
  }
}
