package SylaVik;

/** {@link XmlHelper} under the name VTimeZone uses. */
class ICalReadHelper extends XmlHelper {
}
