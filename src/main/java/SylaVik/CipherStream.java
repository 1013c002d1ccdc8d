package SylaVik;

class CipherStream extends BaseCipherStream {

    CipherStream() {
    }

    CipherStream(byte[] buffer, int offset, int length) {
        this();
        setBuffer(buffer, offset, length);
    }

    CipherStream(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    @Override
    protected CipherEngine createCipher() {
        return new DefaultCipherEngine();
    }

}
