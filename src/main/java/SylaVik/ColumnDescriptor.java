package SylaVik;

/** A result column: name, display size and java.sql.Types code. */
public class ColumnDescriptor {
	public String name;
	public int size;
	public int sqlType;
	/** The table the column is of, or "". */
	public String table = "";

	public ColumnDescriptor(String name, int size, int sqlType) {
		this.name = name;
		this.size = size;
		this.sqlType = sqlType;
	}
}
