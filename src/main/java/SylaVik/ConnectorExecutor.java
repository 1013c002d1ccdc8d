package SylaVik;

/** Runs an operation on inputs from within another one and returns its rows. */
public interface ConnectorExecutor {
	ResultRow[] execute(OperationInfo op, ResultRow inputs) throws ConnectorException;

	ResultRow[] executeOperation(OperationInfo op, ResultRow inputs) throws ConnectorException;
}
