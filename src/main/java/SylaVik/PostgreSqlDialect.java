/*
 * Gives GenericDialect the PostgreSQL answers: driver class, TEXT and BYTEA types, SERIAL
 * identity, names stored in lower case, and schemas.
 */
package SylaVik;

/** PostgreSQL: names kept in lower case. */
public class PostgreSqlDialect extends GenericDialect {
	public String getDriverClassName() {
		return "org.postgresql.Driver";
	}

	public String getTextType() {
		return "TEXT";
	}

	public String getBlobType() {
		return "BYTEA";
	}

	protected int getMaxPrecision() {
		// Numeric columns may have up to 1000 digits of precision.
		return 1000;
	}

	public String getIdentityType() {
		return "SERIAL";
	}

	public boolean storesMixedCase() {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() {
		return true;
	}

	public boolean supportsSchemas() {
		return true;
	}

	protected Dialect createCopy() {
		return new PostgreSqlDialect();
	}
}
