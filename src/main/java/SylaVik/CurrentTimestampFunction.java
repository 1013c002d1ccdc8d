/*
 * Gives the current local date and time from the system clock in the default zone, formatted with
 * the shared DATETIME pattern; describe supplies its info block.
 */
package SylaVik;

import java.time.LocalDateTime;

public class CurrentTimestampFunction extends BaseFunction implements Described {
  public String describe() {
    return "<rsb:info title='CURRENT_TIMESTAMP' desc='Returns the current time stamp of the database system as a datetime value.'>"
        + "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 0, 0, a -> LocalDateTime.now().format(DATETIME));
  }
}
