package SylaVik;

/** Base of the proxy settings: cloneable, and the product name its messages give. */
public abstract class ProxySettingsBase implements Cloneable {
	public String getProductName() {
		return "Java";
	}
}
