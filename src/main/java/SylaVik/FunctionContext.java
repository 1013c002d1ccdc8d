package SylaVik;

/** What the query path hands a {@link ScalarFunction} besides the row. */
public interface FunctionContext {
}
