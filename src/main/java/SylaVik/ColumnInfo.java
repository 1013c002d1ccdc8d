package SylaVik;

/** A result column: name ("*" for all) and type. */
public class ColumnInfo {
	public String name;
	public String type;

	public ColumnInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
