package SylaVik;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class ServiceException extends RuntimeException {

//----------------------------------------------------------------------------------------------
//	Static Definitions
//----------------------------------------------------------------------------------------------

	public static String messageOf( Throwable ex ) {
 		// May be null for exceptions created without a message.
 		return ex.getMessage();
	}

	public static int errorCodeOf( Throwable ex ) {
 		return resolveErrorCode( ex );
	}

	private static int resolveErrorCode( Throwable throwable ) {
		if ( throwable instanceof ServiceException )
			return ((ServiceException) throwable).getErrorCode();
	
		// 700 is the code for every exception that is not a ServiceException.
		return 700;
	}

	private static String resolveMessage( Throwable throwable ) {
		if ( throwable instanceof ServiceException )
			return ((ServiceException) throwable).getMessage();

		// Foreign exceptions get a "System error: " prefix; a ServiceException keeps its own
		// message.
		return "System error: " + messageOf( throwable );
	}

//----------------------------------------------------------------------------------------------
//	Member Data
//----------------------------------------------------------------------------------------------

	/** The service error code, if any */
	private int _iErrorCode = 0;
 
//----------------------------------------------------------------------------------------------
//	Constructors
//----------------------------------------------------------------------------------------------

	public ServiceException( Throwable throwable, int iErrorCode, String sMessage ) {
		super( sMessage, throwable );
		_iErrorCode = iErrorCode;
	}
	
	public ServiceException( int iErrorCode, String sMessage ) {
		this( null, iErrorCode, sMessage );
	}

	public ServiceException( String sMessage ) {
		// Code 0 means none was supplied.
		this( 0, sMessage );
	}
	
	public ServiceException( Throwable throwable, String sMessage ) {
		// The code is taken from the cause: its own code for a ServiceException, otherwise 700.
		this( throwable, resolveErrorCode(throwable), sMessage );
	}

	public ServiceException( Throwable throwable ) {
		this( throwable, resolveMessage(throwable) );
	}
  
//----------------------------------------------------------------------------------------------
//	Getters and setters
//----------------------------------------------------------------------------------------------

/**
	<p style="comments">
	Returns the error code supplied to the constructor, or 0 if none was supplied.</p>

	@return the error code supplied to the constructor, if any

	@see #ServiceException(Throwable)
	@see #ServiceException(String)
	@see #ServiceException(int, String)
	@see #ServiceException(Throwable, String)
	@see #ServiceException(Throwable, int, String)
*/
	public int getErrorCode() {
		return _iErrorCode;
	}
}
