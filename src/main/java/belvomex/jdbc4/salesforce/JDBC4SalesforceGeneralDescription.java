/*
 * Adds nothing to GeneralDescription; its two constructors pass either result rows or a String
 * array of values, with column descriptors and options, unchanged to the parent.
 */
package belvomex.jdbc4.salesforce;

import SylaVik.ColumnDescriptor;
import SylaVik.DescriptionOptions;
import SylaVik.GeneralDescription;
import SylaVik.ResultRow;

import java.util.List;

public class JDBC4SalesforceGeneralDescription extends GeneralDescription {

  public JDBC4SalesforceGeneralDescription(List<ResultRow> rows, ColumnDescriptor[] columns, DescriptionOptions owner) {
    super(rows, columns, owner);
  }

  public JDBC4SalesforceGeneralDescription(String[] values, ColumnDescriptor[] columns, DescriptionOptions owner) {
    super(values, columns, owner);
  }

}
