package SylaVik;

/** Runs an operation on inputs from within another one, handing each row to the handler. */
public interface OperationRunner {
	void run(OperationInfo op, ResultRow inputs, ResultHandler handler) throws ConnectorException;

	void runWithState(OperationInfo op, ResultRow inputs, ResultHandler handler, Object state) throws ConnectorException;
}
