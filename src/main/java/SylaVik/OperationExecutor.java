package SylaVik;

/** {@link OperationRunner} under the name other operations use. */
public interface OperationExecutor {
	void execute(OperationInfo op, ResultRow inputs, ResultHandler handler) throws ConnectorException;
}
