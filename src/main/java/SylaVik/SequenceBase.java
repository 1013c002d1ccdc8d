package SylaVik;

/** ASN.1 element kept as its tag and content. */
class SequenceBase extends ContentInfo {
}
