/*
 * Adds nothing to EmptyResultSet; constructors use the parent's default or pass recordsAffected
 * on.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.EmptyResultSet;

public class JDBC4SalesforceEmptyResultSet extends EmptyResultSet {

  public JDBC4SalesforceEmptyResultSet() {
  }

  public JDBC4SalesforceEmptyResultSet(int recordsAffected) {
    super(recordsAffected);
  }

}
