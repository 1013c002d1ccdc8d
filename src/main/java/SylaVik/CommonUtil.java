package SylaVik;

/** {@link StringUtil} under the name other operations use. */
public class CommonUtil extends StringUtil {
	public static String replaceRegex(String text, String regex, String replacement) {
		return text.replaceAll(regex, replacement);
	}
}
