package SylaVik;

/** An ORDER BY item. */
public class OrderByItem {
	public String column;
	public SortDirection direction = SortDirection.Asc;

	public OrderByItem(String column) {
		this.column = column;
	}
}
