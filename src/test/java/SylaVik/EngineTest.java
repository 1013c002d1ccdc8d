/*
 * Runs a parsed script through an ExecutionContext whose findOperation also answers "twoRows" with
 * TwoRows, so rsb:call loops over that operation's two rows. It then checks the items the script
 * pushed and the error it throws at the end.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The script engine: the tags of the scripts and the rows of the operations they call. */
class EngineTest {
	/** An operation with two rows, its outputs under the prefix sf. */
	public static class TwoRows implements OperationInfo {
		public String getInfo() {
			// The info declares the prefix sf, so the outputs appear to the script as out.sf:id
			// and out.sf:tag.
			return "<rsb:info desc='Two rows.'><ns prefix='sf' name='urn:test'/></rsb:info>";
		}

		public void run(InputContext ctx) {
			// Each pass writes one row: an id made of the base input and the counter, plus two tag
			// values. With base x this gives x1 with a1,b1 and x2 with a2,b2.
			for (int i = 1; i <= 2; i++) {
				ctx.setValue("id", ctx.getInput("base") + i);
				ctx.addValue("tag", "a" + i);
				ctx.addValue("tag", "b" + i);
				ctx.nextRow();
			}
		}
	}

	static ExecutionContext context(LanguageService ls) {
		return new ExecutionContext(ls) {
			protected OperationInfo findOperation(String name) throws RsbException {
				// Any other name goes to the default lookup.
				return name.equals("twoRows") ? new TwoRows() : super.findOperation(name);
			}
		};
	}

	@Test
	void scriptTags() throws Exception {
		// Trace: the map copies sf:* into data. The check sets seen to "x1!". The first block runs
		// only in row 1. The enum numbers tags from 1, so row 2 gets tags#2 = "2=b2". unset clears
		// data before the next row, and the final check throws E1.
		Script s = Script.parse("<rsb:script xmlns:rsb='urn:rsb'>"
				+ "<rsb:info title='T'><attr name='id'/></rsb:info>"
				+ "<rsb:set attr=in.base value='x'/>"
				+ "<rsb:call op='twoRows' input=in output='out'>"
				+ "  <rsb:map from='out' to='data' map='* = sf:*'/>"
				+ "  <rsb:check attr='data.id'><rsb:set attr='data.seen' value='[data.id]!'/><rsb:else><rsb:throw code='1' desc='no id'/></rsb:else></rsb:check>"
				+ "  <rsb:first><rsb:set attr='data.first' value='yes'/></rsb:first>"
				+ "  <rsb:enum attr='out.sf:tag'><rsb:set attr='data.tags#' value='[_index]=[out.sf:tag#[_index]]'/></rsb:enum>"
				+ "  <rsb:push item='data'/><rsb:unset item='data'/>"
				+ "</rsb:call>"
				+ "<rsb:check attr='in.missing'><rsb:else><rsb:throw code='E1' desc='missing [in.base]'/></rsb:else></rsb:check>"
				+ "</rsb:script>", null);
		ExecutionContext ctx = context(null);
		// The throw comes after the call, so the two pushed rows stay in getResults.
		RsbException e = assertThrows(RsbException.class, () -> s.execute(ctx));
		assertEquals("E1", e.getCode());
		assertEquals("missing x", e.getMessage());
		Vector<Item> rows = ctx.getResults();
		assertEquals(2, rows.size());
		assertEquals("x1!", rows.get(0).getAttribute("seen"));
		assertEquals("yes", rows.get(0).getAttribute("first"));
		assertNull(rows.get(1).getAttribute("first"));
		assertEquals("2=b2", rows.get(1).getAttribute("tags#2"));
	}
}
