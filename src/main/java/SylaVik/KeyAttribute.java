package SylaVik;

/** Key attribute element kept as its tag and content. */
class KeyAttribute extends ContentInfo {
	boolean implicit = true;

	void setImplicit(boolean implicit) {
		this.implicit = implicit;
	}
}
