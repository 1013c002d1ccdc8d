package SylaVik;

/** What the current thread runs for: its context object (e.g. a {@link SessionScope}) and its session store. */
public class ThreadContext {
	private static final ThreadLocal<Object> CURRENT = new ThreadLocal<>();
	private static final ThreadLocal<SessionStore> STORE = ThreadLocal.withInitial(SessionStore::new);

	public static Object current() {
		return CURRENT.get();
	}

	public static void setCurrent(Object context) {
		CURRENT.set(context);
	}

	public static SessionStore getStore() {
		return STORE.get();
	}

	public static void setStore(SessionStore store) {
		STORE.set(store);
	}
}
