/*
 * Runs the driver's stored procedures (bulk jobs and batches, attachments, lead conversion, user
 * information and schema creation) over a JDBC connection to a salesforce.SalesforceStandIn
 * server. The connection's Location is a fresh temporary folder, where CreateSchema writes its
 * files. The call helpers build an EXEC with one ? per named argument, bind the values as strings
 * in order, and collect each row into a case-insensitive map by column label, which v reads back.
 * Several tests chain calls, passing ids returned by one procedure into the next.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stored procedures of ScriptCatalog's .RSB scripts against the Salesforce stand-in. */
class StoredProceduresTest {
	static salesforce.SalesforceStandIn sf;
	static java.sql.Connection conn;
	static File location;

	@BeforeAll
	static void start() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		// CreateSchema writes its .rsd files into this folder through the connection's Location,
		// and createSchema reads them back from here.
		location = Files.createTempDirectory("schemas").toFile();
		conn = java.sql.DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL="
				+ sf.getLoginUrl() + ";Location=" + location);
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		sf.stop();
	}

	/** The rows of EXEC proc @name = 'value', ... through a callable statement: one map per row, by column label. */
	static Vector call(String proc, String... nv) throws Exception {
		return call(conn, proc, nv);
	}

	static Vector call(java.sql.Connection conn, String proc, String... nv) throws Exception {
		StringBuilder sql = new StringBuilder("EXEC " + proc);
		// nv holds name, value pairs, so names sit at even indexes. For ObjectName and Action the
		// SQL becomes EXEC CreateJob @ObjectName = ?, @Action = ?.
		for (int i = 0; i < nv.length; i += 2)
			sql.append(i == 0 ? " @" : ", @").append(nv[i]).append(" = ?");
		CallableStatement st = JdbcFactory.createCallableStatement(sql.toString(), (StatementProperties) conn);
		for (int i = 0; i < nv.length; i += 2)
			st.setString(i / 2 + 1, nv[i + 1]);
		ResultSet rs = st.executeQuery();
		Vector rows = new Vector();
		while (rs.next()) {
			// Case-insensitive keys let tests read a column as id or Id whatever case the label
			// has.
			java.util.TreeMap<String, String> row = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
				row.put(rs.getMetaData().getColumnLabel(c), rs.getString(c));
			rows.add(row);
		}
		return rows;
	}

	static String v(Vector rows, int i, String name) {
		return ((java.util.Map<String, String>) rows.get(i)).get(name);
	}

	@Test
	void getUserInformation() throws Exception {
		ResultSet rs = JdbcFactory.createCallableStatement("{call GetUserInformation()}", (StatementProperties) conn).executeQuery();
		assertTrue(rs.next());
		assertEquals("alice@example.com", rs.getString("UserName"));
		assertEquals("005000000000001AAA", rs.getString("UserId"));
		for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
			// Each label must consist only of word characters and contain at least one lowercase
			// letter.
			assertTrue(rs.getMetaData().getColumnLabel(c).matches("\\w*[a-z]\\w*"), rs.getMetaData().getColumnLabel(c));
		}
	}

	@Test
	void bulkJobAndBatch() throws Exception {
		// Without an Action argument, CreateJob fails with a message listing the allowed actions.
		Exception e = assertThrows(java.sql.SQLException.class, () -> call("CreateJob", "ObjectName", "Account"));
		assertTrue(e.getMessage().contains("Invalid action. Action must be either insert, update, upsert, or delete."), e.getMessage());
		Vector created = call("CreateJob", "ObjectName", "Account", "Action", "insert");
		assertEquals("Parallel", v(created, 0, "ConcurrencyMode"));
		String job = v(created, 0, "JobID");
		// The Aggregate XML holds one Row per record. The third row has no Name, and the results
		// below show it failing with REQUIRED_FIELD_MISSING.
		Vector batch = call("CreateBatch", "JobId", job, "Aggregate", "<Account><Row><Name>Bulk One</Name></Row><Row><Name>Bulk Two</Name></Row><Row><Industry>Energy</Industry></Row></Account>");
		String id = v(batch, 0, "id");
		assertEquals("Completed", v(call("GetBatch", "JobID", job, "BatchID", id), 0, "state"));
		Vector results = call("GetBatchResults", "JobID", job, "BatchID", id);
		assertEquals(3, results.size());
		assertEquals("true", v(results, 1, "success"));
		// the failed row has its own values: no id (not the row before's), its error
		assertEquals(null, v(results, 2, "id"));
		assertEquals("REQUIRED_FIELD_MISSING", v(results, 2, "errors_statuscode"));
		ResultSet added = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Id FROM Account WHERE Name = 'Bulk Two'");
		assertTrue(added.next());
		// The id reported for the second row is the same id the query finds for that name.
		assertEquals(v(results, 1, "id"), added.getString(1));
		CallableStatement getJob = JdbcFactory.createCallableStatement("{call GetJob(?)}", (StatementProperties) conn);
		getJob.setString(1, job);
		ResultSet rs = getJob.executeQuery();
		assertTrue(rs.next());
		// Exactly one batch was created, so the job reports a total of 1.
		assertEquals("1", rs.getString("NumberBatchesTotal"));
		assertEquals("Closed", v(call("CloseJob", "JobId", job), 0, "State"));
		String other = v(call("CreateJob", "ObjectName", "Contact", "Action", "delete", "ConcurrencyMode", "Serial"), 0, "JobID");
		// A second, serial delete job is aborted rather than closed.
		assertEquals("Aborted", v(call("AbortJob", "JobId", other), 0, "State"));
	}

	@Test
	void bulkErrorIsTheServers() throws Exception {
		CallableStatement getJob = JdbcFactory.createCallableStatement("{call GetJob(?)}", (StatementProperties) conn);
		getJob.setString(1, "750000000000999AAA");
		Exception e = assertThrows(java.sql.SQLException.class, getJob::executeQuery);
		// The server's error code and text reach the SQLException message as code: text.
		assertEquals("InvalidJob: Invalid job id: 750000000000999AAA", e.getMessage());
	}

	@Test
	void uploadAndDownloadAttachment() throws Exception {
		File dir = Files.createTempDirectory("att").toFile(), file = new File(dir, "note.txt");
		// The mix of CRLF and a non-ASCII character in UTF-8 checks that the download returns the
		// file byte for byte.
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
	void downloadKeepsTheFileInTheFolder() throws Exception {
		File out = Files.createTempDirectory("att").toFile();
		JdbcFactory.createStatement((StatementProperties) conn).executeUpdate("INSERT INTO Attachment (ParentId, Name, Body) VALUES ('001000000000002AAA', 'Q1/Q2 notes.txt', 'SGVsbG8=')");
		Vector rows = call("DownloadAttachment", "ObjectId", "001000000000002AAA", "LocalPath", out.getPath());
		// The attachment name contains a slash, and only the part after it is used as the file
		// name, so the file is written directly inside LocalPath.
		assertEquals(new File(out, "Q2 notes.txt").getPath(), v(rows, 0, "FullPath"));
		assertEquals("Hello", Files.readString(new File(out, "Q2 notes.txt").toPath()));
	}

	@Test
	void convertLeadGivesItsResult() throws Exception {
		JsonRecord in = new JsonRecord();
		// ConvertLead runs as an operation directly on an InputContext with lowercase input keys,
		// not through the JDBC connection.
		String[] nv = { "user", "alice@example.com", "password", "Secret1", "accesstoken", "TOKEN1", "loginurl", sf.getLoginUrl(), "convertedstatus",
				"Closed - Converted", "leadid", "00Q000000000001EAA", "ownerid", "005000000000001AAA", "sendnotificationemail", "FALSE" };
		for (int i = 0; i < nv.length; i += 2) in.set(nv[i], nv[i + 1]);
		InputContext ctx = new InputContext(in);
		new ConvertLead().run(ctx);
		assertEquals("true", ctx.getOutputs().get(0).get("success"));
		// The account id from the conversion output is queried through JDBC to confirm that the
		// converted account exists with the expected name.
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Name FROM Account WHERE Id = '" + ctx.getOutputs().get(0).get("accountid") + "'");
		assertTrue(rs.next());
		assertEquals("Umbrella Ltd", rs.getString(1));
	}

	@Test
	void operationInfoKeepsItsDescriptions() throws Exception {
		int seen = 0;
		for (Object op : new Object[] { new BulkJobCreator(), new SalesforceBatchOperation(), new ConvertLead(), new DeleteOperation(), new DescribeObjectFunction(),
				new GetDeletedOperation(), new SalesforceGetBatchResult(), new UserInfoProcedure() }) {
			// getInfo gives each operation's script text, whose parsed children describe its
			// inputs. The count over the eight operations must reach 8, matching one
			// proxy_authscheme input for each.
			TagAttributes info = Script.parse(OperationBase.getInfo(op), null).root;
			for (int i = 0; i < info.getChildCount(); i++)
				if ("proxy_authscheme".equals(info.getChild(i).getAttribute("name"))) {
					assertEquals("The proxy server's authentication scheme.", info.getChild(i).getAttribute("desc"));
					assertEquals("BASIC, DIGEST, PROPRIETARY, NONE, NTLM", info.getChild(i).getAttribute("values"));
					seen++;
				}
		}
		assertEquals(8, seen);
	}

	@Test
	void createSchema() throws Exception {
		Vector rows = call("CreateSchema", "TableName", "BigAccounts", "SOQL", "SELECT Id, Name, Owner.Name FROM Account WHERE AnnualRevenue > 1000000");
		File file = new File(location, "BigAccounts.rsd");
		assertEquals(file.getPath(), v(rows, 0, "SchemaFile"));
		// Attribute names in the written .rsd are lowercase, and the relationship field Owner.Name
		// becomes owner_name.
		java.util.regex.Matcher attr = java.util.regex.Pattern.compile("<attr name='(\\w+)'").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		String attrs = "";
		while (attr.find()) attrs += attr.group(1) + " ";
		assertEquals("id name owner_name ", attrs);
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Name, Owner_Name FROM BigAccounts");
		// Two accounts match; the first next skips the first row, and the assertions read the
		// second.
		assertTrue(rs.next() && rs.next());
		assertEquals("Globex Energy", rs.getString("Name"));
		assertEquals("Bob Baker", rs.getString(2));
		assertFalse(rs.next());
		// a WHERE on a column that is no input of the schema file applies to its rows
		rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT Name FROM BigAccounts WHERE Owner_Name = 'Alice Archer'");
		assertTrue(rs.next());
		assertEquals("Acme Corporation", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	void createSchemaOfAQueryWithTheWordLimit() throws Exception {
		// The word limit inside a string literal must not be taken as a LIMIT clause, so the file
		// still gets its name column.
		call("CreateSchema", "TableName", "NoLimit", "SOQL", "SELECT Id, Name FROM Account WHERE Name != 'limit'");
		assertTrue(new String(Files.readAllBytes(new File(location, "NoLimit.rsd").toPath()), "UTF-8").contains("<attr name='name'"));
	}
}
