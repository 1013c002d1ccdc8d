/*
 * Sends one GET or POST per call through HttpURLConnection and keeps the status code, status line
 * and body of the answer for the getters. request first builds the proxy, which may add a
 * Proxy-Authorization header, then opens and configures the connection, writes any POST body and
 * reads the answer from the input or error stream. It then logs the exchange and passes cookies
 * and content to the listener. Headers, cookies and post data stay on the instance across calls,
 * and connections made under a connectionid setting are kept in a static map shared by all
 * instances.
 */
package SylaVik;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP client over the JDK's HttpURLConnection: GET and POST with headers, cookies and post data.
 * The settings record gives the timeout (seconds), the proxy_* (HTTP proxy with Basic authentication)
 * and firewall_* (TUNNEL, SOCKS4, SOCKS5) inputs and the logfile the exchange is appended to. The body
 * of the answer is returned whatever its status; a connection that fails raises an error.
 */
public class HttpRequester {
	protected JsonRecord settings;
	protected String logPrefix;
	/**
	 * Insertion order is the order the headers are set on the connection; a second value for the
	 * same name replaces the first.
	 */
	protected Map<String, String> headers = new LinkedHashMap<String, String>();
	protected Map<String, String> cookies = new LinkedHashMap<String, String>();
	protected String postData = null;
	protected String contentType = null;
	protected String httpVersion = "1.1";
	protected HttpListener listener;
	/**
	 * The connection of the latest request, or null before any; getContentType and fireEvents read
	 * the answer's headers from it.
	 */
	protected HttpURLConnection connection;
	/**
	 * Replaced only when an answer is read, so a failed request leaves the previous body in place.
	 */
	protected byte[] responseBody = new byte[0];
	protected int statusCode = 0;
	protected String statusLine = "";
	protected boolean closed = false;

	/**
	 * A null settings record is replaced by an empty one, so setting() can always call get on it.
	 */
	public HttpRequester(JsonRecord settings) {
		this.settings = settings == null ? new JsonRecord() : settings;
	}

	/** The last connection to each server made under a settings' "connectionid", kept alive until closed. */
	private static final Map<String, Map<String, HttpURLConnection>> open = new HashMap<String, Map<String, HttpURLConnection>>();

	/** Closes the kept-alive connections made under the id. */
	public static void closeConnection(String connectionId) {
		Map<String, HttpURLConnection> servers;
		synchronized (open) {
			// Removal happens under the lock, and disconnecting happens outside it, so other
			// threads are not held while sockets close; an unknown id removes nothing.
			servers = open.remove(connectionId);
		}
		if (servers != null)
			for (HttpURLConnection c : servers.values())
				c.disconnect();
	}

	/** The charset of a content type, utf-8 if it names none. */
	public static String getCharset(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			// The search runs on a lower-cased copy but cuts the original, and quotes and any
			// later parameters are dropped. For example, text/html; Charset="ISO-8859-1"; x=y
			// gives ISO-8859-1.
			if (i >= 0) return contentType.substring(i + 8).replace("\"", "").split(";")[0].trim();
		}
		return "utf-8";
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public void setPostData(String data) {
		postData = data;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public void setHttpVersion(String version) {
		httpVersion = version;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addHeader(String name, String value) {
		// Same as setHeader: a second call with the same name replaces the value rather than
		// sending the header twice.
		setHeader(name, value);
	}

	public void addCookie(String name, String value) {
		// A cookie name already present has its value replaced.
		cookies.put(name, value);
	}

	public String post(String url) throws RsbException {
		return request("POST", url);
	}

	public String get(String url) throws RsbException {
		return request("GET", url);
	}

	public void fetch(String url) throws RsbException {
		// Uses POST when post data is set and GET otherwise; the answer is read afterwards through
		// getResponseBody or getResponseText.
		request(postData == null ? "GET" : "POST", url);
	}

	public byte[] getResponseBody() {
		return responseBody;
	}

	public String getResponseText() {
		// Charset.forName throws an unchecked exception when the answer names a charset the JVM
		// does not know.
		return new String(responseBody, Charset.forName(getCharset(getContentType())));
	}

	public String getContentType() {
		return connection == null ? null : connection.getContentType();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusLine() {
		return statusLine;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}

	public void dispose() {
		close();
	}

	protected String setting(String name) {
		return settings.get(name);
	}

	/** The proxy the proxy_* or firewall_* settings name, or null. */
	protected Proxy getProxy() {
		// proxy_server takes precedence; firewall_* settings are used only when it is empty. The
		// proxy port defaults to 80 and the firewall port to 0.
		if (!StringUtil.isEmpty(setting("proxy_server"))) {
			HttpProxySettings p = new HttpProxySettings(setting("proxy_server"), StringUtil.parseInt(setting("proxy_port"), 80),
					setting("proxy_user"), setting("proxy_password"), 0, StringUtil.toBoolean(setting("proxy_auto"), false));
			// The header goes into the headers map, so it is sent by request's header loop and
			// stays set for later calls.
			if (!StringUtil.isEmpty(p.getUser())) headers.put("Proxy-Authorization", p.getAuthorization());
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(p.getServer(), p.getPort()));
		}
		if (!StringUtil.isEmpty(setting("firewall_server"))) {
			SocksProxySettings f = new SocksProxySettings(setting("firewall_server"), StringUtil.parseInt(setting("firewall_port"), 0),
					setting("firewall_user"), setting("firewall_password"));
			f.setType(setting("firewall_type"));
			if (f.isTunnel() && !StringUtil.isEmpty(f.getUser())) headers.put("Proxy-Authorization", f.getAuthHeader());
			// A TUNNEL firewall is reached as an HTTP proxy, and only it gets the authorization
			// header; the other types go through Java's SOCKS support.
			return new Proxy(f.isTunnel() ? Proxy.Type.HTTP : Proxy.Type.SOCKS, new InetSocketAddress(f.getHost(), f.getPort()));
		}
		return null;
	}

	protected String request(String method, String url) throws RsbException {
		try {
			// getProxy must run before the header loop below, because it may add
			// Proxy-Authorization to headers.
			Proxy proxy = getProxy();
			URL u = new URL(url);
			connection = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
			// The timeout setting is in seconds: the default 60 gives 60000 ms, used for both
			// connecting and reading.
			int timeout = StringUtil.parseInt(setting("timeout"), 60) * 1000;
			if (!StringUtil.isEmpty(setting("connectionid")))
				synchronized (open) {
					// Connections are keyed by the URL's host and port, so a later request to the
					// same server under the same id replaces the earlier entry.
					open.computeIfAbsent(setting("connectionid"), k -> new HashMap<String, HttpURLConnection>()).put(u.getAuthority(), connection);
				}
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Redirects are not followed, so a 3xx answer is returned with its own status and
			// body.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod(method);
			// Content-Type is set before the header loop, so a Content-Type given through
			// setHeader overrides it.
			if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
			for (Map.Entry<String, String> h : headers.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> c : cookies.entrySet())
				cookie.append(cookie.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
			if (cookie.length() > 0) connection.setRequestProperty("Cookie", cookie.toString());
			log(method + " " + url, 2);
			// Post data is logged whenever it is set, but it is written only for POST.
			if (postData != null) log(postData, 3);
			if (postData != null && method.equals("POST")) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				// The body is encoded in the charset of the request's content type, which is utf-8
				// when none is named.
				out.write(postData.getBytes(Charset.forName(getCharset(contentType))));
				out.close();
			}
			// getResponseCode sends the request and reads the status; getHeaderField(0) is the
			// status line, such as HTTP/1.1 200 OK.
			statusCode = connection.getResponseCode();
			statusLine = connection.getHeaderField(0);
			// Answers with status 400 or above come from the error stream, which may be null; a
			// null stream leaves the body empty.
			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
				in.close();
			}
			responseBody = body.toByteArray();
			log(statusLine, 2);
			log(getResponseText(), 3);
			fireEvents();
			return getResponseText();
		} catch (IOException e) {
			log("Error: " + e, 1);
			// Any I/O failure, including a timeout or an unknown host, is logged at level 1 and
			// raised as an RsbException of kind HttpException.
			throw new RsbException("HttpException", "HTTP request to " + url + " failed: " + StringUtil.errorText(e), e);
		}
	}

	/** Passes the answer's cookies and content to the listener. */
	protected void fireEvents() {
		if (listener == null) return;
		List<String> setCookies = null;
		// The whole map is scanned because its keys keep the server's casing; the status line's
		// null key never matches, and the last matching key wins.
		for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) setCookies = h.getValue(); // header names are case-insensitive
		for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
			Cookie2 c = Cookie2.parse(setCookies.get(i));
			// Cookie2.parse may return null, and such a cookie is skipped.
			if (c != null) listener.onCookie(c.getName(), c.getValue(), c.getDomain(), c.getPath(), c.getExpires(), c.isSecure());
		}
		listener.onContent(responseBody, getContentType(), connection.getHeaderField("Content-Disposition"),
				connection.getHeaderField("ETag"), new boolean[1]);
	}

	/** Appends a part of the exchange to the settings' logfile, if one is set and level is at most its verbosity (default 1; passwords masked). */
	protected void log(String text, int level) {
		String file = setting("logfile");
		// The default verbosity of 1 logs only errors; level 2 adds the request and status lines,
		// and level 3 adds the bodies.
		if (StringUtil.isEmpty(file) || level > StringUtil.parseInt(setting("verbosity"), 1)) return;
		// Masks password values. For example, user=a&password=xyz&x=1 becomes
		// user=a&password=***&x=1, and <Password>abc</Password> becomes <Password>***</Password>.
		text = text.replaceAll("(?i)(<password>)[^<]*(</password>)", "$1***$2").replaceAll("(?i)((?:^|&)(?:pw|password|client_secret)=)[^&\\s]*", "$1***");
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			// The file is opened in append mode. Each entry is one CRLF-ended line, preceded by
			// logPrefix and a space when a prefix is set.
			out.write(((logPrefix == null ? "" : logPrefix + " ") + text + "\r\n").getBytes(Charset.forName("utf-8")));
		} catch (IOException e) {
			// the exchange goes on without its log
		}
	}
}
