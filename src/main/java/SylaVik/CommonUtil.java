package SylaVik;

/** {@link StringUtil} under the name the batch operation uses. */
public class CommonUtil extends StringUtil {
}
