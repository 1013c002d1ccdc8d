package belvomex.jdbc4.salesforce;

import SylaVik.Connection2;
import belvomex.jdbc.salesforce.SalesforceConnection;

public class JDBC4SalesforceConnection extends SalesforceConnection {

  public JDBC4SalesforceConnection(Connection2 internalConnection) {
    super(internalConnection);
  }

}
