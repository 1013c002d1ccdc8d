package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SOAP round trip of SalesforceConnector against a loopback server answering like Salesforce. */
class SalesforceConnectorTest {
	static HttpServer server;
	static String loginUrl;
	static final List<String> names = new ArrayList<>(List.of("Acme"));

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns=\"urn:enterprise.soap.sforce.com\" xmlns:sf=\"urn:sobject.enterprise.soap.sforce.com\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/c/21.0";
		loginUrl = base;
		server.createContext("/services/Soap/c/21.0", ex -> {
			String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), body;
			int status = 200;
			if (req.contains("<login ")) {
				if (req.contains("<password>pw&amp;tok</password>"))
					body = "<loginResponse><result><serverUrl>" + base + "/00D</serverUrl><sessionId>SID1</sessionId></result></loginResponse>";
				else {
					status = 500;
					body = "<soapenv:Fault><faultcode>sf:INVALID_LOGIN</faultcode><faultstring>INVALID_LOGIN: Invalid username, password, security token; or user locked out.</faultstring></soapenv:Fault>";
				}
			} else if (req.contains("<create ")) {
				Matcher m = Pattern.compile("<ns:Name>([^<]*)</ns:Name>").matcher(req);
				m.find();
				names.add(m.group(1));
				body = "<createResponse><result><id>001" + names.size() + "</id><success>true</success></result></createResponse>";
			} else {
				StringBuilder sb = new StringBuilder("<queryResponse><result><done>true</done><queryLocator xsi:nil=\"true\"/>");
				for (int i = 0; i < names.size(); i++)
					sb.append("<records xsi:type=\"sf:Account\"><sf:Id>001" + (i + 1) + "</sf:Id><sf:Name>" + names.get(i) + "</sf:Name></records>");
				body = sb.append("<size>" + names.size() + "</size></result></queryResponse>").toString();
			}
			byte[] out = envelope(body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static InputContext context(String password) {
		JsonRecord in = new JsonRecord();
		in.set("user", "u@example.com");
		in.set("password", password);
		in.set("accesstoken", "&tok");
		in.set("loginurl", loginUrl);
		return new InputContext(in);
	}

	@Test
	void loginSetsSessionAndServer() {
		SalesforceConnector c = new SalesforceConnector();
		c.login(context("pw"));
		assertEquals("SID1", c.sessionId);
		assertEquals(loginUrl + "/00D", c.serverUrl);
	}

	@Test
	void wrongPasswordGivesTheFaultText() {
		SoapFaultException e = assertThrows(SoapFaultException.class, () -> new SalesforceConnector().login(context("bad")));
		assertTrue(e.getMessage().startsWith("INVALID_LOGIN: Invalid username"), e.getMessage());
	}

	@Test
	void unreachableLoginUrlFails() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		InputContext ctx = context("pw");
		ctx.getInput().set("loginurl", "http://127.0.0.1:" + port + "/services/Soap/c/21.0");
		RsbException e = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
		assertEquals("HttpException", e.getCode());
	}

	@Test
	void addThenQueryAccounts() {
		SalesforceConnector c = new SalesforceConnector();
		InputContext add = context("pw");
		add.getInput().set("new:Name", "Globex & Co");
		c.executeAction(add, "add", "Account");
		assertEquals("true", add.getOutputs().get(0).get("success"));

		InputContext query = context("pw");
		query.getInput().set("query", "SELECT Id, Name FROM Account");
		c.executeAction(query, "query", "Account");
		assertEquals(2, query.getOutputs().size());
		assertEquals("Acme", query.getOutputs().get(0).get("name"));
		assertEquals("Globex & Co", query.getOutputs().get(1).get("Name"));
		assertEquals("0012", query.getOutputs().get(1).get("Id"));
	}

	@Test
	void loginErrorInEnglishAndJapanese() {
		Locale saved = Locale.getDefault();
		try {
			InputContext ctx = new InputContext();
			Locale.setDefault(Locale.ENGLISH);
			RsbException en = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
			assertEquals("Login failed: You must provide a user and password to login.", en.getMessage());
			assertEquals("LoginException", en.getCode());
			Locale.setDefault(Locale.JAPANESE);
			RsbException ja = assertThrows(RsbException.class, () -> new SalesforceConnector().login(ctx));
			assertEquals(MessageCatalog.INSTANCE.localize("ja", en.getMessage()), ja.getMessage());
			assertNotEquals(en.getMessage(), ja.getMessage());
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
		File dir = Files.createTempDirectory("proxy").toFile(), conf = new File(dir, "tp.conf"), log = new File(dir, "tp.log");
		Files.writeString(conf.toPath(), "Port " + port + "\nListen 127.0.0.1\nTimeout 30\nAllow 127.0.0.1\nBasicAuth pu pp\n");
		Process p = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			for (int i = 0; i < 50 && !Files.readString(log.toPath()).contains("listening"); i++)
				Thread.sleep(100);
			InputContext ctx = context("pw");
			ctx.getInput().set("proxy_server", "127.0.0.1");
			ctx.getInput().set("proxy_port", "" + port);
			ctx.getInput().set("proxy_user", "pu");
			ctx.getInput().set("proxy_password", "pp");
			SalesforceConnector c = new SalesforceConnector();
			c.login(ctx);
			assertEquals("SID1", c.sessionId);
			assertTrue(Files.readString(log.toPath()).contains("/services/Soap/c/21.0"));
		} finally {
			p.destroy();
		}
	}
}
