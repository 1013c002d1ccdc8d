package SylaVik;

/** A bound value of a statement: name (without '@'; "1", "2", ... for '?') and value. */
public class QueryParameter {
	public String name;
	public Object value;

	public QueryParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
