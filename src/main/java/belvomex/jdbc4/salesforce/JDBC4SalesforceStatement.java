/*
 * Adds nothing to JdbcStatement; the constructor passes its properties to the parent.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.JdbcStatement;
import SylaVik.StatementProperties;

public class JDBC4SalesforceStatement extends JdbcStatement {

  public JDBC4SalesforceStatement(StatementProperties connection) {
    super(connection);
  }

}
