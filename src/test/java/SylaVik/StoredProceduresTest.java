package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stored procedures of ScriptCatalog's .RSB scripts against the Salesforce stand-in. */
class StoredProceduresTest {
	static salesforce.SalesforceStandIn sf;
	static Connection2 conn;

	@BeforeAll
	static void start() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		Properties p = new Properties();
		p.setProperty("User", "alice@example.com");
		p.setProperty("Password", "Secret1");
		p.setProperty("SecurityToken", "TOKEN1");
		p.setProperty("LoginURL", sf.getLoginUrl());
		conn = new Connection2(p);
		conn.connect();
	}

	@AfterAll
	static void stop() {
		sf.stop();
	}

	static Vector call(String proc, String... nv) throws Exception {
		Hashtable q = new Hashtable();
		for (int i = 0; i < nv.length; i += 2)
			q.put(nv[i], nv[i + 1]);
		return conn.execute(proc + ".rsb", q, 0, CallType.CALL_TABLE_DATA);
	}

	static String v(Vector rows, int i, String name) {
		return ((ResultRow) rows.get(i)).getValue(name);
	}

	@Test
	void getUserInformation() throws Exception {
		Vector rows = call("GetUserInformation");
		assertEquals("alice@example.com", v(rows, 0, "UserName"));
	}

	@Test
	void bulkJob() throws Exception {
		Vector job = call("CreateJob", "ObjectName", "Account", "Action", "insert", "ConcurrencyMode", "Parallel");
		assertEquals("Open", v(job, 0, "State"));
	}
}
