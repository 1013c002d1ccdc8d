package SylaVik;

/** Static text helpers of the settings classes. */
public class TextUtil {
	public static String normalize(String s) {
		return CodecUtil.nullToEmpty(s);
	}

	public static String encode(int format, String text) {
		return CodecUtil.encode(format, text);
	}
}
