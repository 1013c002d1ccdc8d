package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DavPropertyTest {
	@Test
	void cloneIsAnIndependentCopy() throws Exception {
		DavProperty p = new DavProperty("DAV:", "getetag", 1, "D", "/files/a.txt", "\"abc\"");
		DavProperty copy = (DavProperty) p.clone();
		p.setValue("\"def\"");
		assertEquals("getetag", copy.getName());
		assertEquals("\"abc\"", copy.getValue());
		assertEquals("D", copy.getPrefix());
	}
}
