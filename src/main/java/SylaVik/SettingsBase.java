package SylaVik;

/** Base of the HTTP settings: cloneable, and the platform name its messages give. */
public abstract class SettingsBase implements Cloneable {
	public String platformName() {
		return "Java";
	}
}
