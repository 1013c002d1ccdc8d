package SylaVik;

/** A namespace URI and the prefix bound to it ("" for the default namespace). */
class NamespaceBinding {
	private final String uri, prefix;

	NamespaceBinding(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}
}
