package SylaVik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheRoundTripTest {
	@TempDir
	Path dir;

	private static JdbcResultSetBase rows(String... values) {
		ColumnDescriptor[] columns = { new ColumnDescriptor("Id", 18, Types.VARCHAR), new ColumnDescriptor("Name", 255, Types.VARCHAR),
				new ColumnDescriptor("Created", 0, Types.TIMESTAMP) };
		return new GeneralDescription(values, columns, null);
	}

	private static void load(ResultSetSource cache, boolean truncate, boolean commit, JdbcResultSetBase result) throws Exception {
		KeyDescriptor key = new KeyDescriptor(Command.parse("SELECT * FROM Account"), null);
		cache.prepareTable("Account", key, true, false, null);
		if (truncate) {
			cache.truncate();
		}
		while (result.moveNext()) {
			cache.upsertRow(result);
		}
		cache.endUpdate(commit);
	}

	private static List<String> names(ResultSetSource cache, String sql, QueryParameter... params) throws Exception {
		List<String> names = new ArrayList<String>();
		try (JdbcResultSetBase rs = JdbcFactory.createCacheResultSet(cache, cache.executeQuery(sql, 0, Arrays.asList(params)))) {
			while (rs.next()) {
				names.add(rs.getString("Name"));
			}
		}
		return names;
	}

	private static void roundTrip(String driver, String url) throws Exception {
		ResultSetSource cache = new ResultSetSource(driver, url);
		load(cache, false, true, rows("001", "Acme", "2024-01-02T03:04:05.000+0000", "002", "Bolt", null));
		load(cache, false, true, rows("001", "Acme Corp", "2024-01-02"));
		assertEquals(Arrays.asList("Acme Corp", "Bolt"), names(cache, "SELECT Name FROM Account ORDER BY Id"));
		assertEquals(Arrays.asList("Bolt"), names(cache, "SELECT Name FROM Account WHERE Id = @id", new QueryParameter("id", "002")));
		try (JdbcResultSetBase rs = JdbcFactory.createCacheResultSet(cache, cache.executeQuery("SELECT Created FROM Account WHERE Id = ?", 0, Arrays.asList(new QueryParameter("1", "001"))))) {
			rs.next();
			assertEquals(java.sql.Timestamp.valueOf("2024-01-02 00:00:00"), rs.getTimestamp(1));
		}
		// A failed load rolls back: the truncate is undone.
		load(cache, true, false, rows("003", "Cog", null));
		assertEquals(2, names(cache, "SELECT Name FROM Account").size());
		load(cache, true, true, rows("003", "Cog", null));
		assertEquals(Arrays.asList("Cog"), names(cache, "SELECT Name FROM Account"));

		// A cache transaction: nothing is kept until its commit.
		ResultSetSource tx = new ResultSetSource(driver, url);
		tx.inTransaction = true;
		tx.getDatabase().setAutoCommit(false);
		load(tx, false, true, rows("004", "Dial", null));
		tx.getDatabase().rollback();
		assertEquals(1, names(cache, "SELECT Name FROM Account").size());
		load(tx, false, true, rows("004", "Dial", null));
		tx.getDatabase().commit();
		tx.close();
		assertEquals(Arrays.asList("Cog", "Dial"), names(cache, "SELECT Name FROM Account ORDER BY Id"));
		cache.dropTable("Account");
		assertEquals(false, cache.tableExists("Account"));
		// A schema-only load creates the table from the key's schema rows.
		KeyDescriptor key = new KeyDescriptor(Command.parse("SELECT * FROM Lead"), null);
		JsonRecord column = new JsonRecord();
		column.setValue("COLUMN_NAME", "Amount");
		column.setValue("DATA_TYPE", "" + Types.DECIMAL);
		key.schema.add(column);
		cache.prepareTable("Lead", key, false, false, null);
		cache.endUpdate(true);
		assertEquals(0, names(cache, "SELECT Amount AS Name FROM Lead").size());
		cache.close();
	}

	@Test
	void sqliteCacheRoundTrip() throws Exception {
		roundTrip("org.sqlite.JDBC", "jdbc:sqlite:" + dir.resolve("cache.db"));
	}

	@Test
	void derbyCacheRoundTrip() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		roundTrip("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:cache;create=true");
	}
}
