/*
 * Adds nothing to SalesforceConnection: its one constructor hands the InternalConnection to the
 * superclass.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.InternalConnection;
import belvomex.jdbc.salesforce.SalesforceConnection;

public class JDBC4SalesforceConnection extends SalesforceConnection {

  public JDBC4SalesforceConnection(InternalConnection internalConnection) {
    super(internalConnection);
  }

}
