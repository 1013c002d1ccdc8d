package SylaVik;

/** GETUTCDATE(): the current UTC date and time, as SYSUTCDATETIME. */
public class GetUtcDateFunction extends CurrentUtcDateTimeFunction implements Described {
}
