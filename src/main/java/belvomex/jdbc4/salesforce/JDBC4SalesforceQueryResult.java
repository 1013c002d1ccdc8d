/*
 * Adds nothing to QueryResult except three constructors, each passing its arguments unchanged to
 * the matching superclass one: rows with a table of schemas keyed by strings and a command, with
 * or without an autoCache flag, or rows with a single schema.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.Command;
import SylaVik.InternalConnection;
import SylaVik.QueryResult;
import SylaVik.ResultRow;

import java.util.Hashtable;
import java.util.List;

public class JDBC4SalesforceQueryResult extends QueryResult {

  public JDBC4SalesforceQueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, InternalConnection connection, boolean autoCache) {
    super(rows, schemas, command, connection, autoCache);
  }

  public JDBC4SalesforceQueryResult(List<ResultRow> rows, Hashtable<String, List<ResultRow>> schemas, Command command, InternalConnection connection) {
    super(rows, schemas, command, connection);
  }

  public JDBC4SalesforceQueryResult(List<ResultRow> rows, List<ResultRow> schema, InternalConnection connection) {
    super(rows, schema, connection);
  }

}
