package SylaVik;

/** A link of a feed entry (Atom link element). */
class Link {
	private final String title, href, rel;

	Link(String title, String href, String rel) {
		this.title = title;
		this.href = href;
		this.rel = rel;
	}

	public String getTitle() {
		return title;
	}

	public String getHref() {
		return href;
	}

	public String getRel() {
		return rel;
	}
}
