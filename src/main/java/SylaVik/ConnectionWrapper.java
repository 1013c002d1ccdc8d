package SylaVik;

/**
 * Adds nothing to ConnectionHandle. The constructor passes the provider and parent straight
 * through.
 */
public class ConnectionWrapper
  extends ConnectionHandle
{

	public ConnectionWrapper(Object provider,
		                         Object parent)
	{

		super(provider, parent);
	}



}
