package SylaVik;

/** {@link ColumnsOperation} (the columns of a table, given as query:table) under another name. */
public class ColumnsRequest extends ColumnsOperation {
}
