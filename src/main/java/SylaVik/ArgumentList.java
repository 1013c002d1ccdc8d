/*
 * Holds a named list of string values together with their count.
 */
package SylaVik;

class ArgumentList {
	public String name = "";

	public int count = 0;

	public String[] values = new String[0];

	ArgumentList(String name, String[] values) {
		this.name = name;
		this.count = values.length;
		this.values = values;
	}

}
