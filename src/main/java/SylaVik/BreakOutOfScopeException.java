/*
 * Parse error raised when an rsb:break tag appears outside an enum or a call.
 */
package SylaVik;

class BreakOutOfScopeException
extends ParseException {

  public BreakOutOfScopeException(TagAttributes attr) {

    super("rsb:break", "rsb:break can only be used within a enum or call", attr);
  }
}
