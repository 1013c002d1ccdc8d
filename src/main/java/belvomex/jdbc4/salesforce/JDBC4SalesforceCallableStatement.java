/*
 * Adds nothing to JdbcCallableStatement; its constructor passes SQL and properties unchanged to
 * the parent.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.JdbcCallableStatement;
import SylaVik.StatementProperties;

public class JDBC4SalesforceCallableStatement extends JdbcCallableStatement {

  public JDBC4SalesforceCallableStatement(String sql, StatementProperties connection) {
    super(sql, connection);
  }

}
