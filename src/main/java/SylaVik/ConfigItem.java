package SylaVik;

/** {@link ConfigProperty} under the name the stream components use. */
class ConfigItem extends ConfigProperty {
	ConfigItem(String setting) {
		super(setting);
	}
}
