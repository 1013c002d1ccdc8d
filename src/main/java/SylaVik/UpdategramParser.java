/*
 * Turns updategram XML into SQL statements grouped by sync block, binding every attribute value as
 * an @p parameter. The constructor parses and converts the whole document at once, so
 * getSyncBlocks only returns what it built.
 */
package SylaVik;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an updategram (namespace urn:schemas-microsoft-com:xml-updategram). In each sync block the n-th row of
 * before and the n-th row of after (element = table, attributes = columns) make an UPDATE; a row only in before
 * makes a DELETE, a row only in after an INSERT.
 */
public class UpdategramParser {
	static final String NS = "urn:schemas-microsoft-com:xml-updategram";
	private final List<SyncBlock> blocks = new ArrayList<>();

	public UpdategramParser(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// A document containing a DOCTYPE declaration fails to parse.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList syncs = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagNameNS(NS, "sync");
		for (int i = 0; i < syncs.getLength(); i++) {
			SyncBlock block = new SyncBlock();
			List<Element> before = rows((Element) syncs.item(i), "before"), after = rows((Element) syncs.item(i), "after");
			// Rows are paired by position: with 2 before rows and 3 after rows, r=0 and r=1 give
			// UPDATEs and r=2 gives an INSERT.
			for (int r = 0; r < Math.max(before.size(), after.size()); r++) {
				block.commands.add(statement(r < before.size() ? before.get(r) : null, r < after.size() ? after.get(r) : null));
			}
			blocks.add(block);
		}
	}

	/**
	 * Collects the element children of every before (or after) part in the sync in document order,
	 * so several such parts join into one list.
	 */
	private static List<Element> rows(Element sync, String part) {
		List<Element> rows = new ArrayList<>();
		NodeList parts = sync.getElementsByTagNameNS(NS, part);
		for (int i = 0; i < parts.getLength(); i++) {
			for (Node n = parts.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) rows.add((Element) n);
			}
		}
		return rows;
	}

	private static SyncBlock.Statement statement(Element before, Element after) {
		// The table is the after row's local name, or the before row's when there is no after row,
		// as for a DELETE.
		String table = SqlDialect.DEFAULT.quoteIdentifier((after != null ? after : before).getLocalName());
		StringBuilder set = new StringBuilder(), where = new StringBuilder(), names = new StringBuilder(), values = new StringBuilder();
		List<Object[]> params = new ArrayList<>();
		for (Attr a : attributes(after)) {
			// Parameters are numbered across both loops, after attributes first: after a=1 b=2
			// with before id=7 gives @p1 and @p2 in SET and @p3 in WHERE.
			String p = "@p" + (params.size() + 1), col = SqlDialect.DEFAULT.quoteIdentifier(a.getLocalName());
			set.append(set.length() > 0 ? ", " : "").append(col).append(" = ").append(p);
			names.append(names.length() > 0 ? ", " : "").append(col);
			values.append(values.length() > 0 ? ", " : "").append(p);
			params.add(new Object[] { p, a.getValue() });
		}
		for (Attr a : attributes(before)) {
			String p = "@p" + (params.size() + 1);
			where.append(where.length() > 0 ? " AND " : "").append(SqlDialect.DEFAULT.quoteIdentifier(a.getLocalName())).append(" = ").append(p);
			params.add(new Object[] { p, a.getValue() });
		}
		SyncBlock.Statement s = new SyncBlock.Statement(before == null ? "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")"
				: after == null ? "DELETE FROM " + table + " WHERE " + where : "UPDATE " + table + " SET " + set + " WHERE " + where);
		for (Object[] p : params) {
			// Names are stored without the leading @, so @p1 is keyed as p1.
			s.parameters.put(((String) p[0]).substring(1), p[1]);
		}
		return s;
	}

	private static List<Attr> attributes(Element row) {
		List<Attr> list = new ArrayList<>();
		NamedNodeMap map = row == null ? null : row.getAttributes();
		for (int i = 0; map != null && i < map.getLength(); i++) {
			Attr a = (Attr) map.item(i);
			// Skips updategram-namespace and xmlns declaration attributes so only column values
			// become SQL columns.
			if (!NS.equals(a.getNamespaceURI()) && !"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) list.add(a);
		}
		return list;
	}

	public SyncBlock[] getSyncBlocks() {
		return blocks.toArray(new SyncBlock[0]);
	}
}
