/*
 * Two-part codec under tag byte 48. Parsing decodes the first part, then the second, and returns
 * the current position early if either is incomplete. encode writes both parts into a scratch
 * buffer, wraps it with tagByte and appends the result to out.
 */
package SylaVik;

class SequentialCodec extends BaseCodec {

    XmlFilterBase firstPart = new XmlFilterBase();
    SecondaryCodec secondPart = new SecondaryCodec();

    public SequentialCodec() {
        this.tagByte = 48;
    }

    @Override
    protected int parseAt(byte[] currentData, int pos) {
        int pos2 = firstPart.decode(currentData, pos);
        if (!firstPart.complete) return pos2;

        int pos3 = secondPart.decode(currentData, pos2);
        if (!secondPart.complete) return pos3;

        return decodeBody(currentData, pos3);
    }

    @Override
    public void encode(EncodeBuffer out) throws StreamException
    {
        EncodeBuffer buffer = new EncodeBuffer();

        firstPart.encode(buffer);
        secondPart.encode(buffer);

        buffer.writeHeaderTag(tagByte);
        out.appendData(buffer.encode());
    }

}
