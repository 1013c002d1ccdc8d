package SylaVik;

/** Where the columns of a table come from: sys_tablecolumns.rsd, the table's own script info, or its data. */
public enum MetadataSource {
	FROM_COLUMNS, FROM_SCRIPTINFO, FROM_DATA
}
