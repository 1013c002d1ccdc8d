package SylaVik;

/** Optional element; its tag is the context tag it is written with. */
class ExtensionElement extends ContentInfo {
	private boolean present = true;
	private int explicitTag = 0;

	void setPresent(boolean present) {
		this.present = present;
	}

	boolean isPresent() {
		return present;
	}

	void setExplicitTag(int explicitTag) {
		this.explicitTag = explicitTag;
	}
}
