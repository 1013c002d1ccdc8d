package SylaVik;

public interface SettingsStore {
    public String[] getNames();
    public String getValue(String name);
    public void setValue(String name, String value);
}
