/*
 * Provides a JDBC Connection whose statements are produced by JdbcFactory. createStatement,
 * prepareStatement and prepareCall each run the same runtime-key check on the connection's rtk
 * property before building a statement. That check clears keyCheckPending and may set
 * evaluationLimit on the shared InternalConnection. getMetaData returns a new metadata object on
 * each call.
 */
package belvomex.jdbc.salesforce;

import SylaVik.InternalConnection;
import SylaVik.JdbcFactory;
import SylaVik.RuntimeKeyValidator;
import SylaVik.StatementProperties;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class SalesforceConnection extends StatementProperties implements Connection {

  public SalesforceConnection(InternalConnection internalConnection) {
    super(internalConnection);
  }

  /**
   * The options are validated first, so a bad combination throws before the key check or any
   * change to the connection state.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    validateResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    // This one-element array acts as an out parameter, and checkRuntimeKey writes its result into
    // index 0.
    int[] keyResult = new int[1];
    String runtimeKey = internalConnection.getProperty("rtk");
    RuntimeKeyValidator.checkRuntimeKey(13, getClass(), runtimeKey, keyResult);
    internalConnection.keyCheckPending = false;
    // Only results from 1 to 30 inclusive set the limit to 20. Zero, negative values and values
    // above 30 leave evaluationLimit unchanged.
    if (keyResult[0] > 0 && keyResult[0] <= 30) {
      internalConnection.evaluationLimit = 20;
    }
    return JdbcFactory.createStatement(this);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return new SalesforceDatabaseMetaData(this);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    int[] keyResult = new int[1];
    String runtimeKey = internalConnection.getProperty("rtk");
    RuntimeKeyValidator.checkRuntimeKey(13, getClass(), runtimeKey, keyResult);
    internalConnection.keyCheckPending = false;
    if (keyResult[0] > 0 && keyResult[0] <= 30) {
      internalConnection.evaluationLimit = 20;
    }
    // The SQL text is logged at level 5 before the statement is created, and prepareCall does the
    // same below.
    internalConnection.log("PrepareStatement: [" + sql + "]", 5);
    return JdbcFactory.createPreparedStatement(sql, this);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    int[] keyResult = new int[1];
    String runtimeKey = internalConnection.getProperty("rtk");
    RuntimeKeyValidator.checkRuntimeKey(13, getClass(), runtimeKey, keyResult);
    internalConnection.keyCheckPending = false;
    if (keyResult[0] > 0 && keyResult[0] <= 30) {
      internalConnection.evaluationLimit = 20;
    }
    internalConnection.log("PrepareCall: [" + sql + "]", 5);
    return JdbcFactory.createCallableStatement(sql, this);
  }

}
