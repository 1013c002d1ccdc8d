package SylaVik;

/**
 * Receives the rows of an operation run from another one. The handlers implement one of
 * handleRow, collectRow or addResult; each passes the row on to the next.
 */
public interface ResultHandler {
	default void handleRow(ResultRow row) throws ConnectorException {
		collectRow(row);
	}

	default void collectRow(ResultRow row) throws ConnectorException {
		addResult(row);
	}

	default void addResult(ResultRow row) throws ConnectorException {
		if (row instanceof JsonRecord) addResult((JsonRecord) row);
	}

	default void addResult(JsonRecord row) throws ConnectorException {
	}
}
