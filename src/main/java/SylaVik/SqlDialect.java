package SylaVik;

/** How statements are rendered back to SQL: identifier quoting and parameter prefix. */
public class SqlDialect {
	public static final SqlDialect DEFAULT = new SqlDialect("[%s]", "@", true, false, false, false, false);

	public String quoteFormat;
	public String paramPrefix;
	public boolean mixedCase, schemas, catalogs, upperCase, lowerCase;

	public SqlDialect(String quoteFormat, String paramPrefix, boolean mixedCase, boolean schemas, boolean catalogs,
			boolean upperCase, boolean lowerCase) {
		this.quoteFormat = quoteFormat;
		this.paramPrefix = paramPrefix;
		this.mixedCase = mixedCase;
		this.schemas = schemas;
		this.catalogs = catalogs;
		this.upperCase = upperCase;
		this.lowerCase = lowerCase;
	}

	/** Quotes each dot-separated part of a name; '*' and parameters stay as they are. */
	public String quoteIdentifier(String name) {
		if (name.startsWith("@")) {
			return paramPrefix + name.substring(1);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("\\.")) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			if (!mixedCase && upperCase) {
				part = part.toUpperCase();
			} else if (!mixedCase && lowerCase) {
				part = part.toLowerCase();
			}
			sb.append(part.equals("*") ? part : String.format(quoteFormat, part));
		}
		return sb.toString();
	}
}
