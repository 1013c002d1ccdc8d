package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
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
		p.setProperty("Location", Files.createTempDirectory("schemas").toString());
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
	void bulkJobAndBatch() throws Exception {
		String job = v(call("CreateJob", "ObjectName", "Account", "Action", "insert", "ConcurrencyMode", "Parallel"), 0, "JobID");
		Vector batch = call("CreateBatch", "JobId", job, "Aggregate", "<Account><Row><Name>Bulk One</Name></Row><Row><Name>Bulk Two</Name></Row></Account>");
		String id = v(batch, 0, "id");
		assertEquals("Completed", v(call("GetBatch", "JobID", job, "BatchID", id), 0, "state"));
		Vector results = call("GetBatchResults", "JobID", job, "BatchID", id);
		assertEquals(2, results.size());
		assertEquals("true", v(results, 1, "success"));
		assertEquals("1", v(call("GetJob", "JobId", job), 0, "numberBatchesTotal"));
		assertEquals("Closed", v(call("CloseJob", "JobId", job), 0, "State"));
		String other = v(call("CreateJob", "ObjectName", "Contact", "Action", "delete", "ConcurrencyMode", "Serial"), 0, "JobID");
		assertEquals("Aborted", v(call("AbortJob", "JobId", other), 0, "State"));
	}

	@Test
	void uploadAndDownloadAttachment() throws Exception {
		File dir = Files.createTempDirectory("att").toFile(), file = new File(dir, "note.txt");
		byte[] bytes = "Hello attachment\r\n\u00e4".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		String account = "001000000000003AAA";
		String id = v(call("UploadAttachment", "ObjectId", account, "FullPath", file.getPath()), 0, "Id");
		File out = new File(dir, "out");
		out.mkdir();
		Vector rows = call("DownloadAttachment", "ObjectId", account, "Id", id, "LocalPath", out.getPath());
		assertEquals("note.txt", v(rows, 0, "FileName"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(v(rows, 0, "FullPath")).toPath()));
	}

	@Test
	void createSchema() throws Exception {
		Vector rows = call("CreateSchema", "TableName", "BigAccounts", "SOQL", "SELECT Id, Name, Owner.Name FROM Account WHERE AnnualRevenue > 1000000");
		File file = new File(conn.getLocation(), "BigAccounts.rsd");
		assertEquals(file.getPath(), v(rows, 0, "SchemaFile"));
		Vector accounts = conn.execute("BigAccounts.rsd", new Hashtable(), 0, CallType.CALL_TABLE_DATA);
		assertEquals(2, accounts.size());
		assertEquals("Globex Energy", v(accounts, 1, "Name"));
		assertEquals("Bob Baker", v(accounts, 1, "Owner_Name"));
	}
}
