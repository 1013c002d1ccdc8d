package SylaVik;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Certificate matching helpers. */
class CertificateUtil {
	static String decodeString(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	/** The subject equals the name, or one of its attributes (such as CN=name) has it as value. */
	static boolean nameMatches(String subject, String name) {
		if (subject.equalsIgnoreCase(name))
			return true;
		for (String part : subject.split(","))
			if (part.trim().equalsIgnoreCase(name) || part.trim().toLowerCase().endsWith("=" + name.toLowerCase()))
				return true;
		return false;
	}

	static boolean dataMatches(byte[] wanted, byte[] data) {
		return wanted != null && wanted.length > 0 && Arrays.equals(wanted, data);
	}
}
