package SylaVik;

/** Oracle through the old oracle.jdbc.driver class (before 12c): no identity columns. */
public class OracleLegacyDialect extends OracleDialect {
	public String getDriverClassName() {
		return "oracle.jdbc.driver.OracleDriver";
	}

	/**
	 * Identity columns get the plain NUMBER(19) that is also the sequence type.
	 */
	public String getIdentityType() {
		return "NUMBER(19)";
	}

	protected Dialect createCopy() {
		return new OracleLegacyDialect();
	}
}
