/*
 * Splits a setting at its first '=' into a trimmed name and value; a null value marks a read
 * request.
 */
package SylaVik;

/** One configuration setting: "Name=Value" sets it, "Name" alone asks for its value. */
public class ConfigProperty {
	private final String name;
	private final String value;

	public ConfigProperty(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		// Splitting at the first '=' keeps later ones in the value: 'A=b=c' gives name A and value
		// b=c.
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean matches(String key) {
		return name.equalsIgnoreCase(key);
	}

	public boolean nameIs(String key) {
		return matches(key);
	}

	public boolean isQuery() {
		return value == null;
	}

	public boolean isGet() {
		return isQuery();
	}

	public boolean getBoolean() {
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
	}
}
