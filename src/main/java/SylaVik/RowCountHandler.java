/*
 * Keeps the rowcount column of the last row passed to readRowCount; the value is an empty string
 * until a row is read.
 */
package SylaVik;

class RowCountHandler implements ResultHandler {

  public String rowCount = "";

  public void readRowCount(ResultRow currentRow)
    throws ConnectorException {
    rowCount = currentRow.getValue("rowcount");
  }

}
