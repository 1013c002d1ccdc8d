package SylaVik;

/** Labels of HTTP requests. */
class HttpLabels {
	/** What a request's label (the prefix of its log lines) starts with. */
	static final String PREFIX = "HttpAgent";
}
