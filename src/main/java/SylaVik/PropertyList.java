package SylaVik;

import java.util.Vector;

class PropertyList extends NamedElement implements SettingsStore
	{

	private Vector properties;

	/**
	 * @return the properties read from the source
	 */
	public Vector getProperties()
		{
		return properties;
		}

	public PropertyList(String cn,
				 SourceBuffer ts)
		{
		super(cn,
			ts);
		properties = new Vector();
		String path
			=
			ts.getPath();
		// Property indices start at 1; reading stops at the first index that fails to select.
		for (int i = 1; ts.select(path
			+ "/Property[" + i + "]"); i++ )
			{
			properties.add(new PropertyEntry(getName(),
				ts));
			}
		// Selecting changes the source's path, so it is restored for the caller.
		ts.setPath(path);
		}
	
	/*
	 * A list read from no source is a store of settings: "Name=Value" pairs, names in any case.
	 */
	private final java.util.Hashtable<String, String[]> settings = new java.util.Hashtable<String, String[]>();

	public PropertyList()
		{
		properties = new Vector();
		}

	/** Adds a "Name=Value" setting. */
	public void add(String setting)
		{
		// The text splits at the first '=', so values may contain '='. Without '=', the value is
		// "".
		int eq = setting.indexOf('=');
		setValue(eq < 0 ? setting : setting.substring(0, eq), eq < 0 ? "" : setting.substring(eq + 1));
		}

	/**
	 * Names keep the spelling of their last setValue; order follows the Hashtable, not insertion.
	 */
	public String[] getNames()
		{
		String[] names = new String[settings.size()];
		int i = 0;
		for (String[] entry : settings.values())
			names[i++] = entry[0];
		return names;
		}

	public String getValue(String name)
		{
		String[] entry = settings.get(name.toLowerCase());
		return entry == null ? null : entry[1];
		}

	public void setValue(String name, String value)
		{
		// Names are matched case-insensitively; a later name that differs only in case replaces
		// the earlier entry and its spelling.
		settings.put(name.toLowerCase(), new String[] { name, value });
		}

	public String getString(String name, String defaultValue)
		{
		String value = getValue(name);
		return value == null ? defaultValue : value;
		}

	public int getInt(String name)
		{
		// A missing setting gives 0.
		return StringUtil.parseInt(getValue(name), 0);
		}

	public boolean getBoolean(String name, boolean defaultValue)
		{
		return StringUtil.toBoolean(getValue(name), defaultValue);
		}

	/** Whether the setting is on: true, or "*" (on for everything). */
	public boolean isEnabled(String name)
		{
		return "*".equals(getValue(name)) || getBoolean(name, false);
		}
}
