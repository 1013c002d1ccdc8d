/*
 * Encodes and decodes a sequence with tag 48 made of a header, a body, a trailer and an optional
 * extension tagged 160. writeTo encodes the parts into a scratch encoder and appends the result
 * under the record's tag. readFrom reads the parts back in the same order.
 */
package SylaVik;

class CompositeRecord
  extends ContentInfo
{
  HeaderElement header = new HeaderElement();
  BodyElement body = new BodyElement();
  ConfigBase trailer = new ConfigBase();
  ExtensionElement extension = new ExtensionElement();
  
  public CompositeRecord()
  {
    this.tag = 48;
    this.extension.setPresent(false);
    this.extension.tag = 160;
  }
  
  @Override
  public void writeTo(Asn1Encoder out)
    throws ExceptionUtils
  {
    Asn1Encoder inner = new Asn1Encoder();
    this.header.writeTo(inner);
    this.body.writeTo(inner);
    this.trailer.writeTo(inner);
    if (this.extension.isPresent())
    {
      this.extension.setExplicitTag(160);
      this.extension.writeTo(inner);
    }
    inner.setTag(this.tag);
    out.appendEncoded(inner.getTagValue(), inner.getBuffer(), inner.getOffset(), inner.getLength());
  }
  
  @Override
  public void readFrom(Asn1Encoder in)
    throws ExceptionUtils
  {
    Asn1Encoder inner = in.readElement();
    readHeader(inner);
    this.header.readFrom(inner);
    this.body.readFrom(inner);
    this.trailer.readFrom(inner);
    // The extension counts as present only when the next tag is 160; otherwise it is marked
    // absent, so a record that is read again does not keep an earlier present flag.
    if (inner.peekTag() == 160)
    {
      this.extension.setPresent(true);
      this.extension.readFrom(inner);
    }
    else
    {
      this.extension.setPresent(false);
    }
    inner.endElement();
  }
}
