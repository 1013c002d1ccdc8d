package SylaVik;

/** What is handed the connection an operation opened itself (TableLister). */
public interface ConnectionHolder {
	void setConnection(InternalConnection connection);
}
