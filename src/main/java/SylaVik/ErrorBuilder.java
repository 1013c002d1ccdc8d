/*
 * Static helpers for callers that build errors. Each method passes its code, key and arguments
 * unchanged to MessageCatalog.createError.
 */
package SylaVik;

/** {@link MessageCatalog#createError} under the name other operations use. */
public class ErrorBuilder {
	public static RsbException create(String code, String key, Object[] args) {
		return MessageCatalog.createError(code, key, args);
	}

	public static RsbException createError(String code, String key, Object[] args) {
		return MessageCatalog.createError(code, key, args);
	}

	public static RsbException createError(String code, String key) {
		return MessageCatalog.createError(code, key);
	}
}
