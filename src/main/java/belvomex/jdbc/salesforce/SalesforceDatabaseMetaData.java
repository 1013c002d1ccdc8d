/*
 * Supplies fixed product and driver identification strings and numbers for the metadata. Every
 * other DatabaseMetaData answer comes from DatabaseMetaDataBase, built on the given
 * StatementProperties.
 */
package belvomex.jdbc.salesforce;

import SylaVik.StatementProperties;
import SylaVik.DatabaseMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class SalesforceDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {

  public SalesforceDatabaseMetaData(StatementProperties statementProperties) {
    super(statementProperties);
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    return "Vendor JDBC Driver for Salesforce V4";
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return "4.0.5518";
  }

  /**
   * The major and minor numbers returned here, 4 and 0, agree with the "4.0" string returned by
   * getDriverVersion, so both must be changed together.
   */
  @Override
  public int getDriverMajorVersion() {
    return 4;
  }

  @Override
  public int getDriverMinorVersion() {
    return 0;
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return "4.0";
  }

}
