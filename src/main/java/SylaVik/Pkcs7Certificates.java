/*
 * Loads certificates from a PKCS7 signed-data blob, supplied either as raw bytes or as a file
 * path, and selects one of them by name or serial number. process reads the file when needed and
 * hands the bytes to parseCertificates, which appends one entry per certificate to the inherited
 * certificates list. selectCertificate then searches that list and fills a CertificateInfo with
 * the chosen certificate's fields and digests. It also records the choice in the inherited
 * selectedName and selectedInfo.
 */
package SylaVik;

import java.io.File;
import java.io.FileInputStream;

public class Pkcs7Certificates extends BaseCertificates implements CertificateProcessor
{
	protected Pkcs7Certificates()
	{

	}
	@Override
    public void process( int format, byte[] data, String password )
    {
		// format 11: data holds the path of the PKCS7 file
		if( format == 11 )
		{
			// Only format 11 reads from disk; for any other format, data is already the blob and
			// goes straight to parsing.
			File file = new File( CertificateUtil.decodeString( data ) );

			if( ! file.exists() )
				throw new TelnetException( 303, "Could not open file (" + file.getName() + ")." );

			ByteQueue bytes = new ByteQueue();

			byte[] buffer = new byte[ 65536 ];

			int count = 0;

			try
			{
				FileInputStream stream = new FileInputStream( file );

				// Reads in 64 KB chunks until read returns -1 at end of file, copying only the
				// count read each time.
				while( ( count = stream.read( buffer ) ) > 0 )
					bytes.write( buffer, 0, count );

				stream.close();
			}
			catch( Exception e )
			{
				// Any read error becomes code 305, distinct from code 303 for a missing file.
				throw new TelnetException( 305, "Could not read file (" + file.getName() + ")." );
			}

			data = bytes.toByteArray();
		}


		parseCertificates( data );
	}
	private void parseCertificates( byte[] certificates )
	{
		Pkcs7Blob blob = new Pkcs7Blob();

		blob.parse( certificates );

		// Only signed-data content is accepted; any other content type raises code 271.
		if( !( blob.contentInfo.content instanceof SignedData ) )
			throw new TelnetException( 271, "Blob is not a correct PKCS7 structure." );

		SignedData signedData = (SignedData)blob.contentInfo.content;

		for( int i = 0; i < signedData.certificates.size(); i++ )
		{
			CertificateEntry entry = new CertificateEntry();

			entry.certificate = (CertificateHolder)signedData.certificates.get( i );
			entry.name = nameOf( entry.certificate );

			// Entries are appended, so the list keeps whatever it already held before this call.
			this.certificates.add( entry );
		}
	}
	@Override
	public CertificateInfo selectCertificate( String name, byte[] serial )
	{
		CertificateEntry entry = null;

		// Every certificate is visited and later matches overwrite earlier ones. "*" ends on the
		// last certificate, and an exact name match replaces any earlier pick. A substring match
		// counts only while nothing is picked yet, and a serial match replaces whatever was
		// picked. For certificates A then B with name "*", B is returned.
		for( int i = 0; i < certificates.size(); i++ )
		{
			CertificateEntry option = (CertificateEntry)certificates.get( i );
			String subject = nameOf( option.certificate );

			if( name.equals( "*" ) )
				entry = option;

			else if( CertificateUtil.nameMatches( subject, name ) )
				entry = option;

			else if( entry == null && subject.toLowerCase().indexOf( name.toLowerCase() ) > -1 )
				entry = option;


			if( CertificateUtil.dataMatches( serial, encodedOf( option.certificate ) ) )
				entry = option;
		}

		CertificateInfo info = new CertificateInfo();

		if( entry != null )
		{
			selectedName = nameOf( entry.certificate );
			byte[] encoded = encodedOf( entry.certificate );

			info.setEncoded( encoded );
			info.setSubject( subjectOf( entry.certificate ) );
			info.setIssuer( issuerOf( entry.certificate ) );
			info.setSerial( serialOf( entry.certificate ) );
			info.setNotBefore( notBeforeOf( entry.certificate ) );
			info.setName( entry.name );
			info.setNotAfter( notAfterOf( entry.certificate ));
			info.setKeyUsage( keyUsageOf( entry.certificate ) );
			info.setAlgorithm( algorithmOf( entry.certificate ) );
			info.setVersion( versionOf( entry.certificate ));
			info.setDisplayName( selectedName );

			// All three digests are taken over the encoded certificate bytes.
			info.setMd5( DigestUtil.digest( "MD5", encoded ) );
			info.setSha1( DigestUtil.digest( "SHA1", encoded ) );
			info.setSha256( DigestUtil.digest( "SHA256", encoded ) );
			info.setFingerprint( fingerprintOf( entry.certificate ) );
			info.setType( entry.type );

			selectedInfo = info.build();

			return info;
		}

		// Reached only when no certificate matched under any rule.
		throw new TelnetException( 272, "Cannot find specified certificate." );
	}
}
