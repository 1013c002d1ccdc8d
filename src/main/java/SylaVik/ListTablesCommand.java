package SylaVik;

/** The tables (Salesforce objects) of SYS_TABLES.RSD: {@link ListObjectsCommand} under its registry name. */
public class ListTablesCommand extends ListObjectsCommand {
}
