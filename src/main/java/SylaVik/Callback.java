package SylaVik;

/** Called with a row (as DataRow) or an outcome (Boolean); JdbcFactory names it for ProxyResultSet. */
public interface Callback {
	void invoke(Object value) throws Exception;
}
