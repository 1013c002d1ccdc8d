package SylaVik;

/**
 * An operation that scripts call by name. The operations name their entry and their info method in
 * several ways; {@link #execute} runs the entry whatever its name.
 */
public interface OperationInfo {
	default void execute(ConnectorContext context) throws ConnectorException {
		OperationBase.invoke(this, context);
	}
}
