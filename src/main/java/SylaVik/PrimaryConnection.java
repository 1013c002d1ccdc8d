package SylaVik;

/** The connection handler tried first. */
class PrimaryConnection extends ConnectionHandler {
	PrimaryConnection(ServerConfigBase config, Object requestId) {
		super(config, requestId);
	}
}
