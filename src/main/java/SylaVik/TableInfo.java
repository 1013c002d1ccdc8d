package SylaVik;

import java.util.Vector;

/** The columns of a script's result (ColumnInfo); customColumns, when set, replace them. */
public class TableInfo {
	public Vector columns = new Vector();
	public Vector customColumns = new Vector();
}
