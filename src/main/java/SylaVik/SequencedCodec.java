/*
 * Encodes and decodes a DER SEQUENCE (tag 48) made of a header field, a body field and an optional
 * trailing field. Encoding writes the parts into a fresh buffer, wraps that buffer with the tag
 * and appends it. Decoding reads the parts in the same order and returns early when one is
 * invalid.
 */
package SylaVik;

class SequencedCodec extends DerCodec {
   DerField headerCodec = new DerField();
   XmlFilterBase bodyCodec = new XmlFilterBase();
   OptionalDerField optionalCodec = new OptionalDerField();
   /**
    * Set once the optional field's presence has been decided, so later decode calls reuse that
    * decision instead of peeking again.
    */
   private boolean flagRead = false;

   public SequencedCodec() {
      this.tag = 48;
   }

   @Override
   public void encode(DerBuffer buffer) throws ServiceException {
      DerBuffer content = new DerBuffer();
      this.headerCodec.encode(content);
      this.bodyCodec.encode(content);
      if(this.optionalCodec.isPresent()) {
         this.optionalCodec.encode(content);
      }

      content.wrap(this.tag);
      buffer.appendData(content.encode());
   }

   @Override
   protected int decode(byte[] data, int offset) {
      int position = this.headerCodec.read(data, offset);
      if(!this.headerCodec.valid) {
         return position;
      } else {
         position = this.bodyCodec.read(data, position);
         if(!this.bodyCodec.valid) {
            return position;
         } else {
            if(!this.flagRead) {
               // At the end of data there is no tag to inspect, so decoding returns without
               // deciding presence.
               if(position >= data.length) {
                  return position;
               }

               this.applyFlag(data, position);
            }

            if(this.optionalCodec.isPresent()) {
               position = this.optionalCodec.read(data, position);
            }

            return this.finishDecode(data, position);
         }
      }
   }

   // the optional field is present when the next tag equals 2
   private void applyFlag(byte[] data, int offset) {
      this.optionalCodec.setPresent(this.peekTag(data, offset) == 2);
      this.flagRead = true;
   }
}
