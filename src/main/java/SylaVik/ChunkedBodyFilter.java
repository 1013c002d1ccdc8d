/*
 * Decodes an element with tag number 4 whose content may arrive in pieces, either collecting the
 * bytes in value or streaming them to a ByteSink. In constructed form, process walks the sub-chunk
 * headers and takes each complete chunk. In primitive form it copies the content in one step, or
 * with a sink feeds it across several calls and records progress in consumed. When more input is
 * needed, process returns the offset it has reached. It calls finishParse only once the content is
 * fully taken.
 */
package SylaVik;

class ChunkedBodyFilter
  extends BerElement
{
  ByteSink filter = null;
  int consumed = 0;
  
  public ChunkedBodyFilter()
  {
    this.tagNumber = 4;
  }
  
  public ChunkedBodyFilter(ByteSink filter)
  {
    this.tagNumber = 4;
    this.filter = filter;
    this.consumed = 0;
  }
  
  @Override
  public void writeTo(BerBuffer buffer)
    throws BerEncodingException
  {
    // An empty value is written as a constructed, indefinite-length element: 0x20 sets the
    // constructed bit, so tag number 4 is written as 0x24.
    if (this.value.length == 0)
    {
      BerBuffer empty = new BerBuffer();
      empty.setDefiniteForm(false);
      empty.setTagNumber(0x20 | this.tagNumber);
      buffer.appendData(empty.encode());
    }
    else
    {
      super.writeTo(buffer);
    }
  }
  
  @Override
  protected int process(byte[] data, int offset)
  {
    if (this.constructed)
    {
      while (!this.endReached)
      {
        this.headerRead = false;
        int start = parseChunkHeader(data, offset);
        this.constructed = true;
        if (this.endReached) {
          break;
        }
        if (!this.headerRead)
        {
          this.headerRead = true;
          return offset;
        }
        if (this.endReached) {
          break;
        }
        // Waits for more input when the chunk declares no length or its content runs past the end
        // of data; returning the current offset makes the caller retry from this chunk's header.
        if ((this.declaredLength <= 0) || (start + this.contentLength > data.length)) {
          return offset;
        }
        if (this.filter != null)
        {
          this.filter.write(data, start, this.contentLength);
        }
        else
        {
          // Without a sink, value grows by copying the old bytes followed by this chunk, e.g. 3
          // stored bytes and a 5-byte chunk give an 8-byte array.
          byte[] previous = ByteArrays.copy(this.value);
          this.value = new byte[previous.length + this.contentLength];
          System.arraycopy(previous, 0, this.value, 0, previous.length);
          System.arraycopy(data, start, this.value, previous.length, this.contentLength);
        }
        offset = start + this.contentLength;
      }
    }
    else if ((this.headerRead) && (offset + this.contentLength <= data.length))
    {
      if (this.filter != null) {
        this.filter.write(data, offset, this.contentLength);
      } else {
        this.value = ByteArrays.copyRange(data, offset, this.contentLength);
      }
      offset += this.contentLength;
    }
    else
    {
      if ((this.headerRead) && (this.filter != null))
      {
        // Streams only what has arrived: with contentLength 10, consumed 4 and 3 bytes left in
        // data, 3 bytes are written, consumed becomes 7, and the call returns to wait for the
        // rest.
        int available = Math.min(this.contentLength - this.consumed, data.length - offset);
        this.filter.write(data, offset, available);
        offset += available;
        this.consumed += available;
        if (this.consumed < this.contentLength) {
          return offset;
        }
      }
      else
      {
        return offset;
      }
    }
    return finishParse(data, offset);
  }
}
