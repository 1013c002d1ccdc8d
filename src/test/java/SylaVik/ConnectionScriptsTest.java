package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Connection2's scripts: a .rsd of Location run with its query, the catalog's info, the Logfile. */
class ConnectionScriptsTest {
	@Test
	void runsLocationScriptAndLogs() throws Exception {
		File dir = Files.createTempDirectory("loc").toFile(), log = new File(dir, "log.txt");
		Files.writeString(new File(dir, "Mine.rsd").toPath(), "<rsb:script xmlns:rsb='urn:rsb'><rsb:info title='Mine'/>"
				+ "<rsb:script method='POST'><rsb:set attr='out.id' value='new [_input.name]'/><rsb:push item='out'/></rsb:script>"
				+ "<rsb:script method='GET'><rsb:set attr='out.id' value='got [_input.name]'/><rsb:push item='out'/></rsb:script></rsb:script>");
		Properties p = new Properties();
		p.setProperty("Location", dir.getPath());
		p.setProperty("Logfile", log.getPath());
		p.setProperty("Verbosity", "2");
		Connection2 c = new Connection2(p);
		c.connect();

		Boolean[] generic = new Boolean[1];
		assertEquals("Mine.rsd", c.resolveResourceName("Mine", false, generic));
		assertFalse(generic[0]);
		assertEquals("sys_data.rsd", c.resolveResourceName("Account", false, generic));
		assertTrue(generic[0]);
		assertEquals("GET,POST,MERGE,GETDELETED,DELETE", c.getScriptInfo("sys_data.rsd", true).get(0).getValue("info:methods"));

		Hashtable query = new Hashtable();
		query.put("Name", "Bo");
		Vector rows = c.execute("Mine.rsd", query, 1, CallType.CALL_TABLE_DATA);
		assertEquals("new Bo", ((ResultRow) rows.get(0)).getValue("id"));
		c.disconnect();
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Executing Mine.rsd (POST)") && text.contains("Disconnected."), text);
	}
}
