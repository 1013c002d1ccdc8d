/*
 * Decodes and encodes a structure made of a header, a body and an optional checksum part, wrapped
 * under tag 48. Parsing goes part by part and stops at the first incomplete part, returning its
 * position.
 */
package SylaVik;

class SequenceDecoder extends BaseSequenceDecoder {

    HeaderCodec headerCodec = new HeaderCodec();
    BodyCodec bodyCodec = new BodyCodec();
    ChecksumCodec checksumCodec = new ChecksumCodec();
    private boolean initialized = false;

    public SequenceDecoder() {
        this.headerTag = 48;
    }

    private void initChecksum(byte[] currentData, int pos) {
        checksumCodec.setEnabled(peekTag(currentData, pos) == 2);
        initialized = true;
    }

    @Override
    protected int parseAt(byte[] currentData, int pos) {

        int pos2 = headerCodec.decode(currentData, pos);
        if (!headerCodec.complete) return pos2;

        int pos3 = bodyCodec.decode(currentData, pos2);
        if (!bodyCodec.complete) return pos3;

        // Whether a checksum follows is decided once, from the tag after the body, and tag 2
        // enables it. If no bytes are left, the decision waits for a later call.
        if (!initialized) {
            if (pos3 >= currentData.length) {
                return pos3;
            }
            initChecksum(currentData, pos3);
        }

        if (checksumCodec.isEnabled()) {
            pos3 = checksumCodec.decode(currentData, pos3);
        }

        return decodeBody(currentData, pos3);
    }

    @Override
    public void encode(BerBuffer out) throws TelnetException {
        // The parts are written into a scratch buffer first so that the outer tag can wrap their
        // encoded content.
        BerBuffer buffer = new BerBuffer();

        headerCodec.encode(buffer);
        bodyCodec.encode(buffer);

        if (checksumCodec.isEnabled()) {
            checksumCodec.encode(buffer);
        }

        buffer.writeHeaderTag(headerTag);
        out.appendData(buffer.encode());
    }

}
