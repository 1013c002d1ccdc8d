/*
 * Starts an HTTP server on a free loopback port (port 0) and stops it in finally even when an
 * assertion fails. The first test serves an RSS feed on /feed and an error document on any other
 * path. It checks that RemoteFeedCall turns each item into an output row and turns the error's
 * code and text into an RsbException. The second test builds a chain of two redirects, one
 * absolute and one relative, and checks that HttpClient resolves each Location against the URL
 * that sent it.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RemoteFeedCallTest {
	@Test
	void fetchesAFeedFromALoopbackServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every other path still gets status 200 with an error element, so the failure has to
			// be detected from the body, not the HTTP status.
			String body = exchange.getRequestURI().getPath().equals("/feed")
					? "<rss><channel><title>c</title><item><title>First</title><link>http://x/1</link></item><item><title>Second</title></item></channel></rss>"
					: "<error code=\"rsb:missing\">No such feed.</error>";
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ExecutionContext ctx = new ExecutionContext(null);
			RemoteFeedCall call = new RemoteFeedCall(base);
			call.setPathSuffix("/feed");
			call.callFeed(ctx, false);
			assertEquals(2, ctx.getOutputs().size());
			assertEquals("First", ctx.getOutputs().get(0).get("title"));
			assertEquals("http://x/1", ctx.getOutputs().get(0).get("link"));
			assertEquals("Second", ctx.getOutputs().get(1).get("title"));

			call.setPathSuffix("/other");
			RsbException e = assertThrows(RsbException.class, () -> call.callFeed(ctx, false));
			assertEquals("rsb:missing", e.getCode());
			assertEquals("No such feed.", e.getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void eachRedirectIsResolvedAgainstTheAddressItCameFrom() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /a/start redirects absolutely to /b/hop, and /b/hop sends the relative 'next'.
			// Resolved against /b/hop, that gives /b/next. Resolved against the first URL it would
			// give /a/next, which returns 404 'lost'.
			String location = path.equals("/a/start") ? base + server.getAddress().getPort() + "/b/hop" : path.equals("/b/hop") ? "next" : null;
			byte[] b = (path.equals("/b/next") ? "arrived" : "lost").getBytes(StandardCharsets.UTF_8);
			if (location != null) exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(location != null ? 302 : path.equals("/b/next") ? 200 : 404, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
		});
		server.start();
		try {
			HttpClient http = new HttpClient(null, null);
			// Up to three redirects are allowed, and this chain needs two.
			http.setFollowRedirects(3);
			http.setUrl(base + server.getAddress().getPort() + "/a/start");
			assertEquals("arrived", new String(http.getResponseBody(), StandardCharsets.UTF_8));
		} finally {
			server.stop(0);
		}
	}
}
