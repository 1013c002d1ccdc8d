package SylaVik;

/** The key of an item: its title. */
public class ItemKey {
	public String title = "";

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemKey && title.equals(((ItemKey)other).title);
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}
}
