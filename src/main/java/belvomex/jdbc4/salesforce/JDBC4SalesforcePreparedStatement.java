/*
 * Adds nothing to JdbcPreparedStatement; its constructor passes SQL and properties unchanged to
 * the parent.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.JdbcPreparedStatement;
import SylaVik.StatementProperties;

public class JDBC4SalesforcePreparedStatement extends JdbcPreparedStatement {

  public JDBC4SalesforcePreparedStatement(String sql, StatementProperties connection) {
    super(sql, connection);
  }

}
