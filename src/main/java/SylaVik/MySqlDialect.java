/*
 * Gives GenericDialect the MySQL answers: driver class, back-quoted names, column type names,
 * decimal limits and catalog support.
 */
package SylaVik;

/** MySQL (Connector/J): back-quoted names, databases as catalogs. */
public class MySqlDialect extends GenericDialect {
	public String getDriverClassName() {
		return "com.mysql.jdbc.Driver";
	}

	public String getQuoteFormat() {
		// The name replaces %s, so Account becomes `Account`.
		return "`%s`";
	}

	public String getTextType() {
		return "LONGTEXT";
	}

	public String getBlobType() {
		return "LONGBLOB";
	}

	public String getBooleanType() {
		return "BIT";
	}

	public String getTimestampType() {
		return "DATETIME";
	}

	protected int getMaxPrecision() {
		// MySQL DECIMAL takes at most 65 digits, 30 of them after the point.
		return 65;
	}

	protected int getMaxScale() {
		return 30;
	}

	public String getIdentityType() {
		return "INT AUTO_INCREMENT PRIMARY KEY";
	}

	public boolean supportsCatalogs() {
		return true;
	}

	public boolean supportsSequences() {
		return false;
	}

	/**
	 * A fresh instance, so a copy keeps these answers.
	 */
	protected Dialect createCopy() {
		return new MySqlDialect();
	}
}
