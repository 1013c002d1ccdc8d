/*
 * Gives GenericDialect the Oracle answers: driver class, column type names, ':' parameter markers,
 * names stored in upper case, and schemas.
 */
package SylaVik;

import java.sql.Types;

/** Oracle (12c and later): names kept in upper case, ':' parameters. */
public class OracleDialect extends GenericDialect {
	public String getDriverClassName() {
		return "oracle.jdbc.OracleDriver";
	}

	public String getTextType() {
		return "NVARCHAR2(2000)";
	}

	public String getBooleanType() {
		return "NUMBER(1)";
	}

	public String getTimeType() {
		return "TIMESTAMP";
	}

	public String getSequenceType() {
		return "NUMBER(19)";
	}

	public String getTypeName(int dbType) {
		// REAL, FLOAT and DOUBLE all become BINARY_DOUBLE; any other JDBC type keeps
		// GenericDialect's name.
		return dbType == Types.REAL || dbType == Types.FLOAT || dbType == Types.DOUBLE ? "BINARY_DOUBLE" : super.getTypeName(dbType);
	}

	public String getParameterPrefix() {
		// Parameters are written as :name rather than with the inherited prefix.
		return ":";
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
		// A fresh instance, so a copy keeps these Oracle answers.
		return new OracleDialect();
	}
}
