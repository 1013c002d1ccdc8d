/*
 * Checks that Cookie2 parses a Set-Cookie header, that CookieStore keeps domain-qualified names
 * apart while plain names go to the thread's SessionStore, and that Cookie2 equality ignores the
 * value.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CookieTest {
	@Test
	void setCookieHeaderIsParsed() {
		Cookie2 cookie = Cookie2.parse("sid=abc123; Expires=Wed, 09 Jun 2027 10:18:14 GMT; Domain=example.com; Path=/app; Secure; HttpOnly");
		assertEquals("sid", cookie.getName());
		assertEquals("abc123", cookie.getValue());
		assertEquals("Wed, 09 Jun 2027 10:18:14 GMT", cookie.getExpires());
		assertEquals("example.com", cookie.getDomain());
		assertEquals("/app", cookie.getPath());
		assertTrue(cookie.isSecure());
		// The cookie carries an Expires attribute, so it is not a session cookie.
		assertFalse(cookie.isSession());
	}

	@Test
	void cookieNamespaceKeepsValuesPerDomain() {
		// CookieStore writes plain names to the store held by ThreadContext, so a store is set
		// before the CookieStore is made.
		ThreadContext.setStore(new SessionStore());
		CookieStore cookies = new CookieStore(null);
		cookies.assignAttribute("Example.com:sid", "abc");
		cookies.assignAttribute("lang", "en");
		// Stored as "Example.com:sid" and read as "example.com:sid", so the domain part ignores
		// case. An unknown domain gives "", not null.
		assertEquals("abc", cookies.getAttributeValue("example.com:sid", false));
		assertEquals("", cookies.getAttributeValue("other.org:sid", false));
		assertEquals("en", ThreadContext.getStore().read().get("lang"));
		java.util.Vector names = cookies.listAttributeNames("*", false);
		assertTrue(names.contains("example.com:sid") && names.contains("lang"));
	}

	@Test
	void equalCookiesAreOneInAHashSet() {
		java.util.Set<Cookie2> cookies = new java.util.HashSet<>();
		// Both cookies share name, domain and path but differ in value, so equals and hashCode
		// must ignore the value for the set to keep one.
		cookies.add(Cookie2.parse("sid=a; Domain=example.com; Path=/"));
		cookies.add(Cookie2.parse("sid=b; Domain=example.com; Path=/"));
		assertEquals(1, cookies.size());
	}
}
