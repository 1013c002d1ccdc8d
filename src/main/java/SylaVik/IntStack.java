package SylaVik;

/** A stack of ints. */
class IntStack {
	private int[] items = new int[16];
	private int size;

	public void push(int value) {
		if (size == items.length)
			items = java.util.Arrays.copyOf(items, size * 2);
		items[size++] = value;
	}

	/** The top value, removed; -1 when empty. */
	public int pop() {
		return size == 0 ? -1 : items[--size];
	}

	/** The top value; -1 when empty. */
	public int peek() {
		return size == 0 ? -1 : items[size - 1];
	}

	public int size() {
		return size;
	}

	public void clear() {
		size = 0;
	}
}
