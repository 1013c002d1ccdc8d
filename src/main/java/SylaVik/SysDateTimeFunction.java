package SylaVik;

/** SYSDATETIME(): the current time stamp, as CURRENT_TIMESTAMP. */
public class SysDateTimeFunction extends CurrentTimestampFunction implements Described {
}
