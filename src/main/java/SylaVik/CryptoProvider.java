package SylaVik;

/**
 * Cryptography provider factory.
 */
abstract class CryptoProvider
{
	/** Reference to current provider **/
	static private CryptoProvider provider = new DefaultCryptoProvider();

	/**
	 * clazz needs an accessible no-argument constructor.
	 */
	public static Object createInstance( Class clazz ) throws Exception
	{
		return ( clazz.newInstance() );
	}

	/**
	 * Replaces the current provider with a new default provider.
	 */
	static public void resetProvider( boolean releaseResources )
	{
		setProvider( createDefaultProvider( releaseResources ) );
	}

	/**
	 * Accepts a provider object or a provider name. Any other value, including null, leaves the
	 * current provider unchanged.
	 */
	static public void setProvider( Object crypto )
	{
		if( crypto instanceof CryptoProvider )
		{
			provider = (CryptoProvider) crypto;
		}
		else if( crypto instanceof String )
		{
			// An empty name, or the built-in provider's name compared ignoring case, selects the
			// default provider. Any other name is loaded reflectively, and a failure there is
			// rethrown as a TelnetException with code 202.
			String name = (String) crypto;
			// check for known value to use built-in provider
			if( name == null || name.length() == 0 ||
				TextUtil.equalsIgnoreCase(
					name, "/n software Default Crypto Provider" ) )
			{
				provider = new DefaultCryptoProvider();
			}
			else
			{
				try
				{
					provider = new ReflectiveCryptoProvider( name );
				}
				catch( Exception e )
				{
					throw new TelnetException( e, 202,
						"Could not set default crypto provider: " +
						TelnetException.describe( e ) );
				}
			}
		}
	}

	/**
	 * The provider lives in a static field, so a change made by setProvider or resetProvider is
	 * seen by every caller in the process.
	 */
	static public CryptoProvider getProvider()
	{
		return ( provider );
	}

	static public CryptoProvider createDefaultProvider(
		   boolean releaseResources )
	{
		return ( new DefaultCryptoProvider() );
	}

	// Returns the cipher for the name passed in.
	public abstract CipherEngine getCipher( String name )
		throws DigestException;

	// Returns the MAC for the name passed in.
	public abstract MacEngine getMac( String name )
		throws DigestException;

	// Returns the KeyAgreement for the name passed in.
	public abstract KeyAgreementEngine getKeyAgreement( String name )
		throws DigestException;

	// Returns the signature for the name passed in.
	public abstract SignatureEngine getSignature( String name )
		throws DigestException;

	/**
	 * @return String id of this provider
	 */
	public abstract String getName();

	// Return the hash, keyed hash, random number generator and symmetric algorithm for the name passed in.
	public abstract RandomSource createHashAlgorithm( String algorithm ) throws CryptoException;

	public abstract DigestMac createKeyedHashAlgorithm( String algorithm ) throws CryptoException;

	public abstract RandomSource createRandomNumberGenerator( String algorithm ) throws CryptoException;

	public abstract CipherSpec createSymmetricAlgorithm( String algorithm ) throws CryptoException;

} // end CryptoProvider
