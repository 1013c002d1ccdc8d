package SylaVik;

/** {@link InputContext} under the name its operations use. */
public class ConnectorContext extends InputContext {
	public ConnectorContext() {
	}

	public ConnectorContext(JsonRecord input) {
		super(input);
	}
}
