package SylaVik;

/** Gives the user, role and session of the current context. */
public interface ContextAccessor {
	Object getCurrentUser();

	Object getCurrentRole();

	Object getCurrentSession();
}
