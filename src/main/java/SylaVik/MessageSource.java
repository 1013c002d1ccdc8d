package SylaVik;

/** A table of messages translated by language. */
public interface MessageSource {
	String localize(String langCode, String key);
}
