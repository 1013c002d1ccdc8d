package SylaVik;

/** Where a table's columns are read from: SYS_TABLECOLUMNS.RSD, the table's own rsb:info, or the data rows. */
public enum MetadataSource {
	FROM_COLUMNS, FROM_SCRIPTINFO, FROM_DATA
}
