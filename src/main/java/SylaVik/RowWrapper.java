package SylaVik;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** A row that can also be filled from positional values and a name-to-position map. */
public class RowWrapper extends JsonRecord {
	private boolean vectorMode = false;
	private Vector values = new Vector();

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
