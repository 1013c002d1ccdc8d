package SylaVik;

/** {@link ICalWriter} under the name VTimeZone uses. */
class ICalUtil extends ICalWriter {
}
