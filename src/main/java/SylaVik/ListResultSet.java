package SylaVik;

import java.util.ArrayList;
import java.util.List;

/** The rows a script returned with their schema (ResultsIncludeSchema): its columns are the first row's names. */
public class ListResultSet extends QueryResult {
	public ListResultSet(List<ResultRow> rows, Command command, InternalConnection connection) {
		// The base gets no schema rows, and command is set only after super returns.
		super(rows, new ArrayList<ResultRow>(), connection);
		this.command = command;
	}
}
