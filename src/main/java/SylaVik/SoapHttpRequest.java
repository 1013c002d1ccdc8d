/*
 * Posts a SOAP request through HttpRequester and turns error answers into exceptions; it can also
 * replay the finished answer to an optional listener as status, headers, cookies and one transfer.
 */
package SylaVik;

import java.util.List;
import java.util.Map;

/**
 * The POST of a SOAP envelope. A fault (HTTP 500) raises a {@link SoapFaultException} with the fault
 * string; the listener gets the answer's status, headers, cookies and bytes.
 */
public class SoapHttpRequest extends HttpRequester {
	private HttpEventListener eventListener;

	public SoapHttpRequest(JsonRecord settings, String logPrefix) {
		super(settings);
		this.logPrefix = logPrefix;
	}

	public void setListener(HttpEventListener listener) {
		eventListener = listener;
	}

	public String post(String url) throws RsbException {
		String text = super.post(url);
		if (statusCode == 500) {
			// The fault text lies between the '>' that ends the faultstring start tag and
			// </faultstring>; without both, the status line is the message.
			int i = text.indexOf("<faultstring"), j = text.indexOf("</faultstring>");
			i = i < 0 ? -1 : text.indexOf('>', i);
			throw new SoapFaultException(i >= 0 && j > i ? StringUtil.unescape(text.substring(i + 1, j)) : statusLine);
		}
		if (statusCode >= 400)
			throw new RsbException("HttpException", statusLine);
		return text;
	}

	protected void fireEvents() {
		if (eventListener == null) return;
		eventListener.onStatus("HTTP/1.1", statusCode, statusLine);
		for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
			for (String value : h.getValue()) {
				// Entries without a header name are skipped; each Set-Cookie value that Cookie2
				// parses is also reported as a cookie.
				if (h.getKey() == null) continue;
				eventListener.onHeader(h.getKey(), value);
				Cookie2 c = h.getKey().equalsIgnoreCase("Set-Cookie") ? Cookie2.parse(value) : null;
				if (c != null) eventListener.onCookie(c.getName(), c.getValue(), c.getExpires(), c.getDomain(), c.getPath(), c.isSecure());
			}
		}
		eventListener.onStartTransfer(1);
		// The whole body goes out as one transfer at 100 percent.
		eventListener.onTransfer(1, responseBody.length, 100, responseBody);
		eventListener.onEndTransfer(1);
	}
}
