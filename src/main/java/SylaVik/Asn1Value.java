package SylaVik;

/** Any ASN.1 value that an element list can hold. */
abstract class Asn1Value {
}
