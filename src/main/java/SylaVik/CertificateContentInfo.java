/*
 * An ASN.1 element that pairs an algorithm identifier with a content buffer under tag 48. writeTo
 * encodes both into a fresh encoder and appends that as one element. readFrom opens the nested
 * element, checks its tag, and decodes the content only for one known identifier; any other
 * identifier raises error 224.
 */
package SylaVik;

class CertificateContentInfo extends ContentInfo
{
    AlgorithmIdentifier contentType = new AlgorithmIdentifier();
    ContentBuffer content = new ContentBuffer( 160 );

    public CertificateContentInfo()
    {
        tag = 48;
    }

    @Override
    public void writeTo( Asn1Encoder target )
        throws ExceptionUtils
    {
        Asn1Encoder encoder = new Asn1Encoder();
        contentType.encode( encoder );
        content.encode( encoder );
        encoder.setTag( tag );
        target.appendEncoded( encoder.getBuffer(), encoder.getOffset(), encoder.getLength(), encoder.getFlags() );
    }

    @Override
    public void readFrom( Asn1Encoder source )
        throws ExceptionUtils
    {
        Asn1Encoder decoder = source.readNested();
        checkTag( decoder );
        contentType.decode( decoder );
        ExceptionUtils error = null;

        if( contentType.objectId.equals( "1.2.840.113549.1.9.22.1" ) )
        {
            content.decode( decoder, new EmptyParameters() );
        }
        else
        {
            error = new ExceptionUtils( 224, "Unrecognized Content-Type object identifier " +
                contentType.objectId );
        }

        // The nested decoder is finished before any error is thrown, so the element is consumed
        // whether or not its type was recognized.
        decoder.finish();

        if( error != null )
        {
            throw error;
        }
    }
}
