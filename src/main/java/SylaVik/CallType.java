package SylaVik;

/** How a statement reaches its script: the data of a table, or an operation called by name. */
public enum CallType {
	CALL_TABLE_DATA, CALL_OPERATION
}
