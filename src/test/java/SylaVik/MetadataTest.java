package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.*;

/** DatabaseMetaData, the system tables and a procedure's ParameterMetaData on a Driver connection to the stand-in. */
class MetadataTest {
	static salesforce.SalesforceStandIn sf;
	static Connection conn;

	@BeforeAll
	static void start() throws Exception {
		sf = new salesforce.SalesforceStandIn(0).start();
		conn = DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL=" + sf.getLoginUrl());
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		sf.stop();
	}

	static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) values.add(rs.getString(name));
		return values;
	}

	@Test
	void tablesAndPattern() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		List<String> all = column(md.getTables(null, null, "%", null), "TABLE_NAME");
		assertTrue(all.containsAll(List.of("Account", "Contact", "Lead", "User", "PickListValues", "FieldRelationships")), all.toString());
		assertEquals(List.of("Contact"), column(md.getTables(null, null, "Con%", null), "TABLE_NAME"));
		assertEquals(List.of("VIEW"), column(md.getTables(null, null, "PickListValues", null), "TABLE_TYPE"));
	}

	@Test
	void columnsAndKeys() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		Map<String, String> cols = new HashMap<String, String>();
		ResultSet rs = md.getColumns(null, null, "Account", "%");
		while (rs.next())
			cols.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE") + "/" + rs.getInt("COLUMN_SIZE") + "/" + rs.getString("IS_NULLABLE"));
		assertEquals(Types.VARCHAR + "/255/NO", cols.get("Name"));
		assertEquals(Types.INTEGER + "/8/YES", cols.get("NumberOfEmployees"));
		assertEquals(Types.TIMESTAMP, Integer.parseInt(cols.get("CreatedDate").split("/")[0]));
		assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Account"), "COLUMN_NAME"));
		assertTrue(column(md.getTypeInfo(), "TYPE_NAME").containsAll(List.of("int", "varchar", "datetime")));
	}

	@Test
	void proceduresAndParameters() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		assertTrue(column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME").containsAll(List.of("GetUserInformation", "CreateJob", "GetJob")));
		ResultSet rs = md.getProcedureColumns(null, null, "GetJob", "%");
		assertTrue(rs.next());
		assertEquals("JobId", rs.getString("COLUMN_NAME"));
		assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
		ParameterMetaData pm = JdbcFactory.createCallableStatement("{call GetJob(?)}", (StatementProperties) conn).getParameterMetaData();
		assertEquals(1, pm.getParameterCount());
		assertEquals("JobId", ((ReportParameterMetaData) pm).getParameterName(1));
		assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(1));
		assertEquals(Types.VARCHAR, pm.getParameterType(1));
	}

	@Test
	void systemQueries() throws Exception {
		Connection2 c = ((StatementProperties) conn).internalConnection;
		ResultSet rs = c.executeSystemQuery(Command.parse("SELECT * FROM sys_tablecolumns WHERE TableName = 'Account'"), null);
		List<String> names = column(rs, "ColumnName");
		assertTrue(names.containsAll(List.of("Id", "Name", "Type")), names.toString());
		assertTrue(column(c.executeSystemQuery(Command.parse("SELECT * FROM sys_tables"), null), "TableName").contains("Lead"));
		Hashtable<String, String> account = new Hashtable<String, String>(Map.of("TableName", "Account"));
		assertTrue(c.execute("PickListValues.rsd", account, 0, CallType.CALL_TABLE_DATA).toString().contains("id=Industry|Energy"));
		assertTrue(c.execute("FieldRelationships.rsd", account, 0, CallType.CALL_TABLE_DATA).toString().contains("name=OwnerId, label=Owner ID, referenceto=User"));
		assertTrue(c.execute("TableRelationships.rsd", account, 0, CallType.CALL_TABLE_DATA).toString().contains("relationshipname=Contacts, cascadedelete=true, field=AccountId, childsobject=Contact"));
		Exception e = assertThrows(Exception.class, () -> c.executeSystemQuery(Command.parse("SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'"), null));
		assertTrue(e.getMessage().contains("Nope"), e.getMessage());
	}
}
