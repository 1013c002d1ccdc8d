package SylaVik;

/**
 * Writes the items a script returns to the context's output: writeStart, writeRecord for each
 * item, writeEnd, or writeError. The writers use two sets of names for these calls
 * (writeRecord/writeRow, writeEnd/writeFooter, writeStart/checkNonRssFlag, writeError of a
 * ConnectorException or of an RsbException); each name passes on to the other, so a writer
 * implements one of each pair.
 */
public interface ResultWriter {
	default void writeStart(ExecutionContext ctx) throws ConnectorException {
		checkNonRssFlag(ctx);
	}

	default void checkNonRssFlag(ExecutionContext ctx) throws RsbException {
	}

	default void writeRecord(ExecutionContext ctx, Item item) throws ConnectorException {
		writeRow(ctx, item);
	}

	default void writeRow(ExecutionContext ctx, Item item) throws RsbException {
		writeRecord(ctx, item);
	}

	default void writeEnd(ExecutionContext ctx) throws ConnectorException {
		writeFooter(ctx);
	}

	default void writeFooter(ExecutionContext ctx) throws RsbException {
		writeEnd(ctx);
	}

	default void writeError(ExecutionContext ctx, ConnectorException e) throws ConnectorException {
		writeError(ctx, e instanceof RsbException ? (RsbException) e : new RsbException(e.getCode(), e.getMessage(), e));
	}

	default void writeError(ExecutionContext ctx, RsbException e) throws RsbException {
		writeError(ctx, (ConnectorException) e);
	}
}
