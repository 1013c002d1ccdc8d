/*
 * PacketBuffer over an optional byte range that creates a DefaultBufferCodec as its coder.
 */
package SylaVik;

class CipherStream extends PacketBuffer {

    CipherStream() {
    }

    CipherStream(byte[] buffer, int offset, int length) {
        this();
        setRange(buffer, offset, length);
    }

    CipherStream(byte[] buffer) {
        // Covers the whole array, so a null buffer fails here.
        this(buffer, 0, buffer.length);
    }

    @Override
    protected BufferCodec createCoder() {
        return new DefaultBufferCodec();
    }

}
