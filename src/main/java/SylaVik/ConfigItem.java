package SylaVik;

/** {@link ConfigProperty} under the name its callers use. */
class ConfigItem extends ConfigProperty {
	ConfigItem(String setting) {
		super(setting);
	}
}
