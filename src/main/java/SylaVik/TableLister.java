/*
 * Writes a connection's tables, views or both to the output, marking each row with type table or
 * view, and closes any connection it opened itself.
 */
package SylaVik;

public class TableLister
{
  public static void listTables( ConnectionHolder table, InputContext ctx, String catalog) throws OperationException
  {
    InternalConnection tempConn = null;
    Exception deferred = null;
    boolean needClose = false;
    try {
      // A non-empty catalog gets its own connection, attached to the holder and closed in finally;
      // otherwise the context's connection is used and left open.
      if(catalog != null && catalog.length() > 0) {
        tempConn = ConnectionUtil.openConnection(catalog);
        table.setConnection(tempConn);
        tempConn.connect();
        needClose = true;
      } else {
        tempConn = ConnectionUtil.getConnection(ctx);
      }
      // Only TABLES, VIEWS or ALL produce rows; any other value lists nothing.
      String which = ctx.getInput("tableorview");

      if(which.equals("TABLES") || which.equals("ALL") ) {
        for( JsonRecord row : tempConn.listTables(TableType.ST_TABLE, null, false, true) ) {
          row.setValue("type", "table");
          ConnectionUtil.copyRow(row, ctx.newOutputRow());
          ctx.pushOutputRow();
        }
      }

      if(which.equals("VIEWS") || which.equals("ALL") ) {
        for( JsonRecord row : tempConn.listTables(TableType.ST_VIEW, null, false, true) ) {
          row.setValue("type", "view");
          ConnectionUtil.copyRow(row, ctx.newOutputRow());
          ctx.pushOutputRow();
        }
      }
    } catch( Exception ex ) {
      // Any failure is rethrown with its message under the gettables operation.
      throw new OperationException("gettables", ex.getMessage());
    } finally {
      try {
        if(needClose && tempConn != null) {
          tempConn.disconnect();
        }
      } catch( Exception ex ) {
        deferred = ex;
      }
    }

    // a failure while closing is only reported when the listing itself succeeded
    if(deferred != null) {
      throw new OperationException("gettables", deferred.getMessage());
    }

  } // listTables
}
