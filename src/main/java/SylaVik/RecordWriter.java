/*
 * Maps the four ResultWriter calls onto this interface's abstract methods, so an implementer
 * writes only those four.
 */
package SylaVik;

/** A {@link ResultWriter} under other names: configure starts, printRecord writes an item, flush ends, handleError. */
public interface RecordWriter extends ResultWriter {
	void printRecord(ExecutionContext ctx, Item item) throws RsbException;

	void flush(ExecutionContext ctx) throws RsbException;

	void handleError(ExecutionContext ctx, RsbException error) throws RsbException;

	void configure(ExecutionContext ctx) throws RsbException;

	@Override
	default void writeStart(ExecutionContext ctx) throws ConnectorException {
		configure(ctx);
	}

	@Override
	default void writeRecord(ExecutionContext ctx, Item item) throws ConnectorException {
		printRecord(ctx, item);
	}

	@Override
	default void writeEnd(ExecutionContext ctx) throws ConnectorException {
		flush(ctx);
	}

	/**
	 * This override ends ResultWriter's mutual forwarding for errors: the ConnectorException
	 * overload converts the error, lands here, then reaches handleError.
	 */
	@Override
	default void writeError(ExecutionContext ctx, RsbException e) throws RsbException {
		handleError(ctx, e);
	}
}
