/*
 * DER element with tag 48 made of a header, an optional body element with tag 1, and a trailer.
 * encode writes them in that order into a temporary buffer, wrapped with the tag. decodeContent
 * reads them in the same order and returns early when the header or trailer is incomplete. It
 * decides once whether the body is present by peeking at the tag that follows the header.
 */
package SylaVik;

class PrefixDetectFilter
extends DerElement {

  ObjectIdentifierExtension header     = new ObjectIdentifierExtension();
  DerElement              bodyFilter = new DerElement();
  DerTrailerElement               trailerFilter     = new DerTrailerElement();

  
  /**
   * Set after the first body-presence check. Later decodes reuse that result.
   */
  private boolean bomChecked = false;
  
  public PrefixDetectFilter() {  
  
    tag = 48;
    
    bodyFilter.setTag(1);
  }

  @Override
  public void encode(BerBuffer berBuffer)
  throws TelnetException {

    BerBuffer content = new BerBuffer();
    
    header.encode(content);

    if (bodyFilter.isPresent())
      bodyFilter.encode(content);

    trailerFilter.encode(content);

    content.setTagNumber(tag);
    berBuffer.appendData(content.encode());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {


    int bitsSkipped = header.decode(data, offset);

    if (! header.complete)
      return bitsSkipped;
    
    if (! bomChecked) {
    	// When the header has used up all the data, there is no tag to peek yet, so the check
    	// waits for a later call.
    	if (bitsSkipped >= data.length) 
    		return bitsSkipped;
    	
    	checkBom(data, bitsSkipped);
    }

    if (bodyFilter.isPresent()) {
      bitsSkipped = bodyFilter.decode(data, bitsSkipped);
    }

    bitsSkipped = trailerFilter.decode(data, bitsSkipped);

    if (! trailerFilter.complete)
      return bitsSkipped;

    return finishDecode(data, bitsSkipped);
  }
  
  /**
   * The body counts as present only when the next tag is 1.
   */
  private void checkBom(byte[] data, int offset) {
	  int bomType = peekTag(data, offset);
	  if (bomType == 1)
		  bodyFilter.setPresent(true);
	  else
		  bodyFilter.setPresent(false);
  	
    bomChecked = true;
  }
}
