package SylaVik;

public interface SettingsStore {
    public String[] getNames();
    public String getValue(String name);
    public void setValue(String name, String value);

    /** Whether the setting is on (true, yes, 1, on). */
    public default boolean isEnabled(String name) {
        // A missing setting reads as false.
        return StringUtil.toBoolean(getValue(name), false);
    }

    /** The setting, "" when it has none. */
    public default String getString(String name) {
        String value = getValue(name);
        // Mapping null to "" spares callers a null check.
        return value == null ? "" : value;
    }
}
