/*
 * Ascending or descending order, as the two constants Asc and Desc.
 */
package SylaVik;

public enum SortDirection {
	Asc, Desc
}
