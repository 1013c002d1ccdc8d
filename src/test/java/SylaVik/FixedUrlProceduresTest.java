/*
 * Starts one server with an HTTPS listener on port 443 for the whole class. It sets the JVM's
 * trust-store properties to the store that listener returns and opens one JDBC connection that
 * carries an OAuth client id and secret. The tests call procedures through the
 * StoredProceduresTest helpers and check their result rows and error messages, and the connection
 * and server are closed once after all tests.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The procedures whose URLs are fixed in the code (https://login.salesforce.com/..., https://na2.salesforce.com/):
 * this JVM resolves those names to the stand-in's HTTPS port 443 (the hosts file of the surefire argLine).
 */
class FixedUrlProceduresTest {
	static final String CALLBACK = "http://localhost:8090/callback";
	static salesforce.SalesforceStandIn sf;
	static java.sql.Connection conn;

	@BeforeAll
	static void start() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		String trustStore = null;
		// Up to 31 attempts one second apart; on the last one the BindException is rethrown.
		for (int i = 0; trustStore == null; i++) // port 443 may be busy for a while (another build's stand-in)
			try {
				trustStore = sf.startHttps(443, Paths.get("target", "sf-https").toAbsolutePath()).toString();
			} catch (java.net.BindException e) {
				if (i == 30) throw e;
				Thread.sleep(1000);
			}
		// These properties are set before any HTTPS request, because the JVM's default SSL context
		// reads them when first used.
		System.setProperty("javax.net.ssl.trustStore", trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		conn = java.sql.DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL="
				+ sf.getLoginUrl() + ";OAuthClientId=CK1;OAuthClientSecret=CS1");
	}

	@AfterAll
	static void stop() throws Exception {
		// The connection is closed before the server it talks to is stopped.
		conn.close();
		sf.stop();
	}

	static Vector call(String proc, String... nv) throws Exception {
		// Name-value pairs go straight to the shared helper, which runs the procedure on this
		// class's connection.
		return StoredProceduresTest.call(conn, proc, nv);
	}

	static String v(Vector rows, int i, String name) {
		return StoredProceduresTest.v(rows, i, name);
	}

	@Test
	void refreshOAuthAccessToken() throws Exception {
		Vector rows = call("RefreshOAuthAccessToken", "OAuthRefreshToken", "RT1");
		assertTrue(v(rows, 0, "OAuthAccessToken").startsWith("00D000000000001!"));
		assertEquals("7200", v(rows, 0, "ExpiresIn"));
		Exception e = assertThrows(java.sql.SQLException.class, () -> call("RefreshOAuthAccessToken", "OAuthRefreshToken", "RT-bad"));
		// A refused refresh token comes back as an SQLException holding the server's error code
		// and description.
		assertEquals("Salesforce returned error: invalid_grant The description was: expired access/refresh token", e.getMessage());
	}

	@Test
	void oauthAuthorizationUrlAndAccessToken() throws Exception {
		String url = v(call("GetOAuthAuthorizationURL", "CallbackUrl", CALLBACK, "Scope", "api refresh_token"), 0, "Url");
		assertEquals("https://login.salesforce.com/services/oauth2/authorize?response_type=code&client_id=CK1&redirect_uri="
				+ "http%3A%2F%2Flocalhost%3A8090%2Fcallback&scope=api+refresh_token", url);
		// A browser login is imitated by appending the username and password and posting.
		// Redirects are not followed, so the Location header can be read.
		HttpURLConnection grant = (HttpURLConnection) new URL(url + "&un=alice%40example.com&pw=Secret1").openConnection();
		grant.setRequestMethod("POST");
		grant.setInstanceFollowRedirects(false);
		// Everything up to "code=" is dropped, and the code is URL-decoded before it is passed as
		// the Verifier.
		String code = grant.getHeaderField("Location").replaceFirst(".*code=", "");
		Vector rows = call("GetOAuthAccessToken", "Verifier", java.net.URLDecoder.decode(code, "UTF-8"), "CallbackUrl", CALLBACK);
		assertTrue(v(rows, 0, "OAuthAccessToken").startsWith("00D000000000001!"));
		assertTrue(v(rows, 0, "OAuthServerUrl").startsWith("https://login.salesforce.com/services/Soap/c/21.0/00D000000000001"));
		assertFalse(v(rows, 0, "OAuthRefreshToken").isEmpty());
	}

	@Test
	void getCustomReport() throws Exception {
		Vector rows = call("GetCustomReport", "ReportId", "00O000000000001");
		assertEquals(4, rows.size());
		assertEquals("Acme Corporation", v(rows, 0, "Account_Name"));
		assertEquals("5000000", v(rows, 0, "Annual_Revenue"));
		// Without a ReportId the procedure fails with its own message and makes no report request.
		Exception e = assertThrows(java.sql.SQLException.class, () -> call("GetCustomReport"));
		assertEquals("Unable to get customer report, please fill the report ID.", e.getMessage());
	}
}
