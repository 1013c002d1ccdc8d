/*
 * Concrete class that adds no members; all of its behaviour comes from AbstractXmlBase.
 */
package SylaVik;

public class XmlBaseImpl extends AbstractXmlBase {
}
