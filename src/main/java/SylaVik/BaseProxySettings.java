package SylaVik;

/** Base of the security settings. */
public class BaseProxySettings extends ProxySettingsBase {
}
