package SylaVik;

/** {@link GetColumnsCommand} (the columns of a table) under the name other operations run it by. */
public class ColumnQuery extends GetColumnsCommand {
}
