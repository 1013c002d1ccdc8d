package SylaVik;

/** What a filter entry does: keep all columns (*), add a column, or remove one (-column). */
public enum FilterOp {
	STAR, ADD, REMOVE
}
