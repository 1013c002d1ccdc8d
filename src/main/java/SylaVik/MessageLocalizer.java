package SylaVik;

import java.text.MessageFormat;
import java.util.Locale;

/** Formats messages in the language of the JVM's default locale. */
public class MessageLocalizer {
	public static final String LANG_EN = "en";
	public static final String LANG_JA = "ja";

	/** The language of the messages: the default locale's. */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The key's message in the language, with "{n}" replaced by the arguments. */
	public static String format(MessageSource source, String key, Object[] args) {
		String text = source.localize(getLanguage(), key);
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	public static RsbException createError(MessageSource source, String code, String key, Object[] args) {
		return new RsbException(code, format(source, key, args));
	}
}
