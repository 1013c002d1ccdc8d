/*
 * Exercises SalesforceConnector, its operations and HttpRequester against a
 * salesforce.SalesforceStandIn HTTP server that @BeforeAll starts on a free port and @AfterAll
 * stops. Most tests build an InputContext through context from a JsonRecord of user, password,
 * access token and login URL, so login happens inside the call under test, and results come back
 * as JsonRecord rows from getOutputs. Failures are checked by exception type and code:
 * SoapFaultException carries the server's fault text, while RsbException carries codes such as
 * HttpException and LoginException and a login message chosen by Locale.getDefault.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SOAP round trip of SalesforceConnector against the Salesforce stand-in of stubs/. */
class SalesforceConnectorTest {
	/**
	 * Shared by all tests of the class. start returns early once it is set, so only one server is
	 * started.
	 */
	static salesforce.SalesforceStandIn server;
	static String loginUrl;

	@BeforeAll
	static void start() throws Exception {
		if (server != null) return;
		// Port 0 lets the system pick a free port, and getLoginUrl and getBaseUrl then report the
		// chosen address.
		server = new salesforce.SalesforceStandIn(0).start();
		loginUrl = server.getLoginUrl();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Only the password varies between callers, so a test can pick the one the server accepts or a
	 * wrong one.
	 */
	static InputContext context(String password) {
		JsonRecord in = new JsonRecord();
		in.set("user", "alice@example.com");
		in.set("password", password);
		in.set("accesstoken", "TOKEN1");
		in.set("loginurl", loginUrl);
		return new InputContext(in);
	}

	@Test
	void loginSetsSessionAndServer() {
		SalesforceConnector c = new SalesforceConnector();
		c.login(context("Secret1"));
		assertFalse(c.sessionId.isEmpty());
		// After login the connector holds a session id and a server URL under the SOAP 29.0 path
		// of the same base URL the login went to.
		assertTrue(c.serverUrl.startsWith(server.getBaseUrl() + "/services/Soap/c/29.0/"), c.serverUrl);
	}

	@Test
	void wrongPasswordGivesTheFaultText() {
		SoapFaultException e = assertThrows(SoapFaultException.class, () -> new SalesforceConnector().login(context("bad")));
		assertTrue(e.getMessage().startsWith("INVALID_LOGIN: Invalid username"), e.getMessage());
	}

	@Test
	void unreachableLoginUrlFails() throws Exception {
		int port;
		// Binding port 0 and closing the socket right away yields a port that is most likely
		// unused, so the connection is refused and login reports the code HttpException.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		InputContext ctx = context("Secret1");
		ctx.getInput().set("loginurl", "http://127.0.0.1:" + port + "/services/Soap/c/29.0");
		RsbException e = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
		assertEquals("HttpException", e.getCode());
	}

	@Test
	void addThenQueryAccounts() {
		SalesforceConnector c = new SalesforceConnector();
		InputContext add = context("Secret1");
		add.getInput().set("new:Name", "Vandelay & Co");
		// The "add" action creates the record from inputs prefixed "new:" and reports success and
		// the new id in the first output row.
		c.executeAction(add, "add", "Account");
		assertEquals("true", add.getOutputs().get(0).get("success"));
		String id = add.getOutputs().get(0).get("id");

		InputContext query = context("Secret1");
		query.getInput().set("query", "SELECT Id, Name FROM Account ORDER BY Name");
		c.executeAction(query, "query", "Account");
		// The five rows are the four accounts already on the server plus the one just added, which
		// sorts last by name.
		assertEquals(5, query.getOutputs().size());
		// The same query's rows are read both as "name" and "Name", so key lookup in these rows
		// does not depend on letter case.
		assertEquals("Acme Corporation", query.getOutputs().get(0).get("name"));
		assertEquals("Vandelay & Co", query.getOutputs().get(4).get("Name"));
		assertEquals(id, query.getOutputs().get(4).get("Id"));
	}

	@Test
	void loginErrorInEnglishAndJapanese() {
		Locale saved = Locale.getDefault();
		try {
			InputContext ctx = new InputContext();
			// The message is chosen by the default locale at the moment login fails, so changing
			// the default between the two calls changes the text. finally restores the saved
			// default so other tests are not affected.
			Locale.setDefault(Locale.ENGLISH);
			RsbException en = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
			assertEquals("Login failed: You must provide a user and password to login.", en.getMessage());
			assertEquals("LoginException", en.getCode());
			Locale.setDefault(Locale.JAPANESE);
			RsbException ja = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
			assertEquals("ログインに失敗しました。ユーザー名・パスワードを入力する必要があります。", ja.getMessage());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	void loginThroughHttpProxy() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The proxy listens only on loopback at the chosen port and requires basic authentication
		// with the same user and password the context supplies below.
		File dir = Files.createTempDirectory("proxy").toFile(), conf = new File(dir, "tp.conf"), log = new File(dir, "tp.log");
		Files.writeString(conf.toPath(), "Port " + port + "\nListen 127.0.0.1\nTimeout 30\nAllow 127.0.0.1\nBasicAuth pu pp\n");
		Process p = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			// Polls the proxy log up to 50 times, 100 ms apart (about 5 seconds), until it reports
			// listening. After that the test goes on either way.
			for (int i = 0; i < 50 && !Files.readString(log.toPath()).contains("listening"); i++)
				Thread.sleep(100);
			InputContext ctx = context("Secret1");
			ctx.getInput().set("proxy_server", "127.0.0.1");
			ctx.getInput().set("proxy_port", "" + port);
			ctx.getInput().set("proxy_user", "pu");
			ctx.getInput().set("proxy_password", "pp");
			SalesforceConnector c = new SalesforceConnector();
			c.login(ctx);
			assertFalse(c.sessionId.isEmpty());
			// The SOAP path appearing in the proxy's log shows that login went through the proxy
			// rather than straight to the server.
			assertTrue(Files.readString(log.toPath()).contains("/services/Soap/c/29.0"));
		} finally {
			p.destroy();
		}
	}

	@Test
	void httpRequesterReturnsTheBodyOfAnErrorStatus() {
		HttpRequester http = new HttpRequester(new JsonRecord());
		http.setContentType("application/x-www-form-urlencoded");
		http.setPostData("grant_type=refresh_token&client_id=CK1&refresh_token=nope&format=xml");
		// post returns the response body without throwing even for status 400, so the OAuth error
		// body can be read along with getStatusCode.
		String body = http.post(server.getBaseUrl() + "/services/oauth2/token");
		assertEquals(400, http.getStatusCode());
		assertTrue(body.contains("<error>invalid_grant</error>"), body);
	}

	@Test
	void secondQueryOfTheSameOperationHasItsOwnColumns() {
		// One QueryOperation runs twice on the same context. Outputs accumulate, so the second
		// query's rows start at index first.
		QueryOperation op = new QueryOperation();
		InputContext ctx = context("Secret1");
		ctx.getInput().set("query", "SELECT Id, Name FROM Account ORDER BY Name");
		op.run(ctx);
		int first = ctx.getOutputs().size();
		ctx.getInput().set("query", "SELECT Name, Industry, Type FROM Account ORDER BY Name");
		op.run(ctx);
		JsonRecord row = ctx.getOutputs().get(first);
		assertEquals("Acme Corporation", row.get("name"));
		assertEquals("Manufacturing", row.get("industry"));
		assertEquals("Customer", row.get("type"));
		// The second query's first row has no id key, so each run takes its columns from its own
		// query instead of reusing the first run's.
		assertNull(row.get("id"));
	}

	@Test
	void joinQueryReadsRecordsWithoutAType() throws Exception {
		HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		soap.createContext("/", exchange -> {
			// Every request gets the same queryResponse, holding one empty records element and one
			// with Id and Name.
			byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body><queryResponse><result><done>true</done><records></records><records><Id>001</Id><Name>Acme</Name></records>"
					+ "<size>2</size></result></queryResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, b.length);
			exchange.getResponseBody().write(b);
			exchange.close();
		});
		soap.start();
		try {
			InputContext ctx = new InputContext();
			// With sessionid and serverurl already supplied, the query runs without any user or
			// password in the context.
			ctx.getInput().set("sessionid", "S1");
			ctx.getInput().set("serverurl", "http://127.0.0.1:" + soap.getAddress().getPort() + "/services/Soap/c/29.0");
			ctx.getInput().set("query", "SELECT Id, Name FROM Account");
			ctx.getInput().set("IsJoin", "true");
			new QueryOperation().run(ctx);
			// The empty records element still yields a row, so the join path reads records that
			// carry no type and counts two. The named record is the second row.
			assertEquals(2, ctx.getOutputs().size());
			assertEquals("Acme", ctx.getOutputs().get(1).get("name"));
		} finally {
			soap.stop(0);
		}
	}

	@Test
	void proxyAuthorizationHeaderNeedsUserAndPassword() {
		// getAuthHeader is empty when the password is empty and a Basic header when both user and
		// password are given.
		assertEquals("", new SocksProxySettings("127.0.0.1", 1080, "pu", "").getAuthHeader());
		assertEquals("Basic cHU6cHA=", new SocksProxySettings("127.0.0.1", 1080, "pu", "pp").getAuthHeader());
	}
}
