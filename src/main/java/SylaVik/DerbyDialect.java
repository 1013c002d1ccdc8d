/*
 * Dialect of embedded Apache Derby. It gives Derby's driver and text type, a DECIMAL precision
 * limit of 31, and upper-case unquoted identifiers.
 */
package SylaVik;

/** Apache Derby, embedded: names are kept in upper case. */
public class DerbyDialect extends GenericDialect {
	public String getDriverClassName() {
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

	public String getTextType() {
		return "VARCHAR(32672)";
	}

	protected int getMaxPrecision() {
		return 31;
	}

	public boolean storesMixedCase() {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() {
		return true;
	}

	public boolean supportsSchemas() {
		return true;
	}

	protected Dialect createCopy() {
		// Returns a fresh dialect, so no state is carried over from this one.
		return new DerbyDialect();
	}
}
