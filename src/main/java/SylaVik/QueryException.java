package SylaVik;

/** An error in a query: a malformed statement, or one the data source cannot run. */
public class QueryException extends RsbException {
	public QueryException(String code, String message) {
		super(code, message);
	}
}
