package SylaVik;

/** Text of an iCalendar block, built a property line at a time by {@link ICalWriter}. */
class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public TextBuffer() {
	}

	public void append(String s) {
		text.append(s);
	}

	public String getText() {
		return text.toString();
	}

	public String build() {
		return getText();
	}
}
