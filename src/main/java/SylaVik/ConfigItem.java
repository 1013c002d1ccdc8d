package SylaVik;

/**
 * One configuration setting given to a component as "Name=Value" (a change) or "Name" (a query).
 * isNamed/getBooleanValue are the same as matches/getBoolean under the names other callers use.
 */
public class ConfigItem {
	private final String name;
	private final String value;

	public ConfigItem(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1);
	}

	public boolean matches(String settingName) {
		return name.equalsIgnoreCase(settingName);
	}

	public boolean isNamed(String settingName) {
		return matches(settingName);
	}

	public boolean isQuery() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public boolean getBoolean() {
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
	}

	public boolean getBooleanValue() {
		return getBoolean();
	}
}
