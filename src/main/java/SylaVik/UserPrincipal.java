package SylaVik;

/** A user of a session. */
public interface UserPrincipal {
	/**
	 * Its type is left to each implementation.
	 */
	Object getPrincipal();
}
