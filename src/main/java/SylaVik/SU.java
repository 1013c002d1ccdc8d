package SylaVik;

/** {@link StringUtil} under the short name other operations use. */
public class SU extends StringUtil {
}
