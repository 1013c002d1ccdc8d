package SylaVik;

/** The user, role and session a thread runs for. */
public interface SessionScope {
	/**
	 * Typed as Object; this interface fixes no concrete type.
	 */
	Object getUser();

	Object getRole();

	Object getSession();
}
