/*
 * Feeds the same two rows through several ResultWriter classes and compares the text written to
 * the context's output. The cases cover an HTML table, JSONP output built from column info
 * registered for the operation, and fixed-width console columns. They also cover error output for
 * two exception types, HTML encoding of multi-valued attributes, and how Item attributes replace,
 * clear and count values.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class ResultWritersTest {
	/**
	 * Calls writeStart, then writeRecord once per row, then writeEnd. Both ctx.output and
	 * ctx.outputStream point at one buffer, so the text is captured whichever field the writer
	 * uses.
	 */
	private static String write(ResultWriter writer, ExecutionContext ctx) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.output = ctx.outputStream = out;
		writer.writeStart(ctx);
		for (String[] r : new String[][] { { "001", "Acme <1>" }, { "002", "Bolt" } }) {
			Item item = new Item("row");
			item.addAttribute("id", r[0]);
			item.addAttribute("name", r[1]);
			writer.writeRecord(ctx, item);
		}
		writer.writeEnd(ctx);
		return out.toString("UTF-8");
	}

	@Test
	void htmlTable() throws Exception {
		String html = write(new HtmlResultWriter(), new ExecutionContext(null));
		assertTrue(html.startsWith("<html>\n<head>"), html);
		// The columns come out as name then id, the reverse of the order they were added, and '<'
		// and '>' inside values are HTML-encoded.
		assertTrue(html.endsWith("<table><tr><th>name</th><th>id</th></tr>\n<tr><td>Acme &lt;1&gt;</td><td>001</td></tr>\n"
				+ "<tr><td>Bolt</td><td>002</td></tr>\n</table></body>\n</html>\n"), html);
	}

	@Test
	void jsonp() throws Exception {
		ExecutionContext ctx = new ExecutionContext(null);
		// The callback wraps the JSON in cb(...). Column types come from the TableInfo stored
		// under the name in _opname, and the empty type is reported as string. Column names are
		// lower-cased.
		ctx.state.callback = "cb";
		TableInfo table = new TableInfo();
		table.columns.add(new ColumnInfo("Name", ""));
		table.columns.add(new ColumnInfo("Id", "string"));
		ctx.state.tables.put("getaccounts", table);
		ctx.getResultItem().addAttribute("_opname", "getaccounts");
		assertEquals("cb({\"data\":[[\"Acme <1>\",\"001\"],[\"Bolt\",\"002\"]],\"columnnames\":[\"name\",\"id\"],"
				+ "\"columntypes\":[\"string\",\"string\"]})", write(new JsonResultWriter(), ctx));
	}

	@Test
	void consoleColumns() throws Exception {
		ExecutionContext ctx = new ExecutionContext(null);
		// At width 10 each value is right-aligned in ten characters, so '001' gets seven leading
		// spaces.
		ctx.options.compact = true;
		ctx.options.columnWidth = "10";
		assertEquals("        id      name\n       001  Acme <1>\n       002      Bolt\n", write(new ConsoleTableWriter(), ctx));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.outputStream = out;
		Item item = new Item("row");
		item.addAttribute("No#ID", "7");
		ConsoleTableWriter console = new ConsoleTableWriter();
		console.writeStart(ctx);
		console.writeRecord(ctx, item);
		// Header names are lower-cased, so 'No#ID' is printed as 'no#id'.
		assertEquals("     no#id\n         7\n", out.toString("UTF-8"));
	}

	@Test
	void errorsThroughEitherName() throws Exception {
		ExecutionContext ctx = new ExecutionContext(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.output = out;
		ctx.state.callback = "cb";
		ResultWriter json = new JsonResultWriter();
		// The callback is still set, so the error object is wrapped too, and quotes inside the
		// message are backslash-escaped.
		json.writeError(ctx, new RsbException("rsb:x", "bad \"y\""));
		assertEquals("cb({\"error\":{\"code\":\"rsb:x\",\"message\":\"bad \\\"y\\\"\"}})", out.toString("UTF-8"));
		out.reset();
		ResultWriter html = new HtmlResultWriter();
		html.writeError(ctx, new ConnectorException("c1", "m<1>"));
		assertTrue(out.toString("UTF-8").endsWith("<tr><td>c1</td><td>m&lt;1&gt;</td></tr>"), out.toString("UTF-8"));
		out.reset();
		// The anonymous base writer prints a bare JSON error object even though the callback is
		// still set.
		new ResultWriterBase() { }.writeError(ctx, new ConnectorException("c2", "m2"));
		assertEquals("{\"error\":{\"code\":\"c2\",\"message\":\"m2\"}}", out.toString("UTF-8"));
	}

	@Test
	void htmlEncodesEachOfSeveralValues() throws Exception {
		ExecutionContext ctx = new ExecutionContext(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.output = out;
		Item item = new Item("row");
		item.addAttribute("tags", "<b>");
		item.addAttribute("tags", "x,y");
		new HtmlResultWriter().writeRecord(ctx, item);
		// The two values of tags share one cell joined by a comma. The comma inside 'x,y' is
		// written as '/,' so the values stay separable, and each value is HTML-encoded.
		assertTrue(out.toString("UTF-8").endsWith("<tr><td>&lt;b&gt;,x/,y</td></tr>\n"), out.toString("UTF-8"));
	}

	@Test
	void rowAttributes() throws Exception {
		// With AttributeList(false), putValue replaces an existing value instead of adding a
		// second one, and clearAttribute(null) removes every attribute.
		Item row = new Item("row", new AttributeList(false));
		row.putValue("a", "1");
		row.putValue("a", "2");
		assertEquals("2", row.getAttribute("a"));
		row.clearAttribute(null);
		row.putValue("b", "3");
		assertNull(row.getAttribute("a"));
		assertEquals("3", row.getAttribute("b"));

		Item item = new Item("row");
		item.addAttribute("h", "x");
		item.addAttribute("h", "y");
		// 'h#2' addresses the second value of h. Only two values were added, so 'h#3' counts zero.
		assertEquals(1, item.countValues("h#2"));
		assertEquals(0, item.countValues("h#3"));
	}
}
