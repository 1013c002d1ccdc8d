package SylaVik;

/** {@link StringUtil} under the short name the bulk operations use. */
public class SU extends StringUtil {
}
