package SylaVik;

/** Codec of any one element kept as its tag and value. */
class XmlFilterBase extends AsnCodec {
}
