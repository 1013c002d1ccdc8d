package SylaVik;

/** The connection handler used when the primary one cannot be made. */
class FallbackConnection extends ConnectionHandler {
	FallbackConnection(ServerConfigBase config, Object requestId) {
		super(config, requestId);
	}
}
