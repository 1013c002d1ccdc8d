package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JsonBase maps the elements of a JSON path to rows, nested names joined with '_'. */
class JsonBaseTest {
	@Test
	void rowsAtPath() throws Exception {
		InputContext ctx = new InputContext();
		// The nested Owner.Alias becomes Owner_Alias, Tags keeps its values by index from 0 (1 is
		// "y"), and "done" lies outside the path, so it adds no row.
		new JsonBase(ctx).parseAt("{\"records\":[{\"Id\":\"1\",\"Owner\":{\"Alias\":\"al\"},\"X\":\"2\"},"
				+ "{\"Id\":\"2\",\"Tags\":[\"x\",\"y\"]}],\"done\":true}", "/json/records");
		assertEquals(2, ctx.getOutputs().size());
		assertEquals("al", ctx.getOutputs().get(0).get("Owner_Alias"));
		assertEquals("y", ctx.getOutputs().get(1).getValueAt("Tags", 1));
	}
}
