package SylaVik;

/** {@link TextBuffer} under the name VTimeZone uses. */
class ICalBuilder extends TextBuffer {
}
