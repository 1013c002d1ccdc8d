/*
 * Wraps an input stream and doubles every dot that begins a line. atLineStart tracks line starts
 * across reads, and source bytes not yet returned wait in an internal buffer between calls.
 */
package SylaVik;

import java.io.IOException;
import java.io.InputStream;

class DotStuffingInputStream
  extends InputStream
{
  private byte[] buffer = new byte[0];
  private int pos = 0;
  private int count = 0;
  private boolean atLineStart = true;
  InputStream source;
  
  DotStuffingInputStream(InputStream source)
  {
    this.source = source;
  }
  
  @Override
  public int read()
    throws IOException
  {
    // Goes through the bulk read and returns the byte as 0–255, or -1 at end of stream.
    byte[] single = new byte[1];
    if (read(single, 0, 1) == -1) {
      return -1;
    }
    return single[0] & 0xFF;
  }
  
  @Override
  public int read(byte[] target, int offset, int length)
    throws IOException
  {
    // Refills only when fewer bytes are buffered than requested. Leftover bytes move to the front
    // of a new array of size length, and the source tops it up. The end of the source returns -1
    // only when no leftover bytes remain.
    if (length > this.count)
    {
      byte[] previous = this.buffer;
      this.buffer = new byte[length];
      System.arraycopy(previous, this.pos, this.buffer, 0, this.count);
      int bytesRead = this.source.read(this.buffer, this.count, length - this.count);
      if (bytesRead == -1)
      {
        if (this.count == 0) {
          return -1;
        }
      }
      else {
        this.count += bytesRead;
      }
      this.pos = 0;
    }
    int written = 0;
    int end = this.pos + this.count;
    for (int k = 0; (k < length) && (this.pos < end); k++) {
      if ((this.buffer[this.pos] == '.') && (this.atLineStart))
      {
        // a dot at the start of a line is emitted an extra time; the byte itself is copied on the next pass
        target[offset + (written++)] = '.';
        this.atLineStart = false;
      }
      else
      {
        this.atLineStart = (this.buffer[this.pos] == '\n');
        target[offset + (written++)] = this.buffer[(this.pos++)];
      }
    }
    // Whatever was not copied stays counted, so the next call continues from pos.
    this.count = (end - this.pos);
    return written;
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.source.close();
  }
}
