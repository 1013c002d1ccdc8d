package SylaVik;

/** Codec of any one primitive element. */
class ContentValue extends BlockCodec {
}
