package SylaVik;

/** Base of the XML mapping components. */
public abstract class AbstractXmlBase {
}
