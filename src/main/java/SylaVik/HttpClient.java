package SylaVik;

import java.net.URL;
import java.nio.charset.Charset;

/**
 * The HTTP client of remote feed calls: {@link HttpRequester} set up through properties (URL,
 * method, credentials, port, proxy or firewall, headers, body); the request is made when the
 * response body is first asked for. The status code and response headers go to the listener.
 */
public class HttpClient extends HttpRequester {
	/** Decodes the response body in a charset. */
	public static class TextCodec {
		private String charset = "";

		public void setCharset(String charset) {
			this.charset = charset == null ? "" : charset;
		}

		public String getCharset() {
			return charset;
		}

		public String decode(byte[] data) {
			// An empty charset means UTF-8; an unknown charset name throws from Charset.forName.
			return new String(data, Charset.forName(charset.length() == 0 ? "utf-8" : charset));
		}
	}

	public TextCodec textCodec = new TextCodec();
	private final ExecutionListener events;
	private String url;
	private String method;
	private boolean post;
	private int port = -1;
	private String username;
	private String password;
	private int followRedirects;
	private boolean done;

	public HttpClient(DataSink sslEvents, ExecutionListener events) {
		super(new JsonRecord());
		this.events = events;
	}

	/** Seconds; a negative value waits without limit. */
	public void setTimeout(long seconds) {
		// A negative value is stored as 0.
		settings.setValue("timeout", String.valueOf(Math.max(seconds, 0)));
	}

	public void setResponseTimeout(int seconds) {
		setTimeout(seconds);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setMethod(String method) {
		// Stored upper-cased; the method must not be null.
		this.method = method.toUpperCase();
	}

	public void setLabel(String label) {
		logPrefix = label;
	}

	public void setProxy(ProxySettings proxy) {
		// An empty host leaves any proxy set earlier as it was.
		if (StringUtil.isEmpty(proxy.getHost()))
			return;
		settings.setValue("proxy_server", proxy.getHost());
		settings.setValue("proxy_port", String.valueOf(proxy.getPort()));
		settings.setValue("proxy_user", proxy.getUser());
		settings.setValue("proxy_password", proxy.getPassword());
	}

	public void setSocksProxy(SocksProxySettings firewall) {
		if (StringUtil.isEmpty(firewall.getHost()))
			return;
		settings.setValue("firewall_server", firewall.getHost());
		settings.setValue("firewall_port", String.valueOf(firewall.getPort()));
		settings.setValue("firewall_user", firewall.getUser());
		settings.setValue("firewall_password", firewall.getPassword());
		settings.setValue("firewall_type", firewall.getType());
	}

	/** A request header as "Name=Value" ("useragent" is User-Agent). */
	public void setHeader(String header) {
		int eq = header.indexOf('=');
		// Without '=' the name is empty and the whole text is the value, e.g. "Accept" gives name
		// "" and value "Accept".
		String name = header.substring(0, Math.max(eq, 0)).trim();
		setHeader(name.equalsIgnoreCase("useragent") ? "User-Agent" : name, header.substring(eq + 1).trim());
	}

	/** How many redirects are followed. */
	public void setFollowRedirects(int count) {
		followRedirects = count;
	}

	/** The URL the body is posted to. */
	public void setQuery(String url) {
		this.url = url;
		post = true;
		// A new URL clears done so the next getResponseBody makes the request again.
		done = false;
	}

	/** The URL read. */
	public void setUrl(String url) {
		this.url = url;
		post = false;
		done = false;
	}

	public void setBody(byte[] body) {
		// The body is taken as UTF-8 text.
		setPostData(new String(body, Charset.forName("utf-8")));
	}

	/** The body of the answer, the request made first if it was not. */
	@Override
	public byte[] getResponseBody() {
		if (!done) {
			// Set before the request, so a failed request is not retried on the next call until a
			// URL is set again.
			done = true;
			try {
				String target = url;
				if (port > 0) {
					URL u = new URL(url);
					target = new URL(u.getProtocol(), u.getHost(), port, u.getFile()).toString();
				}
				// Basic credentials are "user:password" in UTF-8, Base64-encoded; a null password
				// counts as empty.
				if (username != null)
					setHeader("Authorization", "Basic " + java.util.Base64.getEncoder()
							.encodeToString((username + ":" + (password == null ? "" : password)).getBytes(Charset.forName("utf-8"))));
				// An explicit method wins; otherwise setQuery means POST and setUrl GET.
				String m = method != null ? method : post ? "POST" : "GET";
				request(m, target);
				// At most followRedirects 3xx answers with a Location are followed, each with the
				// same method; a relative Location resolves against the current target.
				for (int i = 0; i < followRedirects && statusCode / 100 == 3 && connection.getHeaderField("Location") != null; i++)
					request(m, target = new URL(new URL(target), connection.getHeaderField("Location")).toString());
				if (events != null) {
					events.onCode(statusCode);
					// Response headers are read from index 1 and stop at the first index with no
					// key.
					for (int i = 1; connection.getHeaderFieldKey(i) != null; i++)
						events.onProperty(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
				}
			} catch (java.net.MalformedURLException e) {
				// Both failures surface as code 151.
				throw new ExceptionUtils(e, 151, "Invalid URL: " + url);
			} catch (RsbException e) {
				throw new ExceptionUtils(e, 151, e.getMessage());
			}
		}
		return responseBody;
	}
}
