package SylaVik;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Base for a TCP listener: it binds a ServerSocket and runs an accept thread. Subclasses decide
 * whether a slot is free and take ownership of each accepted socket.
 */
abstract class AbstractServerListener extends ServerConfigBase {

	/**
		Thread that listens for connections.
	*/
	public Thread	listenerThread = null;

	/**
		ServerSocket on which connections are accepted or null if not listening.
	*/
	private ServerSocket serverSocket = null;

	/**
		Do not allow reusing the address while listening.
	*/
	protected boolean	reuseAddress	= true;

	/**
		The accept queue backlog to use or 0 for a sensible default.
	*/
	protected int backlog = 0;

	/**
	 * Only the accept thread sets this to true (in acceptLoop). setListening waits for that before
	 * returning, and stopListeningWait clears it.
	 */
	protected boolean	listening				= false;
	protected boolean	useDefaultHost			= false;
	protected boolean	allowEphemeralPort	= false;

	/**
		A comma separated list of local port ranges to try, and the last port
		found from it (-1 if none yet).
	*/
	private String portRange = "";
	/**
	 * Reset to -1 by setPortRange so the next search starts from the first range. After a bind it
	 * holds the port used, so a restart tries that port first.
	 */
	private int boundPort = -1;

	AbstractServerListener( Object oConfig, Object oTrace ) {
		super( oConfig, oTrace );
	}

	AbstractServerListener( Object oTrace ) {
		this( null, oTrace );
	}

	/**
		<p style="comments">
		Handles the "BindExclusively" configuration item; all other items are
		passed to the base class.</p> 

		@param	ciValue			The configuration item to query or set.
		@return					The current value when queried, otherwise an
								empty string.
	*/
	@Override
	protected String applyConfig( ConfigItem ciValue ) {
	
		// When the item is set rather than queried, control falls through to the empty-string
		// return below.
		if ( ciValue.isNamed("BindExclusively") ) 
			if ( ciValue.isQuery() )
				return "" + isReuseAddress();
			else
				setReuseAddress( ciValue.getBooleanValue() );
		else
			return super.applyConfig( ciValue );	
	
		return "";
	}
	
//---------------------------------------------------------------------------------------------
// Local port and host overrides
//---------------------------------------------------------------------------------------------

	@Override
	public void setLocalPort( int iNewLocalPort ) throws ServiceException {
	
		// Refused while listening because the socket is already bound to the old port.
		synchronized ( lock ) {
		
			if ( listening )
				throw new ServiceException( 106, "Cannot change LocalPort when Listening is true.");
			super.setLocalPort( iNewLocalPort );
		}
	}

	@Override
	public void setLocalHost( String sNewLocalHost ) throws ServiceException {
		
		synchronized ( lock ) {

			if ( listening )
				throw new ServiceException(107, "Cannot change LocalHost when Listening is true.");
			localHost = sNewLocalHost;
			hostSetting.set( StringSplitter.normalize( localHost ) );
		}
	}

	@Override
	public int getLocalPort() {
	
		int	iLocalPort;
		synchronized ( lock ) {
		
			// While listening this reports the port actually bound, which can differ from the
			// configured one when a port range or port 0 was used.
			if ( listening )
				iLocalPort = NetUtils.getServerPort(serverSocket);
			else
				iLocalPort = super.getLocalPort();
		}
		return iLocalPort;
	}
	
	@Override
	public String getLocalHost() {
	
		synchronized ( lock ) {
		
			// Order: bound address, then configured host, then the default host if enabled. Empty
			// means setListening binds the wildcard address.
			if ( listening )
				return NetUtils.getServerHostAddress(serverSocket);
			if (localHost != null && localHost.length() > 0 )
				return localHost;
			if ( useDefaultHost )
				return defaultHost();
			return "";
		}
	}
	
	protected String defaultHost() {
		return NetUtils.getLocalHostName();
	}
	
//---------------------------------------------------------------------------------------------
// Listener settings
//---------------------------------------------------------------------------------------------

	/**
		Sets the number of incoming connections to queue for accepting.

		@param iBacklog	The number of incoming connection requests that
						will be queued. Values of zero or less select the
						default.
	*/
	public void setBacklog( int iBacklog ) throws ServiceException {
		// Negative values clamp to 0, so bind() uses its single-argument form.
		backlog = iBacklog > 0 ? iBacklog : 0;
	}

	/**
		Returns the number of accepted connections to queue for processing.

		@return The number of accepted connections to queue waiting for processing.
	*/
	public int getBacklog() {
		return backlog;
	}

	/**
		Sets whether the listening address is bound exclusively. When true,
		SO_REUSEADDR is not set on the ServerSocket. The default is true.

		@param bReuseAddress true to bind exclusively.

		@exception ServiceException Thrown if an error occurs.
	*/
	public void setReuseAddress( boolean bReuseAddress ) throws ServiceException {
	
		reuseAddress = bReuseAddress;
	}

	/**
		Returns whether the listening address is bound exclusively.

		@return true if SO_REUSEADDR is not set on the ServerSocket.
	*/
	public boolean isReuseAddress() {
		return reuseAddress;
	}

	/**
		<p style="comments">
		Get the range of possible local port numbers.  This returns the value
		given with {@link #setPortRange(String)}, or the empty string if no such value
		was ever given.</p>

		@return the comma separated list of port ranges.
	*/
	public String getPortRange( ) {
		return portRange;
	}

	/**
		<p style="comments">
		Set the range of possible local port numbers.  Subsequent calls to
		setListening(true) will use this.</p>

		@param portRange the range of port numbers.  This is a comma separated 
			list of port ranges, each in the form min-max.
	*/
	public void setPortRange( String portRange ) {
		this.boundPort = -1;
		this.portRange = portRange == null ? "" : portRange;
	}
	
	/**
		<p style="comments">
		Returns whether the listener thread is currently active.</p>

		@return true if the main listener on the server is active.
	*/
	public boolean isListening() {
		return listening;
	}
	
	/**
		Starts or stops listening for connections.

		@param bListening When true, closes the current listener, if any, and
			begins listening for new connections. When false, stops listening for
			new connections and closes the current listener, if any.

		@exception ServiceException	Thrown if an error occurs starting or stopping
			the listener.
	*/
	public void setListening( boolean bListening ) throws ServiceException {
	
		if ( bListening ) {

			if ( listening ) 
				stopListening();
			checkConfiguration();
			
			if ( sslEnabled && getSslMode() == 1 && getCertificate() == null )
				throw new ServiceException( 282, "A valid certificate is required before the server can be activated." );
								
			// Read after stopListening, so these are the configured values, not the old socket's.
			String	sLocalHost = getLocalHost();
			int		iLocalPort = getLocalPort();
			
			/*
				Create the server ServerSocket.
			*/
			Exception	exFault = null;
			try {
				serverSocket = new ServerSocket();
			}
			catch ( Exception ex ) {
				serverSocket = null;
				exFault = ex;
			}
			if ( serverSocket == null && ( sLocalHost == null || sLocalHost.length() == 0 ) && allowEphemeralPort)
			{
				try {
					serverSocket = new ServerSocket();
				}
				catch ( Exception ex ) {
					serverSocket = null;
					exFault = ex;
				}
			}
			if ( serverSocket == null ) {

				String sError = "Could not create server socket";
				if ( exFault != null )
					sError += ": " + ServiceException.messageOf( exFault ); 
				else
					sError += ".";
				throw new ServiceException( sError );				
			}
								
			// Set server socket reuse and timeout
			try {

				// The flag means exclusive binding, so address reuse is its inverse.
				serverSocket.setReuseAddress( !reuseAddress );
				// Zero means accept() blocks without timeout. Stopping relies on close() in
				// stopListeningWait making accept() throw.
				serverSocket.setSoTimeout( 0 );
			}
			catch( Exception ex ) {
					
				serverSocket = null;
				String sError = "Could not configure server socket: " + ServiceException.messageOf( ex ); 
				throw new ServiceException( sError );
			}

			/*
				If we have a range of local port numbers, then start with the
				first found local port number.
			*/
			if ( portRange != null && portRange.length() > 0 ) {
			
				// findFreePort(range, -1) gives the first range's minimum, e.g. "5000-5010" gives
				// 5000.
				if ( boundPort == -1 )
					boundPort = findFreePort( portRange, boundPort );
				iLocalPort = boundPort;
			}
			
			// bind ServerSocket to a port and host.  If this fails, retry the bind if we have more room to search
			while ( true ) {
			
				try {
					InetSocketAddress isa = null;
					if ( sLocalHost == null || sLocalHost.length() == 0 )
						isa = new InetSocketAddress( iLocalPort );
					else
						isa = new InetSocketAddress( sLocalHost, iLocalPort );
					if ( backlog > 0 )
						serverSocket.bind( isa, backlog );
					else
						serverSocket.bind( isa );
				}
				catch( Exception ex ) {

					// Any exception that is not a ServiceException maps to code 700.
					int iErrorCode = ServiceException.errorCodeOf( ex );
					String sException = "Could not bind server socket: " + ServiceException.messageOf( ex );

					/*
						If we have a range of ports, search for the next port.
					*/
					if ( portRange != null && portRange.length() != 0 ) {
					
						// Each failed candidate is reported through fireError and retried. The
						// loop only ends by binding or when the ranges run out, which throws.
						boundPort = findFreePort( portRange, boundPort );
						if ( boundPort != -1 ) {

							iLocalPort = boundPort;
							fireError( iErrorCode, sException );
							continue;
						}
					}						
						
					serverSocket = null;
					throw new ServiceException( iErrorCode, sException ); 
				}

				boundPort = iLocalPort;
				break;
			}
										
			/*
				Start the listener.
			*/
			try {
				
				listenerThread = new Thread() {
					@Override
					public void run() {
						acceptLoop();
					}
				};
				listenerThread.start();
				// Spins until acceptLoop has set listening, so callers see isListening() true on
				// return.
				while ( !listening )
					waitBriefly();
			} 
			catch( ServiceException se ) {
		
				stopListening();
				throw se;
			}
			
			return;
		}


		if ( listening ) 
			stopListening();
	}

	/**
	 * Returns the next candidate after prevPort without testing that it is free. Unparsable or
	 * empty entries are skipped. For "5000-5002,6000": prev -1 gives 5000, 5000 gives 5001, 5002
	 * gives 6000, and 6000 gives -1.
	 */
	private static int findFreePort( String portRange, int prevPort ) {

		String[] as = StringSplitter.split(portRange, ",", true);
		for ( int ii = 0; ii < as.length; ++ii ) {
			if ( as[ii].length() == 0 )
				continue;
			
			String[] asMinMax = StringSplitter.split(as[ii], "-", true);
			int iMin = 0, iMax = 0;
			try {
				if ( asMinMax.length > 0 ) {
					iMin = Integer.parseInt(asMinMax[0]);
					if ( iMin > prevPort )
						return iMin;
				}
				if ( asMinMax.length > 1 ) {
					iMax = Integer.parseInt(asMinMax[1]);
					if ( prevPort < iMax )
						return prevPort + 1;
				}
			} catch(Exception e) { }
		}
		return -1;
	}
	
	protected void stopListening() {
	
		stopListeningWait( true );
	}
	
	/**
	 * Closing the socket wakes the blocked accept(). With bWait it returns only after acceptLoop
	 * has cleared listenerThread.
	 */
	protected void stopListeningWait( boolean bWait ) {

		synchronized( lock ) {
				
			// Already stopped, so repeated calls do nothing.
			if ( !listening && listenerThread == null )
				return;
			listening = false;
			if ( serverSocket != null )
				try { serverSocket.close(); } catch( IOException ioe ) { }
			NetUtils.notifyAll( lock );
			if ( bWait ) 
				while ( listenerThread != null )
					waitBriefly();
		}
	}
		
	protected void acceptLoop() {

		listening = true;
		while ( listening ) {

			// Stop if listening was turned off.
			synchronized( lock ) {
				if ( !listening )
					break;
			}

			// Accept an incoming connection.
			try {
				Socket acceptedSocket = serverSocket.accept();
				// Slot check and handoff run under the lock, serialized with stopping and setting
				// changes.
				synchronized( lock ) {
				
					if ( !hasFreeSlot() ) {

						fireError( 0, "Out of connection slots." );
						try { acceptedSocket.close(); } catch( Exception e ) { }
					} 
					else {

						try {
						
							if ( !handleSocket( acceptedSocket ) ) { 
						
								try { acceptedSocket.close(); } catch( Exception ed ) { }
							}

						} catch ( Exception ed ) {

							try { acceptedSocket.close(); } catch( Exception e ) { }
							fireError( 0, "Listening error: " + ServiceException.messageOf( ed ) );
							handleError( ed );
						}
					}
				}
			} catch( SocketTimeoutException ste ) { }
			  catch( IOException ioe ) { }
			  catch( Exception e ) { 
			
			  	fireError( 0, ServiceException.messageOf( e ) ); 
			  }
		}
		synchronized( lock ) { 
			serverSocket = null; 
			NetUtils.notifyAll( lock );
		}
		// Cleared last; stopListeningWait waits on exactly this.
		listenerThread = null;
	}

	// Returns true if a connection slot is free to accept another connection
	protected abstract boolean hasFreeSlot();

	// Handles an accepted socket; the socket is closed if this returns false
	protected abstract boolean handleSocket( Socket socket );
}
