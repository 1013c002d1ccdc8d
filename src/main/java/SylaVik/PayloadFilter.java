/*
 * ASN.1 element with tag 48 that holds a prefix sequence followed by a payload element. encode
 * writes both into a child encoder and emits it under the tag, and decode reads them back in the
 * same order.
 */
package SylaVik;

class PayloadFilter extends ContentInfo
{
    DefaultSequence prefixCodec = new DefaultSequence();
    ValidatorTag payloadCodec = new ValidatorTag();

    public PayloadFilter()
    {
        tag = 48;
    }

    @Override
    public void encode(Asn1Encoder codec) throws ExceptionUtils
    {
        Asn1Encoder subcodec = new Asn1Encoder();
        prefixCodec.encode(subcodec);
        payloadCodec.encode(subcodec);
        subcodec.setTag(tag);
        codec.write(subcodec.getBuffer(), subcodec.getOffset(), subcodec.getLength(), subcodec.getFlags());
    }

    @Override
    public void decode(Asn1Encoder codec) throws ExceptionUtils
    {
        // The children are decoded in the order encode writes them, and finish is called only
        // after both are read.
        Asn1Encoder subcodec = codec.openChild();
        readHeader(subcodec);
        prefixCodec.decode(subcodec);
        payloadCodec.decode(subcodec);
        subcodec.finish();
    }
}
