/*
 * Encodes and decodes a BER SEQUENCE (tag 48) holding an object identifier, followed by content
 * under tag 160, the context-specific constructed [0] wrapper. Decoding reads that content only
 * when the identifier equals one fixed OID, then finishes through finishDecode.
 */
package SylaVik;

class TypedContentCodec extends BerCodec {
   ObjectIdentifierExtension identifierCodec = new ObjectIdentifierExtension();
   TaggedCodec contentCodec = new TaggedCodec(160);

   public TypedContentCodec() {
      this.tag = 48;
   }

   @Override
   public void encode(BerBuffer buffer) throws TelnetException {
      // The identifier and the content are written into a nested buffer, which is wrapped with the
      // tag before being appended.
      BerBuffer content = new BerBuffer();
      this.identifierCodec.encode(content);
      this.contentCodec.encode(content);
      content.wrap(this.tag);
      buffer.appendData(content.encode());
   }

   @Override
   protected int decode(byte[] data, int offset) {
      int position = this.identifierCodec.read(data, offset);
      if(!this.identifierCodec.valid) {
         return position;
      } else {
         Object value = null;
         if(this.identifierCodec.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
            position = this.contentCodec.read(data, position, new ContentValue());
            if(!this.contentCodec.valid) {
               return position;
            }
         } else {
            new TelnetException(224, "Unrecognized Content-Type object identifier " + this.identifierCodec.oid);
         }

         return this.finishDecode(data, position);
      }
   }
}
