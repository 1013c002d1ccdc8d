/*
 * Fetches a remote feed over HTTP and passes the response to a ResponseCollector. callFeed joins
 * baseUrl and pathSuffix and picks the URL-specific or general FeedConfig from the context. It
 * configures a new HttpClient with credentials, port, method, label, timeouts and proxy, then
 * applies connection-level proxy settings through applyHttpSettings or applyProxySettings. Non-GET
 * methods send the serialized request item as a form body. The object is registered as both
 * listeners of the client, and its callbacks do nothing apart from onData setting a flag.
 */
package SylaVik;

public class RemoteFeedCall implements DataSink,ExecutionListener,ParseListener
{
	private String baseUrl = "";
	/**
	 * Joined to baseUrl with no separator, so base "api" and suffix "/items" give "api/items".
	 */
	private String pathSuffix = "";

	/**
	 * Replaced by a new client on each callFeed call; setRequestBody works on whichever client is
	 * current.
	 */
	private HttpClient httpClient;

	private ResponseCollector responseHandler = null;

	public RemoteFeedCall(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	
	public void onStatus(String p0) {
		
	}

	public void onProperty(String p0, String p1) {
		
	}

	public void onFlags(String p0, boolean[] p1) {
		
	}

	public void onRequest(String p0, String p1, String p2, String p3, String p4, boolean p5) {
		
	}

	public void onData(byte[] p0, String p1, String p2, String p3, boolean[] p4) {
		// Sets the first element of the flags array to true; every other callback here ignores its
		// arguments.
		p4[0] = true;
	}

	public void onLevel(int p0) {
		
	}

	public void onCallback(String p0, int p1, String p2) {
		
	}

	public void onCode(int p0) {
		
	}

	public void onInfo(String p0, int p1, String p2) {
		
	}

	public void onMessage(int p0, String p1) {
		
	}

	public void onWarning(int p0, String p1) {
		
	}

	public void onData(int p0, long p1, int p2, byte[] p3) {

	}

	public void onError(int p0, String p1) {
		
	}
	/**
	 * Sets the suffix appended to the base url.
	 */
	public void setPathSuffix(String pathSuffix)
	{
		this.pathSuffix = pathSuffix;
	}
	public void callFeed(ExecutionContext context, boolean parameterized) throws RsbException
	{
		String url = baseUrl + pathSuffix;
		try
		{
			//Look for specific http settings in the FeedConfig map
			FeedConfig feedConfig = (FeedConfig) context.configs.get(AttributeUtil.normalizeKey(url));

			if (feedConfig == null)
			{
				//If the specific http settings where not found, then get the general FeedConfig
				feedConfig = (FeedConfig) context.configs.get("");
			}

			// This object fills both listener arguments, so client events arrive at the callbacks
			// above.
			httpClient = new HttpClient(this,this);
			httpClient.setTimeout(-1L);

			if (feedConfig != null)
			{
				//Processing Label|LabelPrefix
				String label = "";
				// The prefix is added only when a label is set, but labelSuffix is appended either
				// way. A suffix alone therefore becomes the whole label, and an empty label is
				// still set when neither exists.
				if (feedConfig.label != null)
				{
					label = HttpLabels.PREFIX + ": " + feedConfig.label;
				}
				if (feedConfig.username != null)
				{
					httpClient.setUsername(feedConfig.username);
				}
				if (feedConfig.password != null)
				{
					httpClient.setPassword(feedConfig.password);
				}
				if (feedConfig.port != -1) 
				{
					httpClient.setPort(feedConfig.port);
				}				
				if (feedConfig.method != null)
				{
					httpClient.setMethod(feedConfig.method);
				}
				if (feedConfig.labelSuffix != null)
				{
					label += feedConfig.labelSuffix;
				}
				httpClient.setLabel(label);

				//Processing Timeout
				if (feedConfig.timeout > -1)
				{
					// A timeout of 0 also passes the > -1 test and is applied; only negative
					// values leave the client's own setting.
					httpClient.setResponseTimeout(feedConfig.timeout);				
				}
				
				// proxy settings
				if(feedConfig.proxyHost != null){
					ProxySettings p = new ProxySettings();
					p.setHost(feedConfig.proxyHost);
					p.setPort(feedConfig.proxyPort);
					// An auth scheme of -1 means no proxy credentials: scheme 3 is set and user
					// and password are skipped.
					if(feedConfig.proxyAuthScheme == -1)
						p.setAuthScheme(3);
					else{
						p.setAuthScheme(feedConfig.proxyAuthScheme);
						p.setUser(feedConfig.proxyUser);
						p.setPassword(feedConfig.proxyPassword);
					}
					p.setConnectionTimeout(feedConfig.proxyTimeout);									
					httpClient.setProxy(p);	
				}				
			}
			//User Agent
			httpClient.setHeader("useragent=HttpAgent - http://www.vendor.example");

			//Set follow redirect
			httpClient.setFollowRedirects(1);
			//Processing Proxies
			String proxyType = context.connectionParams.proxyType;
			// Any proxy type other than http, compared ignoring case, uses SOCKS settings, while
			// null or http uses HTTP proxy settings. Both run after the feed-level proxy block, so
			// their setter is the last one called.
			if (proxyType != null && !proxyType.equalsIgnoreCase("http"))
			{
				applyProxySettings(context.connectionParams,httpClient);
			}
			else
			{
				applyHttpSettings(context.connectionParams,httpClient);
			}

			//Response Handler
			responseHandler = new ResponseCollector(context);
			
			Item thisItem = context.getRequestItem();
			// Only a method other than get, in any case, sends a form body and passes the URL
			// through setQuery; GET, no FeedConfig or no method uses setUrl.
			if(feedConfig != null && feedConfig.method != null && !"get".equals(feedConfig.method.toLowerCase())){
				setRequestBody(thisItem);	
				httpClient.setMethod(feedConfig.method);
				httpClient.setContentType("application/x-www-form-urlencoded");
				httpClient.setQuery(url);
			}else{
				httpClient.setUrl(url);
			}
			
			httpClient.textCodec.setCharset("UTF-8");
			
			// A non-empty charset decodes the body to text; otherwise the raw bytes are handed
			// over.
			if (!httpClient.textCodec.getCharset().equals(""))
			{
				responseHandler.setText(httpClient.textCodec.decode(httpClient.getResponseBody()));
			}
			else
			{
				responseHandler.setBytes(httpClient.getResponseBody());
			}

			// An error code left by the collector is raised as an RsbException carrying its
			// message.
			if (responseHandler.getErrorCode() != null)
			{
				throw new RsbException(responseHandler.getErrorCode(), responseHandler.getErrorMessage());
			}

		}
		catch (ExceptionUtils e)
		{
			// Client failures are rethrown with the feed URL included in the message.
			throw new RsbException("rsb:remote_feed_call","Failed to get the feed '" + url + "' because of the following error. " + e.getMessage());
		}
	}

	private void setRequestBody(Item input) throws ExceptionUtils,RsbException
	{
		
		httpClient.setBody(CodecUtil.encode(AttributeUtil.serializeItem(input)));

	}
	
	public ConnectionInfo getInfo(ExecutionContext context) throws RsbException
	{
		// Always throws, since remote calls supply no connection info.
		throw new RsbException("info_not_available","Info is not available for remote calls.");			
	}
	
	private void applyHttpSettings(ConnectionParams settings,HttpClient httpClient) throws ExceptionUtils
	{
		ProxySettings p = new ProxySettings();
		// check autodetect
		if(settings.autoDetect == null || settings.autoDetect.equals("false")){
			if(settings.host != null)
				p.setHost(settings.host);
			if(settings.user != null)
				p.setUser(settings.user);
			if(settings.password != null)
				p.setPassword(settings.password);
			if(settings.port != null){
				// A port that parses to 0 is treated as unparsed and not set.
				int port = AttributeUtil.parseInt(settings.port);
				// assume that if we didn't parse something apropriate
				if(port != 0)
					p.setPort(port);
			}
			if(settings.authScheme != null){
				// Each scheme is accepted by name in any case or by its digit; an unrecognized
				// value leaves the scheme unset.
				if(settings.authScheme.toLowerCase().equals("basic") || settings.authScheme.equals("0")) 
		       		p.setAuthScheme(ProxySettings.AUTH_BASIC);
				else if(settings.authScheme.toLowerCase().equals("digest") || settings.authScheme.equals("1"))
		       		p.setAuthScheme(ProxySettings.AUTH_DIGEST);
				else if(settings.authScheme.toLowerCase().equals("ntlm") || settings.authScheme.equals("4"))
		       		p.setAuthScheme(4);
			}
			if(settings.connectMode != null){
		      	// Connect modes map to the numbers 0 to 3: any value starting with auto, then
		      	// always, never and tunnel, or their digits. Any other value sets nothing.
		      	if(settings.connectMode.toLowerCase().startsWith("auto") || settings.connectMode.equals("0"))
		       		p.setConnectionTimeout(0);
		      	else if(settings.connectMode.toLowerCase().equals("always") || settings.connectMode.equals("1"))
		       		p.setConnectionTimeout(1);
		      	else if(settings.connectMode.toLowerCase().equals("never") || settings.connectMode.equals("2"))
		       		p.setConnectionTimeout(2);
		      	else if(settings.connectMode.toLowerCase().equals("tunnel") || settings.connectMode.equals("3"))
		       		p.setConnectionTimeout(3);
						}
					}
		else{
			p.setAutoDetect(true);
		}

		httpClient.setProxy(p);
	}

	private void applyProxySettings(ConnectionParams settings,HttpClient httpClient) throws ExceptionUtils
	{
		
		SocksProxySettings p = new SocksProxySettings();
		if(settings.autoDetect == null || settings.autoDetect.equals("false")){
			if(settings.host != null)
				p.setHost(settings.host);
			if(settings.user != null)
				p.setUser(settings.user);
			if(settings.password != null)
				p.setPassword(settings.password);
			if (settings.port != null)
			{
				int port = AttributeUtil.parseInt(settings.port);
				if(port != 0)
					p.setPort(port);
			}
			// Proxy types tunnel, socks4 and socks5, or digits 1 to 3, map to types 1 to 3; any
			// other value, such as socks, leaves the type unset.
			if(settings.proxyType != null){
		      	if(settings.proxyType.toLowerCase().equals("tunnel") || settings.proxyType.equals("1"))
		       		p.setType(1);
		      	else if(settings.proxyType.toLowerCase().equals("socks4") || settings.proxyType.equals("2"))
		       		p.setType(2);
		      	else if(settings.proxyType.toLowerCase().equals("socks5") || settings.proxyType.equals("3"))
		       		p.setType(3);
			}
		}
		else{
			p.setAutoDetect(true);
		}
		
		httpClient.setSocksProxy(p);
	}
}
