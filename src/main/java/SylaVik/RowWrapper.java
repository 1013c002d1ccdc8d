package SylaVik;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A row over an {@link Item} (the rows operations hand to each other): its names are the item's,
 * an unprefixed name also finding the prefixed one. Without an item it is a plain row, which can
 * also be filled from positional values and a name-to-position map.
 */
public class RowWrapper extends JsonRecord {
	private boolean vectorMode = false;
	private Vector values = new Vector();
	private Item item;

	public RowWrapper() {
	}

	public RowWrapper(Item item) {
		this.item = item;
	}

	public RowWrapper(Item item, boolean ignoreCase) {
		this.item = item;
	}

	public Item getItem() {
		return item != null ? item : ExecutionContext.toItem(getName(), this);
	}

	public Item toItem() {
		return getItem();
	}

	/** The row its names come from. */
	public JsonRecord getSource() {
		return this;
	}

	public void setIgnoreCase(boolean ignoreCase) {
	}

	public String getValue(String name) {
		if (item == null) return super.getValue(name);
		Vector v = item.lookupValues(name.toLowerCase(), true);
		return v == null || v.isEmpty() ? null : (String) v.get(0);
	}

	public String getValueAt(String name, int index) {
		if (item == null) return super.getValueAt(name, index);
		Vector v = item.lookupValues(name.toLowerCase(), true);
		return v == null || index < 0 || index >= v.size() ? null : (String) v.get(index);
	}

	public int getCount(String name) {
		if (item == null) return super.getCount(name);
		Vector v = item.lookupValues(name.toLowerCase(), true);
		return v == null ? 0 : v.size();
	}

	public boolean contains(String name) {
		return item == null ? super.contains(name) : getCount(name) > 0;
	}

	public void setValue(String name, String value) {
		if (item == null) super.setValue(name, value);
		else item.putValue(name, value);
	}

	public void addValue(String name, String value) {
		if (item == null) super.addValue(name, value);
		else item.addAttribute(name.endsWith("#") ? name.substring(0, name.length() - 1) : name, value);
	}

	public String[] getColumnNames() {
		if (item == null) return super.getColumnNames();
		return (String[]) item.getAttributes().keySet().toArray(new String[0]);
	}

	public void setVectorMode(boolean vectorMode) {
		this.vectorMode = vectorMode;
	}

	public boolean isVectorMode() {
		return vectorMode;
	}

	public void setValues(Vector values) {
		this.values = values;
	}

	/** Sets each mapped name to the value at its position. */
	public void setColumnMap(HashMap columns) {
		for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			int i = ((Integer) e.getValue()).intValue();
			if (i < values.size() && values.get(i) != null) setValue((String) e.getKey(), (String) values.get(i));
		}
	}
}
