package SylaVik;

/** {@link ConfigProperty} under the name its callers use. */
class ConfigItem extends ConfigProperty {
	ConfigItem(String setting) {
		super(setting);
	}

	boolean isNamed(String key) {
		return matches(key);
	}

	boolean getBooleanValue() {
		return getBoolean();
	}
}
