package SylaVik;

/** Names made fit for columns: characters other than letters, digits and '_' become '_'. */
public class ColumnNames {
	public static String normalize(String name) {
		return name == null ? "" : name.trim().replaceAll("[^\\p{L}\\p{N}_]+", "_");
	}
}
