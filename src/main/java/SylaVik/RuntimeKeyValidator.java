package SylaVik;

import java.sql.SQLException;

/**
 * The product's runtime key (RTK) check. No licence can be had for this build, so no key,
 * setting, file or date passes it: every key is refused.
 */
public class RuntimeKeyValidator {

	public static void checkRuntimeKey(int productId, Class<?> caller, String runtimeKey, int[] result) throws SQLException {
		throw new JdbcException("A valid licence is required: the runtime key (RTK) "
				+ (runtimeKey == null || runtimeKey.length() == 0 ? "is missing" : "is not valid") + ".");
	}
}
