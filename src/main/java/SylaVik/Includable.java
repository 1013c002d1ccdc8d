package SylaVik;

/** The handler of a script tag; handlers implement evaluate or execute. */
public interface Includable {
	default void evaluate(ExecutionContext context) throws ConnectorException {
		execute(context);
	}

	default void execute(ExecutionContext context) throws RsbException {
	}
}
