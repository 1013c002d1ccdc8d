package belvomex.jdbc4.salesforce;

import SylaVik.Callback;
import SylaVik.Connection2;
import SylaVik.JdbcResultSetBase;
import SylaVik.ProxyResultSet;

public class JDBC4SalesforceProxyResultSet extends ProxyResultSet {

  public JDBC4SalesforceProxyResultSet(JdbcResultSetBase source, Callback onRow, Callback onEnd, Connection2 connection) {
    super(source, onRow, onEnd, connection);
  }

}
