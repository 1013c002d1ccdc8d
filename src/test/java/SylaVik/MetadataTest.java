package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.*;

/** DatabaseMetaData, the system tables and a procedure's ParameterMetaData on a Driver connection to the stand-in. */
class MetadataTest extends StandInTest {
	/**
	 * Reads rs to its end and collects one column in row order. It leaves rs open, and an empty
	 * result gives an empty list.
	 */
	static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) values.add(rs.getString(name));
		return values;
	}

	@Test
	void tablesAndPattern() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		// '%' matches every name and a null type array means all types, so the list has to include
		// both tables and views.
		List<String> all = column(md.getTables(null, null, "%", null), "TABLE_NAME");
		assertTrue(all.containsAll(List.of("Account", "Contact", "Lead", "User", "PickListValues", "FieldRelationships")), all.toString());
		assertEquals(List.of("Contact"), column(md.getTables(null, null, "Con%", null), "TABLE_NAME"));
		// PickListValues must be reported as a view rather than a table.
		assertEquals(List.of("VIEW"), column(md.getTables(null, null, "PickListValues", null), "TABLE_TYPE"));
	}

	@Test
	void columnsAndKeys() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		Map<String, String> cols = new HashMap<String, String>();
		ResultSet rs = md.getColumns(null, null, "Account", "%");
		while (rs.next())
			cols.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE") + "/" + rs.getInt("COLUMN_SIZE") + "/" + rs.getString("IS_NULLABLE"));
		// Each column is summarised as type/size/nullable. Name is a required VARCHAR of 255, and
		// NumberOfEmployees is a nullable INTEGER of size 8.
		assertEquals(Types.VARCHAR + "/255/NO", cols.get("Name"));
		assertEquals(Types.INTEGER + "/8/YES", cols.get("NumberOfEmployees"));
		assertEquals(Types.TIMESTAMP, Integer.parseInt(cols.get("CreatedDate").split("/")[0]));
		assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Account"), "COLUMN_NAME"));
		// The view's key column comes back as ID in capitals, unlike Account's Id.
		assertEquals(List.of("ID"), column(md.getPrimaryKeys(null, null, "PickListValues"), "COLUMN_NAME"));
		assertTrue(column(md.getTypeInfo(), "TYPE_NAME").containsAll(List.of("int", "varchar", "datetime")));
	}

	@Test
	void proceduresAndParameters() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		assertTrue(column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME").containsAll(List.of("GetUserInformation", "CreateJob", "GetJob", "DownloadAttachment")));
		ResultSet rs = md.getProcedureColumns(null, null, "GetJob", "%");
		assertTrue(rs.next());
		assertEquals("JobId", rs.getString("COLUMN_NAME"));
		// procedureColumnIn marks an input parameter. It matches parameterModeIn in the metadata
		// of the prepared call below.
		assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
		ParameterMetaData pm = JdbcFactory.createCallableStatement("{call GetJob(?)}", (StatementProperties) conn).getParameterMetaData();
		assertEquals(1, pm.getParameterCount());
		// The cast is needed because the standard ParameterMetaData interface has no
		// getParameterName.
		assertEquals("JobId", ((ReportParameterMetaData) pm).getParameterName(1));
		assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(1));
		assertEquals(Types.VARCHAR, pm.getParameterType(1));
	}

	static List<String> query(String sql, String column) throws Exception {
		// column reads every row before the return, so closing the Statement on exit does not cut
		// the list short.
		try (Statement st = JdbcFactory.createStatement((StatementProperties) conn)) {
			return column(st.executeQuery(sql), column);
		}
	}

	@Test
	void systemQueries() throws Exception {
		assertTrue(query("SELECT * FROM sys_tables", "TableName").containsAll(List.of("Lead", "PickListValues")));
		assertTrue(query("SELECT * FROM sys_views", "TableName").contains("TableRelationships"));
		assertTrue(query("SELECT * FROM sys_tablecolumns WHERE TableName = 'Account'", "ColumnName").containsAll(List.of("Id", "Name", "Type")));
		assertTrue(query("SELECT * FROM PickListValues WHERE TableName = 'Account'", "ID").contains("Industry|Energy"));
		assertTrue(query("SELECT * FROM FieldRelationships WHERE TableName = 'Account'", "Name").containsAll(List.of("OwnerId", "ParentId")));
		// This assertion checks order as well as content: three relationship rows in the given
		// sequence, with ParentId appearing twice.
		assertEquals(List.of("ParentId", "AccountId", "ParentId"), query("SELECT * FROM TableRelationships WHERE TableName = 'Account'", "Field"));
		// An unknown table used in a system-table filter and an unknown table used in FROM must
		// both fail with a message that names it.
		for (String sql : new String[] { "SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'", "SELECT * FROM Nope" }) {
			SQLException e = assertThrows(SQLException.class, () -> query(sql, "Id"));
			assertTrue(e.getMessage().contains("Nope"), e.getMessage());
		}
	}

	@Test
	void systemTableWithWholeQuery() throws Exception {
		ResultSet rs = JdbcFactory.createStatement((StatementProperties) conn).executeQuery("SELECT TableName FROM sys_tables WHERE TableName LIKE 'Acc%' OR Type = 'VIEW' ORDER BY TableName");
		// Only the selected column is returned, not every column of sys_tables.
		assertEquals(1, rs.getMetaData().getColumnCount());
		assertEquals(List.of("Account", "FieldRelationships", "PickListValues", "TableRelationships"), column(rs, "TableName"));
		// COUNT(*) over the non-view tables gives one row under the alias n, and '5' is that count
		// read as a string.
		assertEquals(List.of("5"), query("SELECT COUNT(*) AS n FROM sys_tables WHERE Type <> 'VIEW'", "n"));
	}

	@Test
	void viewWithWholeWhere() throws Exception {
		// Both WHERE conditions must apply to the view, and ORDER BY must sort the status values
		// alphabetically.
		assertEquals(List.of("Closed - Converted", "Closed - Not Converted", "Open - Not Contacted", "Working - Contacted"),
				query("SELECT PickList_Value FROM PickListValues WHERE TableName = 'Lead' AND ColumnName = 'Status' ORDER BY PickList_Value", "PickList_Value"));
		assertEquals(List.of("ParentId"), query("SELECT * FROM FieldRelationships WHERE TableName = 'Attachment' AND ReferenceTo = 'Account'", "Name"));
	}
}
