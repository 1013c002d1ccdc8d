/*
 * Adds no behaviour to ProxyResultSet: the constructor passes the source result set, both
 * callbacks and the connection straight to the superclass.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.Callback;
import SylaVik.InternalConnection;
import SylaVik.JdbcResultSetBase;
import SylaVik.ProxyResultSet;

public class JDBC4SalesforceProxyResultSet extends ProxyResultSet {

  public JDBC4SalesforceProxyResultSet(JdbcResultSetBase source, Callback onRow, Callback onEnd, InternalConnection connection) {
    super(source, onRow, onEnd, connection);
  }

}
