/*
 * Tests InternalConnection against scripts on disk and against a local server. The first two tests
 * write .rsd scripts into a fresh temporary directory named by the Location property, then
 * resolve, execute and read back rows and the log. The last two start SalesforceStandIn and drive
 * built-in scripts and an operation through DriverManager or an InternalConnection. Each of those
 * two tests stops the server in a finally block, so it is stopped even when an assertion fails.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** InternalConnection's scripts: a .rsd of Location run with its query, the catalog's info, the Logfile. */
class ConnectionScriptsTest {
	@Test
	void runsLocationScriptAndLogs() throws Exception {
		// The script directory and the log file share one new temporary directory, so no other
		// .rsd file can match the names resolved below.
		File dir = Files.createTempDirectory("loc").toFile(), log = new File(dir, "log.txt");
		// The outer script holds an info block and one inner script per method, and execution
		// picks one of them. Action 1 runs the POST block, as the log check shows, so its id is
		// "new " followed by the name input.
		Files.writeString(new File(dir, "Mine.rsd").toPath(), "<rsb:script xmlns:rsb='urn:rsb'><rsb:info title='Mine'/>"
				+ "<rsb:script method='POST'><rsb:set attr='out.id' value='new [name]'/><rsb:push item='out'/></rsb:script>"
				+ "<rsb:script method='GET'><rsb:set attr='out.id' value='got [_input.name]'/><rsb:push item='out'/></rsb:script></rsb:script>");
		Properties p = new Properties();
		p.setProperty("Location", dir.getPath());
		p.setProperty("Logfile", log.getPath());
		// Level 2 must be detailed enough for each script execution to appear in the log, which
		// the final assertion reads.
		p.setProperty("Verbosity", "2");
		InternalConnection c = new InternalConnection(p);

		// resolveResourceName returns its second result through this one-element array: whether
		// the name fell back to the generic script.
		Boolean[] generic = new Boolean[1];
		assertEquals("Mine.rsd", c.resolveResourceName("Mine", false, generic));
		assertFalse(generic[0]);
		// A table name with no file of its own, such as Account, resolves to the built-in
		// sys_data.rsd and sets the flag to true.
		assertEquals("sys_data.rsd", c.resolveResourceName("Account", false, generic));
		assertTrue(generic[0]);
		// The generic script's info lists its methods in this exact order, so the comparison
		// breaks if that list or its order changes.
		assertEquals("GET,POST,MERGE,GETDELETED,DELETE", c.getScriptInfo("sys_data.rsd", true).get(0).getValue("info:methods"));

		Hashtable query = new Hashtable();
		// The key is "Name" while the script reads [name], so input lookup ignores case: action 1
		// gives the POST block's id "new Bo".
		query.put("Name", "Bo");
		Vector rows = c.execute("Mine.rsd", query, 1, CallType.CALL_TABLE_DATA);
		assertEquals("new Bo", ((ResultRow) rows.get(0)).getValue("id"));
		// The log is flushed before the file is read so that buffered entries reach the disk.
		c.flushLog();
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Executing Mine.rsd (POST)"), text);
	}

	@Test
	void locationScriptWithFormatters() throws Exception {
		File dir = Files.createTempDirectory("loc").toFile();
		// Each `in` value goes through one formatter into an `out` attribute. The chain case
		// applies tolower and then truncate(5), turning "Hello World" into "hello".
		Files.writeString(new File(dir, "Fmt.rsd").toPath(), "<rsb:script xmlns:rsb='urn:rsb'>"
				+ "<rsb:set attr='in.name' value='Hello World'/><rsb:set attr='in.num' value='3.14159'/><rsb:set attr='in.html' value='&lt;b&gt;'/>"
				+ "<rsb:set attr='in.b64' value='SGk='/><rsb:set attr='in.ft' value='130000000000000000'/><rsb:set attr='in.pct' value='40'/>"
				+ "<rsb:set attr='out.def' value=\"[in.missing | def('none')]\"/><rsb:set attr='out.truncate' value='[in.name | truncate(3)]'/>"
				+ "<rsb:set attr='out.tolower' value='[in.name | tolower]'/><rsb:set attr='out.insert' value=\"[in.name | insert(5,',')]\"/>"
				+ "<rsb:set attr='out.decimal' value='[in.num | decimal(2)]'/><rsb:set attr='out.htmlencode' value='[in.html | htmlencode]'/>"
				+ "<rsb:set attr='out.base64decode' value='[in.b64 | base64decode]'/><rsb:set attr='out.fromfiletime' value=\"[in.ft | fromfiletime('yyyy-MM-dd')]\"/>"
				+ "<rsb:set attr='out.lettersonly' value='[in.name | lettersonly]'/><rsb:set attr='out.getcwd' value='[in.name | getcwd]'/>"
				+ "<rsb:set attr='out.googlemeter' value=\"[in.pct | googlemeter('x',100,50)]\"/><rsb:set attr='out.chain' value='[in.name | tolower | truncate(5)]'/>"
				+ "<rsb:push item='out'/></rsb:script>");
		// truncate with an empty argument list must fail with a ConnectorException instead of
		// falling back to a default length.
		Files.writeString(new File(dir, "Bad.rsd").toPath(), "<rsb:script xmlns:rsb='urn:rsb'><rsb:set attr='in.x' value='abc'/>"
				+ "<rsb:set attr='out.x' value=\"[in.x | truncate()]\"/></rsb:script>");
		Properties p = new Properties();
		p.setProperty("Location", dir.getPath());
		InternalConnection c = new InternalConnection(p);
		// The script sets its own inputs, so an empty query and action 0 are enough, and its
		// single push becomes row 0.
		ResultRow row = (ResultRow) c.execute("Fmt.rsd", new Hashtable(), 0, CallType.CALL_TABLE_DATA).get(0);
		// Worked cases: insert(5,',') puts a comma after the fifth character of "Hello World".
		// decimal(2) turns 3.14159 into 3.14. htmlencode gets "<b>" after XML parsing and encodes
		// it back. getcwd ignores its input and gives the working directory.
		String[][] expected = { { "def", "none" }, { "truncate", "Hel" }, { "tolower", "hello world" }, { "insert", "Hello, World" },
				{ "decimal", "3.14" }, { "htmlencode", "&lt;b&gt;" }, { "base64decode", "Hi" }, { "fromfiletime", "2012-12-14" },
				{ "lettersonly", "HelloWorld" }, { "getcwd", System.getProperty("user.dir") }, { "chain", "hello" } };
		for (String[] e : expected)
			assertEquals(e[1], row.getValue(e[0]), e[0]);
		// Only a fragment of the googlemeter result is checked: the 40 from in.pct and the label
		// 'x'.
		assertTrue(row.getValue("googlemeter").contains("chd=t:40&chl=x"));
		ConnectorException e = assertThrows(ConnectorException.class, () -> c.execute("Bad.rsd", new Hashtable(), 0, CallType.CALL_TABLE_DATA));
		assertEquals("You must set one parameter.", e.getMessage());
	}

	@Test
	void driverConnectsThroughSysConnect() throws Exception {
		// The server is created with 0 and started. Its login URL is read back from getLoginUrl
		// rather than fixed.
		salesforce.SalesforceStandIn standIn = new salesforce.SalesforceStandIn(0).start();
		try {
			File log = File.createTempFile("sflog", ".txt");
			// The password is left off the base URL so the same URL can be reused with the right
			// password and with a wrong one.
			String url = "jdbc:salesforce:User=alice@example.com;SecurityToken=TOKEN1;LoginURL=" + standIn.getLoginUrl() + ";Logfile=" + log + ";Verbosity=3";
			java.sql.Connection conn = java.sql.DriverManager.getConnection(url + ";Password=Secret1");
			conn.close();
			String text = Files.readString(log.toPath());
			// At verbosity 3, a connect and close logs the login request, a describeGlobal
			// response and the disconnect line, so connecting also makes the describeGlobal call.
			assertTrue(text.contains("<login ") && text.contains("describeGlobalResponse") && text.contains("Disconnected."), text);
			// The password must not reach the log, even at this level of detail.
			assertFalse(text.contains("Secret1"));
			java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> java.sql.DriverManager.getConnection(url + ";Password=wrong"));
			// A rejected login surfaces as an SQLException whose message carries the server's
			// INVALID_LOGIN fault.
			assertTrue(e.getMessage().contains("INVALID_LOGIN"), e.getMessage());
		} finally {
			standIn.stop();
		}
	}

	@Test
	void sysDataAndAProcedureThroughTheOperations() throws Exception {
		salesforce.SalesforceStandIn standIn = new salesforce.SalesforceStandIn(0).start();
		try {
			Properties p = new Properties();
			p.setProperty("User", "alice@example.com");
			p.setProperty("Password", "Secret1");
			p.setProperty("SecurityToken", "TOKEN1");
			p.setProperty("LoginURL", standIn.getLoginUrl());
			InternalConnection c = new InternalConnection(p);
			// The connection is connected explicitly before any execute call.
			c.connect();
			Hashtable add = new Hashtable();
			add.put("table", "Account");
			// With IsUpsert false, action 1 inserts, and the first result row carries the new
			// record's id.
			add.put("IsUpsert", "false");
			add.put("Name", "Zed Inc");
			String id = ((ResultRow) c.execute("sys_data.rsd", add, 1, CallType.CALL_TABLE_DATA).get(0)).getValue("id");
			Hashtable del = new Hashtable();
			del.put("table", "Account");
			// Action 3 deletes each comma-separated id. Only the first result row, for the id just
			// inserted, is checked.
			del.put("id", id + ",001000000000003AAA");
			ResultRow row = (ResultRow) c.execute("sys_data.rsd", del, 3, CallType.CALL_TABLE_DATA).get(0);
			assertEquals(id, row.getValue("id"));
			assertEquals("true", row.getValue("success"));
			Hashtable select = new Hashtable();
			select.put("table", "Account");
			// The output columns and the fields sent to the server are given separately, and the
			// criterion filters on the server side; row 1 is the second match.
			select.put("SelectColumns", "Id, Name");
			select.put("SFFields", "Id, Name");
			select.put("SFCriteria", "Industry = 'Manufacturing'");
			Vector rows = c.execute("sys_data.rsd", select, 0, CallType.CALL_TABLE_DATA);
			assertEquals("Acme Subsidiary GmbH", ((ResultRow) rows.get(1)).getValue("Name"));
			// Operations run with CALL_OPERATION under their upper-case .RSB name, with no inputs.
			rows = c.execute("GETUSERINFORMATION.RSB", new Hashtable(), 0, CallType.CALL_OPERATION);
			assertEquals("Alice Archer", ((ResultRow) rows.get(0)).getValue("UserFullName"));
			c.disconnect();
		} finally {
			standIn.stop();
		}
	}
}
