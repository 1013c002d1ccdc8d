package SylaVik;

/** A namespace declaration: its URI and prefix. */
public class Namespace {
	private String uri;
	private String prefix;

	public Namespace(String uri, String prefix) {
		this.uri = uri;
		this.prefix = prefix;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}
}
