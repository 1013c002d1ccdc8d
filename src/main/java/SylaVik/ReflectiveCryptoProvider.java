package SylaVik;

import java.lang.reflect.Method;

/**
 * Represents a crypto provider that creates algorithm objects by reflectively
 * calling factory methods on an instance of a named class.
 */
class ReflectiveCryptoProvider extends CryptoProvider
{
    private Object factory;
    private String name;


    /**
     * Argument types are taken from the runtime classes, so getMethod needs a public method with
     * exactly those parameter types. A null argument, a missing method or an exception thrown by
     * the invoked method all end in this same CryptoException.
     */
    private static Object invokeMethod (Object obj, String name, Object[] args) throws CryptoException
    {
	try
	{
	    Class[] argTypes = new Class[0];
	    if (args != null)
	    {
		argTypes = new Class[args.length];
		for (int i = 0; i < args.length; i++)
		    argTypes[i] = args[i].getClass ();
	    }
	    Method m = obj.getClass ().getMethod (name, argTypes);
	    return m.invoke (obj, args);
	}
	catch (Exception e)
	{
	    throw new CryptoException ("Could not call method \"" + name + "\": method does not exist.");
	}
    }


    /**
     * The failure is reported again with the type description and the requested name.
     */
    private static Object createInstance (Object factory, String methodName, String typeName, String typeDescription) throws CryptoException
    {
	try
	{
	    return invokeMethod (factory, methodName, new Object[] { typeName });
	}
	catch (Exception e)
	{
	    throw new CryptoException ("Could not create instance of " + typeDescription + " \"" + typeName + "\": " + ServiceException.messageOf (e));
	}
    }


    public ReflectiveCryptoProvider (String factoryName) throws Exception
    {
	// For an unknown class name, Class.forName throws ClassNotFoundException, which propagates out
	// of the constructor.
	factory = createInstance (Class.forName (factoryName));
	name = factoryName;
    }

    /**
     * Returns the crypto provider name.
     */
    @Override
    public String getName ()
    {
	return name;
    }


    /**
     * Instantiates objects that implement HashAlgorithm.
     * 
     * @param algorithm Name of the algorithm whose implementation is being requested.
     * @return An object that implements HashAlgorithm.
     * @throws CryptoException
     *             if the factory cannot provide an object for the algorithm name.
     */
    @Override
    public RandomSource createHashAlgorithm (String algorithm) throws CryptoException
    {
	// Each factory method is called with the algorithm name, and its result is cast to the return
	// type. That cast is outside createInstance, so a result of another type throws
	// ClassCastException rather than CryptoException.
	return (RandomSource) createInstance (factory, "getHashAlgorithm", algorithm, "hash algorithm");
    }


    /**
     * Instantiates objects that implement KeyedHashAlgorithm.
     * 
     * @param algorithm Name of the algorithm whose implementation is being requested.
     * @return An object that implements KeyedHashAlgorithm.
     * @throws CryptoException
     *             if the factory cannot provide an object for the algorithm name.
     */
    @Override
    public DigestMac createKeyedHashAlgorithm (String algorithm) throws CryptoException
    {
	return (DigestMac) createInstance (factory, "getKeyedHashAlgorithm", algorithm, "keyed hash algorithm");
    }


    /**
     * Instantiates objects that implement RandomNumberGenerator.
     * 
     * @param algorithm Name of the algorithm whose implementation is being requested.
     * @return An object that implements RandomNumberGenerator.
     * @throws CryptoException
     *             if the factory cannot provide an object for the algorithm name.
     */
    @Override
    public RandomSource createRandomNumberGenerator (String algorithm) throws CryptoException
    {
	return (RandomSource) createInstance (factory, "getRandomNumberGenerator", algorithm, "random number generator");
    }


    /**
     * Instantiates objects that implement SymmetricAlgorithm.
     * 
     * @param algorithm Name of the algorithm whose implementation is being requested.
     * @return An object that implements SymmetricAlgorithm.
     * @throws CryptoException
     *             if the factory cannot provide an object for the algorithm name.
     */
    @Override
    public CipherSpec createSymmetricAlgorithm (String algorithm) throws CryptoException
    {
	return (CipherSpec) createInstance (factory, "getSymmetricAlgorithm", algorithm, "symmetric algorithm");
    }


    /**
     * This follows the same pattern as the create methods above, calling the factory's getCipher.
     */
    @Override
    public CipherEngine getCipher (String algorithm) throws CryptoException
    {
	return (CipherEngine) createInstance (factory, "getCipher", algorithm, "cipher");
    }


    @Override
    public MacEngine getMac (String algorithm) throws CryptoException
    {
	return (MacEngine) createInstance (factory, "getMac", algorithm, "MAC");
    }


    @Override
    public KeyAgreementEngine getKeyAgreement (String algorithm) throws CryptoException
    {
	return (KeyAgreementEngine) createInstance (factory, "getKeyAgreement", algorithm, "key agreement");
    }


    @Override
    public SignatureEngine getSignature (String algorithm) throws CryptoException
    {
	return (SignatureEngine) createInstance (factory, "getSignature", algorithm, "signature");
    }

}
