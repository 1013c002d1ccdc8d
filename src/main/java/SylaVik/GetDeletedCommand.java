package SylaVik;

/** GETDELETED of SYS_DATA.RSD: {@link GetDeletedOperation} under its registry name. */
public class GetDeletedCommand extends GetDeletedOperation {
}
