/*
 * Adds nothing to CacheResultSet; the constructor passes source and result set unchanged to the
 * parent.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.CacheResultSet;
import SylaVik.ResultSetSource;

import java.sql.ResultSet;

public class JDBC4SalesforceCacheResultSet extends CacheResultSet {

  public JDBC4SalesforceCacheResultSet(ResultSetSource source, ResultSet results) {
    super(source, results);
  }

}
