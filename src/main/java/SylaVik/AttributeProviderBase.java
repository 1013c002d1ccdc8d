package SylaVik;

/** An {@link AttributeProvider} known by its namespace prefix. */
public abstract class AttributeProviderBase implements AttributeProvider {
	protected String prefix = "";

	public String getPrefix() {
		return prefix;
	}
}
