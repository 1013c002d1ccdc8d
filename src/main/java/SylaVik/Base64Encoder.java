package SylaVik;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>Base64Encoder</code> transforms binary and string data using the
 * selected encoding scheme.
 */
public class Base64Encoder implements StatusNotifier {
  /**
   * Codes 0 to 13 are mapped to names in both getEncodingName and setEncodingName, so adding a
   * code means extending both of them.
   */
  public static final int ENCODING_UUENCODE = 0, ENCODING_BASE_64 = 1, ENCODING_QP = 2, ENCODING_URL = 3,
      ENCODING_JIS = 4, ENCODING_YENCODE = 5, ENCODING_MD5HASH = 6, ENCODING_SHA1HASH = 7, ENCODING_HEX = 8,
      ENCODING_HTML = 9, ENCODING_HMAC = 10, ENCODING_UTF8 = 11, ENCODING_UTF7 = 12, ENCODING_BASE_32 = 13;

  /**
   * This is created once in the constructor, and every accessor below delegates to it.
   */
  private EncoderCore encoder = null;
  private EncoderListener listener = null;

  /**
   * Creates a new Base64Encoder instance.
   */
  public Base64Encoder() {
    this(null);
  }

  /**
   * Creates a new Base64Encoder instance setting the status listener
   * 
   * @param listener
   *          the listener class for the encoder class
   */
  public Base64Encoder(EncoderListener listener) {
    // The listener is stored before the core is built with this object as its notifier, so a
    // status raised by the setup calls below already reaches it.
    this.listener = listener;
    try {
      encoder = new EncoderCore(this, this);
      // Defaults are applied while initializing is true. The flag is cleared after the catch, so
      // it is reset even when one of the default setters throws.
      encoder.initializing = true;
      encoder.setOverwrite(false);
      encoder.setName("");
      encoder.setMimeType("");
      encoder.setDelimiter("");
      // Defaults are UUENCODE, file mode "0755", no chunking and a line length of 1.
      encoder.setEncoding(ENCODING_UUENCODE);
      encoder.setFileMode("0755");
      encoder.setChunked(false);
      encoder.setLineLength(1);
    } catch (ServiceException sys) {
    }
    encoder.initializing = false; // after everything is done, reset the initialization flag
  }

  /**
   * Sets the listener class for the class
   * 
   * @param listener
   *          the listener class for the Base64Encoder class
   */
  public void setListener(EncoderListener listener) {
    this.listener = listener;
  }

  /**
   * Returns the non-encoded data
   * 
   * @return the non-encoded data
   */
  public byte[] getBytes() {
    return encoder.getBytes();
  }

  /**
   * Sets the non-encoded data
   * 
   * @param bytes
   *          the non-encoded data
   */
  public void setBytes(byte[] bytes) {
    try {
      // A copy is handed on so that later changes to the caller's array do not alter the stored
      // data. A null array is passed through as null.
      encoder.setBytes(bytes == null ? null : bytes.clone());
    } catch (ServiceException sys) {
      // The checked ServiceException is wrapped in UncheckedServiceException, so no public method
      // here declares a checked exception.
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sets the non-encoded data from a range of a byte array
   * 
   * @param bdata
   *          the byte array with the data that is going to be processed
   * @param offset
   *          where to start processing
   * @param length
   *          how many bytes to process
   */
  public void setBytesRange(byte[] bdata, int offset, int length) {
    try {
      encoder.setBytes(ByteUtil.copyRange(bdata, offset, length));
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sets the non-encoded data based on a string
   * 
   * @param s
   *          the non-encoded data
   */
  public void setStringBytes(String s) {
    try {
      // String.getBytes() uses the platform default charset, so the stored bytes depend on the
      // JVM. A null string throws NullPointerException, which is not wrapped.
      encoder.setBytes(s.getBytes());
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the file name
   * 
   * @return the file name
   */
  public String getName() {
    return encoder.getName();
  }

  /**
   * Sets the file name
   * 
   * @param fileName
   *          the file name
   */
  public void setName(String fileName) {
    try {
      encoder.setName(fileName);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the encoded content
   * 
   * @return the encoded content
   * 
   */
  public byte[] getEncodedBytes() {
    return encoder.getEncodedBytes();
  }

  /**
   * Sets the encoded data
   * 
   * @param bytes
   *          array with the encoded data
   */
  public void setEncodedBytes(byte[] bytes) {
    try {
      encoder.setEncodedBytes(bytes == null ? null : bytes.clone());
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sets the encoded data from a range of a byte array
   * 
   * @param bdata
   *          the byte array with the data that is going to be processed
   * @param offset
   *          where to start processing
   * @param length
   *          how many bytes to process
   */
  public void setEncodedBytesRange(byte[] bdata, int offset, int length) {
    try {
      encoder.setEncodedBytes(ByteUtil.copyRange(bdata, offset, length));
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sets the encoded data (as a string)
   * 
   * @param bytes
   *          String with the encoded data
   */
  public void setEncodedString(String bytes) {
    try {
      // This uses the platform default charset, as setStringBytes does. A null string throws
      // NullPointerException.
      encoder.setEncodedBytes(bytes.getBytes());
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the mime type of the content
   * 
   * @return the mime type of the content
   */
  public String getMimeType() {
    return encoder.getMimeType();
  }

  /**
   * Sets the mime type for the content
   * 
   * @param bytes
   *          the mime type
   */
  public void setMimeType(String bytes) {
    try {
      encoder.setMimeType(bytes);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the encoded content line length
   * 
   * @return the encoded content line length
   * 
   */
  public int getLineLength() {
    return encoder.getLineLength();
  }

  /**
   * Returns the file mode.
   * 
   * @return the file mode.
   */
  public String getFileMode() {
    return encoder.getFileMode();
  }

  /**
   * Sets the delimiter
   * 
   * @param delimiter
   *          the delimiter
   */
  public void setDelimiter(String delimiter) {
    try {
      encoder.setDelimiter(delimiter);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Retrieves the current encoding scheme of the object.
   * 
   * @return Encoding* constant
   */
  public int getEncoding() {
    return encoder.getEncoding();
  }

  /**
   * Retrieves the name of the current encoding scheme, for example
   * "UUENCODE" or "BASE_64".
   * 
   * @return the encoding name
   */
  public String getEncodingName() {
    // Any code outside 0 to 13 raises ServiceException inside the try, so callers always see
    // UncheckedServiceException.
    int encoding;
    try {
      encoding = this.getEncoding();
      switch (encoding) {
      case ENCODING_UUENCODE:
        return "UUENCODE";
      case ENCODING_BASE_64:
        return "BASE_64";
      case ENCODING_QP:
        return "QP";
      case ENCODING_URL:
        return "URL";
      case ENCODING_JIS:
        return "JIS";
      case ENCODING_YENCODE:
        return "YENCODE";
      case ENCODING_MD5HASH:
        return "MD5HASH";
      case ENCODING_SHA1HASH:
        return "SHA1HASH";
      case ENCODING_HEX:
        return "HEX";
      case ENCODING_HTML:
        return "HTML";
      case ENCODING_HMAC:
        return "HMAC";
      case ENCODING_UTF8:
        return "UTF8";
      case ENCODING_UTF7:
        return "UTF7";
      case ENCODING_BASE_32:
        return "BASE_32";
      default:
        throw new ServiceException("The Enum value '" + encoding + "' is invalid.");
      }
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Selects the encoding scheme to be used for encoding
   * 
   * @param encoding
   *          one of the ENCODING_* constants
   */
  public void setEncoding(int encoding) {
    try {
      encoder.setEncoding(encoding);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sets the encoding scheme to be used for encoding
   * 
   * @param encodingStr
   *          the string representation of the encoder scheme name
   */
  public void setEncodingName(String encodingStr) {
    // Names are matched case-insensitively against the same names getEncodingName returns, so
    // "base_64" selects ENCODING_BASE_64. A null or unknown name throws UncheckedServiceException.
    try {
      if (encodingStr == null) {
        throw new ServiceException("The Enum string value can't be null.");
      }
      if (encodingStr.equalsIgnoreCase("UUENCODE"))
        this.setEncoding(ENCODING_UUENCODE);
      else if (encodingStr.equalsIgnoreCase("BASE_64"))
        this.setEncoding(ENCODING_BASE_64);
      else if (encodingStr.equalsIgnoreCase("QP"))
        this.setEncoding(ENCODING_QP);
      else if (encodingStr.equalsIgnoreCase("URL"))
        this.setEncoding(ENCODING_URL);
      else if (encodingStr.equalsIgnoreCase("JIS"))
        this.setEncoding(ENCODING_JIS);
      else if (encodingStr.equalsIgnoreCase("YENCODE"))
        this.setEncoding(ENCODING_YENCODE);
      else if (encodingStr.equalsIgnoreCase("MD5HASH"))
        this.setEncoding(ENCODING_MD5HASH);
      else if (encodingStr.equalsIgnoreCase("SHA1HASH"))
        this.setEncoding(ENCODING_SHA1HASH);
      else if (encodingStr.equalsIgnoreCase("HEX"))
        this.setEncoding(ENCODING_HEX);
      else if (encodingStr.equalsIgnoreCase("HTML"))
        this.setEncoding(ENCODING_HTML);
      else if (encodingStr.equalsIgnoreCase("HMAC"))
        this.setEncoding(ENCODING_HMAC);
      else if (encodingStr.equalsIgnoreCase("UTF8"))
        this.setEncoding(ENCODING_UTF8);
      else if (encodingStr.equalsIgnoreCase("UTF7"))
        this.setEncoding(ENCODING_UTF7);
      else if (encodingStr.equalsIgnoreCase("BASE_32"))
        this.setEncoding(ENCODING_BASE_32);
      else
        throw new ServiceException("The Enum string value '" + encodingStr + "' is invalid.");

    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the text body.
   */
  public String getTextBody() {
    return encoder.getTextBody();
  }

  /**
   * Sets the file mode for the file
   * 
   * @param mode
   *          the file mode for the file
   */
  public void setFileMode(String mode) {
    try {
      encoder.setFileMode(mode);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns whether this object will use chunked mode.
   * 
   * @return TRUE if the object will use chunked mode, FALSE otherwise
   */
  public boolean isChunked() {
    return encoder.isChunked();
  }

  /**
   * Selects whether to use chunked mode for encoding.
   * 
   * @param chunked
   *          TRUE to use chunked mode, FALSE otherwise
   */
  public void setChunked(boolean chunked) {
    try {
      encoder.setChunked(chunked);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Returns the maximum length.
   * 
   * @return the maximum length
   */
  public int getMaxLength() {
    return encoder.getMaxLength();
  }

  /**
   * Sets the encoded content line length
   * 
   * @param lineLength
   *          the content line length
   */
  public void setLineLength(int lineLength) {
    try {
      encoder.setLineLength(lineLength);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Transforms a string into another value
   * 
   * @param s
   *          the string to encode/decode acording to the specified method
   * @return the encoded/decoded string
   */
  public String transformString(String s) {
    try {
      return encoder.transformString(s);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Resets the encoder.
   */
  public void reset() {
    try {
      encoder.reset();
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Finishes the current operation.
   * 
   */
  public void finish() {
    try {
      encoder.finish();
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Flushes the current data.
   * 
   * @throws UncheckedServiceException
   *           when unable to process content
   */
  public void flush() {
    try {
      encoder.flush();
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Encodes the input stream to the encoder.
   * 
   * @param is
   *          Input stream to be encoded
   * @throws UncheckedServiceException
   *           when unable to encode content
   */
  public void encodeFrom(InputStream is) {
    try {
      encoder.encodeFrom(is);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Writes out to an output stream.
   * 
   * @param os
   *          Output stream to write to.
   * @throws UncheckedServiceException
   *           when unable to encode content
   */
  public void encodeTo(OutputStream os) {
    try {
      encoder.encodeTo(os);
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Closes the underlying encoder, if there is one.
   * 
   */
  public void close() {
    try {
      // The encoder is null only when creating the EncoderCore threw in the constructor, so the
      // null check lets close() still be called in that case.
      if (encoder != null)
        encoder.close();
    } catch (ServiceException sys) {
      throw new UncheckedServiceException(sys);
    }
  }

  /**
   * Sends a status update back to the listener.
   * 
   * @param status
   *          the status to be notified
   * @param message
   *          a message to go with the status
   */
  public void notifyStatus(int status, String message) {
    // With no listener set, status notifications are dropped.
    if (listener != null)
      listener.onStatus(status, message);
  }

  /**
   * Sends a code back to the listener.
   */
  public void notifyCode(int code) {
    // With no listener set, codes are dropped.
    if (listener != null)
      listener.onCode(code);
  }
}
