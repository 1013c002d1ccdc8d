/*
 * Package-private concrete class that adds no members; all of its behaviour comes from
 * XmlFilterBase.
 */
package SylaVik;

class XmlFilterImpl extends XmlFilterBase {

}
