package SylaVik;

/** A connection of a provider, with the object it belongs to. */
public class ConnectionHandle {
	protected final Object provider;
	protected final Object parent;

	public ConnectionHandle(Object provider, Object parent) {
		this.provider = provider;
		this.parent = parent;
	}
}
