/*
 * Holds one HTTP cookie and builds it from a Set-Cookie style header. parse reads the first header
 * attribute as the name and value, looks up expires, domain and path, and checks the secure flag.
 * Equality uses the name, domain and path, and the hash uses the name alone. Equal cookies always
 * share a name, so the two stay consistent.
 */
package SylaVik;

import java.util.Vector;

public class Cookie2
  extends CookieBase
{

	private String name;
	private String value;
	private String expires;
	private String domain;
	private String path;
	private boolean secure;
	private boolean session;



	/**
	 * Returns null when the header yields no attributes. Attributes that are absent are left to
	 * whatever findValue returns for them.
	 */
	public static Cookie2 parse(String header)
	{
		Cookie2 cook = null;

		Vector vec = HeaderAttribute.parseAll(header);
		if (vec.size() > 0)
		{
			HeaderAttribute entry = (HeaderAttribute) vec.elementAt(0);

			String name0 = entry.getName();
			String value0 = entry.getValue();
			String expires0 = HeaderAttribute.findValue(vec, "expires");
			String domain0 = HeaderAttribute.findValue(vec, "domain");
			String path0 = HeaderAttribute.findValue(vec, "path");
			boolean secure0 = HeaderAttribute.hasFlag(vec, "secure");


			// A cookie parsed from a header is always marked non-session, even when it has no
			// expires value.
			cook = new Cookie2(name0, value0, expires0, domain0, path0, secure0, false);
		}
		return cook;
	}



	/**
	 * The name and value constructors default to empty strings, not secure, and a session cookie.
	 */
	public Cookie2()
	{

		this("", "", "", "", "", false, true);
	}



	public Cookie2(String name, String value)
	{

		this(name, value, "", "", "", false, true);
	}



	public Cookie2(String name,
	               String value,
	               String expires,
	               String domain,
	               String path,
	               boolean secure,
	               boolean session)
	{

		this.name = name;
		this.value = value;
		this.expires = expires;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.session = session;
	}



	public String getName()
	{

		return name;
	}



	public String getValue()
	{

		return value;
	}



	public String getExpires()
	{

		return expires;
	}



	public String getDomain()
	{

		return domain;
	}



	public String getPath()
	{

		return path;
	}



	public boolean isSecure()
	{

		return secure;
	}



	public void setName(String name)
	{

		this.name = name;
	}



	public void setValue(String value)
	{

		this.value = value;
	}



	public boolean isSession()
	{

		return session;
	}



	/**
	 * A String argument matches on the name alone. A Cookie2 matches on name, domain and path, so
	 * two cookies that differ only in value are equal.
	 */
	public boolean equals(Object obj)
	{

		if (obj instanceof String)
			return name.equals(obj);
		else if (obj instanceof Cookie2)
		{
			Cookie2 rhs = (Cookie2) obj;

			return name.equals(rhs.name) &&
			       domain.equals(rhs.domain) &&
			       path.equals(rhs.path);
		}

		return super.equals(obj);
	}



	public int hashCode()
	{

		return name.hashCode();
	}



	/**
	 * Renders only the name and value, for example "sid=abc".
	 */
	public String toString()
	{

		return name + "=" + value;
	}



	public Object clone()
	  throws CloneNotSupportedException
	{

		return super.clone();
	}



}
