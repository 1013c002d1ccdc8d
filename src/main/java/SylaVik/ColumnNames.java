package SylaVik;

/** Column names made from free text (report headers): letters, digits and '_' only, not starting with a digit. */
public class ColumnNames {
	public static String normalize(String name) {
		String s = name == null ? "" : name.trim().replaceAll("[^\\p{L}\\p{Nd}_]+", "_").replaceAll("^_+|_+$", "");
		return s.isEmpty() || Character.isDigit(s.charAt(0)) ? "_" + s : s;
	}
}
