package SylaVik;

/** A delete by key columns; its columns are the DELETEBY columns the data source reports back. */
public class DeleteByClause extends SqlStatement {
}
