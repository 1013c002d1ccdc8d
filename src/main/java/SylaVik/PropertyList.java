package SylaVik;

import java.util.Vector;

class PropertyList extends NamedElement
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
		for (int i = 1; ts.select(path
			+ "/Property[" + i + "]"); i++ )
			{
			properties.add(new PropertyEntry(getName(),
				ts));
			}
		ts.setPath(path);
		}
	}
