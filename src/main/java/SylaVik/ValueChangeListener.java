package SylaVik;

/** Told when a column's value changes. */
public interface ValueChangeListener {
	/**
	 * Receives the column whose value changed, not the old or new value.
	 */
	void valueChanged(ColumnDescriptor2 column);
}
