/*
 * Encodes and decodes one subjectAltName entry, choosing the form from the low four bits of the
 * tag. Choices 1, 2 and 6 are text and choice 7 is a four-part IPv4 address. On decode, choice 0
 * is read as text only when its inner OID matches a fixed value. Any other choice makes encode
 * throw and makes decode skip the element.
 */
package SylaVik;

/**
 * SubjectAltName.
 */
class SubjectAltNameExtension extends AsnCodec
{
	String text = "";
	
	public SubjectAltNameExtension()
	{
		tag = 0xa0;
	}
		
  @Override
  public void encode(BerBuffer ctx) throws TelnetException
  {
  	BerBuffer bb = new BerBuffer();
  	bb.setTag(tag);
  	
  	switch(tag & 0xf)
  	{
  		// email
  		case 1:
  	  
  		// dns name
  	  case 2:

  	  case 6:
				bb.writeBytes(TextUtil.getBytes(text));
				break;
			
			// ip
			case 7:
   		String[] arr = TextUtil.split(text, ".");
   		
   		if(arr.length != 4)
					throw new TelnetException(text + " not supported");
   	
  			bb.writeBytes(new byte[] {
		  		(byte)(Integer.parseInt(arr[0]) & 0xFF),
					(byte)(Integer.parseInt(arr[1]) & 0xFF),
					(byte)(Integer.parseInt(arr[2]) & 0xFF),
	    		(byte)(Integer.parseInt(arr[3]) & 0xFF)
  			});
  			break;
  		
  		default:
  			throw new TelnetException("SubjectAltName:" + tag + " not supported.");
  	}
  	
  	
  	ctx.appendData(bb.encode());
  }
  
  
   @Override
   public int decode(byte[] b, int i)
   {
     if (i >= b.length)
       return i;

   	 int o = i;

   	 AsnCodec codec = null;

   	 int rawTag = readTag(b, i);

   	 switch(rawTag & 0xf)
   	 {
   	 	// otherName.
   	 	case 0:
   	 		codec = new TypedContentCodec();
   	 		break;
   	 
   	 	// e-mail.
   	 	case 1:

   	 	// dns-name.
   	 	case 2:
   	 	
   	 	case 6:
   	 		codec = new StringCodec();
   	 		break;
   	 	
   	 	// ip address.
   	 	case 7:
   	 		codec = new OctetStringCodec();
   	 		break;
   	 		
     	// unsupported.
   	 	default:
   	 		return new AsnCodec().read(b, i);
   	 }

     // The choice is stored under primitive context class 0x80. For example, a raw tag 0xa0 is
     // kept as 0x80.
     tag = 0x80 | (rawTag & 0xf);
     codec.expectTag(readTag(b, i));
     i = codec.read(b, i);

     if(!codec.decoded)
     {
     	// When the inner codec fails, the starting offset is returned, so nothing is consumed.
     	return o;
     }

     if(((rawTag & 0xf) == 0) && (((TypedContentCodec)codec).identifierCodec.oid.equals("1.3.6.1.4.1.311.20.2.3")))
     {
     	// read the value up to the first zero byte.
     	byte[] val = ((TypedContentCodec)codec).contentCodec.element.value;
     	
     	int z = 0;
     	// Scanning stops at the first zero byte or at the end of the value. For example, the bytes
     	// 'a', 'b', 0, 'c' give z = 2, so only "ab" is decoded.
     	while((z < val.length) && (val[z] != 0))
   			z++;
   		
   		// convert bytes.
   		text = TextUtil.decodeRange(val, 0, z);
    }
    else
    {
    	// ip address.
    	if((rawTag & 0xf) == 7)
    	{
	    	if(codec.value.length != 4)
	   			throw new TelnetException(446, "Error decoding.");
	    	
	    	text = (codec.value[0] & 0xFF) + "." + (codec.value[1] & 0xFF) + "." + (codec.value[2] & 0xFF) + "." + (codec.value[3] & 0xFF);
    	}
	    else
	    	text = TextUtil.decodeBytes(codec.value);
    }

     offset = codec.offset;
     length = codec.length;

     i = finish(b, i);

     return i;
   }
}
