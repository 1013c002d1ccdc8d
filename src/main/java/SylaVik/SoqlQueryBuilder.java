package SylaVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds the parts of a SOQL query (fields, criteria, order by, group by, join tables, deleted
 * range) for the keys listed below. Parsing results and join data are kept on the instance, so one
 * instance serves one request.
 */
public class SoqlQueryBuilder extends QueryBuilderBase
{
	public static final String CRITERIA_KEY = "SFCriteria";
	public static final String MAIN_TABLE_KEY = "SFMainTable";
	public static final String ORDER_BY_KEY = "SFOrderBy";
	public static final String FIELDS_KEY = "SFFields";
	public static final String GET_DELETED_START_KEY = "SFGetDeletedStart";
	public static final String GET_DELETED_END_KEY = "SFGetDeletedEnd";
	public static final String GROUP_BY_KEY = "GroupBy";
	public static final String IS_UPSERT_KEY = "IsUpsert";
	public static final String NULL_UPDATES_KEY = "NullUpdates";
	
	public static final String JOIN_RIGHT_TABLE_KEY = "SFJoinRightTable";
	public static final String JOIN_ON_RIGHT_KEY = "SFJoinOnRight";
	public static final String JOIN_TABLES_KEY = "SFJoinTables";
	
	public static final String[] RESERVED_KEYS = {"SFRealtionshipType", "SOQL"};	
	public static final String P2C_INNER_JOIN_KEY = "P2CInnerJoin";

	private String cachedFields = null;
	private ArrayList<JoinInfo> joins = new ArrayList<JoinInfo>();
	
	private String deletedStart;
	private String deletedEnd;
		
	class JoinInfo {
		public String leftTable;
		public String rightTable;
		
		// Child relationship name of the left table, for parent-to-child joins.
		public String childRelationshipName;
		// Relationship name of the lookup column of the left table, for child-to-parent joins.
		public String parentRelationshipName;
		public boolean parentToChild = false;
		public boolean found = false;

		// Set when the right join column is a related field of a child table of the left table.
		public boolean viaRecords = false;
	}

	class ColumnReference {
		public String qualifiedName;
		public String joinClause;
		public String tableName;
		public String columnName;

		public boolean viaJoin;
	}
	// One part of the criteria where all the conditions are on the same table.
	class CriteriaPart {
		public Condition condition;
		public String table;
	}

	private String mainTable = "";
	private Condition criteria = null;
	private Hashtable<String, String> aliasMap;
	private Hashtable<String, String> joinOptions = new Hashtable<String, String>();
	private boolean hasJoin = false;
	private boolean hasInnerJoin = false;
	private int childJoinCount = 0;
	private Hashtable<String, String> childJoinTables = new Hashtable<String, String>();
	private boolean initialized = false;
	
	@Override
	public List<String> getSupportedKeys() {
		List lst = super.getSupportedKeys();
		lst.add(CRITERIA_KEY);
		lst.add(MAIN_TABLE_KEY);
		lst.add(FIELDS_KEY);
		lst.add(GET_DELETED_START_KEY);
		lst.add(GET_DELETED_END_KEY);
		lst.add(GROUP_BY_KEY);
		lst.add(NULL_UPDATES_KEY);
		lst.add(ORDER_BY_KEY);
		lst.add(IS_UPSERT_KEY);
		lst.add(JOIN_TABLES_KEY);
		lst.add(P2C_INNER_JOIN_KEY);
		return lst;
	}

	@Override
	public String getValue(String key, DataRequest query) throws QueryException
	{
		String v = computeValue(key, query);
		// An empty result from this class falls back to the base class.
		if (v == null || v.length() <= 0) {
			v = super.getValue(key, query);
		}
		return v;
	}
	
	private String[] readStringArray(ResultRow row, String key) throws QueryException {
		String[] ret = new String[0];
		// A missing key gives an empty array.
		if (row.get(key) != null) {
			ret = StringUtil.splitList(row.get(key), false);
		}
		
		return ret;
	}
	
	// Sets the join type and columns.
	private JoinInfo createJoin(DataRequest query, String leftTable, String rightTable) throws QueryException {
		// Table names are compared case-insensitively, so T and t count as a self-join.
		if (leftTable.equalsIgnoreCase(rightTable)) {
			throw new QueryException("InvalidJoin", "Self-join queries are not supported.");
		}
		JoinInfo join = new JoinInfo();
		
		join.found = false; // By default
		join.leftTable = leftTable;
		join.rightTable = rightTable;
		
		// Child table metadata is read from the first column row of each table. Both tables must
		// be in tableColumns under lower-case keys, with at least one row each.
		ResultRow lefRow = query.tableColumns.get(leftTable.toLowerCase()).get(0);
		ResultRow rightRow = query.tableColumns.get(rightTable.toLowerCase()).get(0);
		
		String[] leftChildTables = readStringArray(lefRow, "childtables");
		String[] rightChildTables = readStringArray(rightRow, "childtables");
		String[] leftChildRelatedFields = readStringArray(lefRow, "childtableRelatedFields");
		readStringArray(rightRow, "childtableRelatedFields");
		String[] leftRelationshipNames = readStringArray(lefRow, "RelationshipNames");
		String[] rightRelationshipNames = readStringArray(rightRow, "RelationshipNames");
	
		String p2cRelationship = joinOptions.get(RESERVED_KEYS[0]);
		
		// childtables and RelationshipNames are parallel lists: entry i of one belongs to entry i
		// of the other, so their lengths must match.
		if (leftChildTables.length != leftRelationshipNames.length ||
				rightChildTables.length != rightRelationshipNames.length) {
			throw new QueryException("InternalError", 
					"Unable to get the child tables and the relationship necessary to execute a join query.");
		}
		
		// Columns of the join condition on the left and the right table, if a condition is given.
		String leftColumn = "";
		String rightColumn = "";
		
		String ral = "";
		String rar = "";
		if (query.parsed != null && query.parsed.getSelect() != null) {
			Iterator itr = query.parsed.getSelect().joins.iterator();
			while (itr.hasNext()) {
				JoinClause ji = (JoinClause)itr.next();
				if (ji.condition != null) {
					// Check if rightTable matches
					if (rightTable.equalsIgnoreCase(ji.tableName)) {
						ral = ((SimpleCondition)ji.condition).left.text;
						rar = ((SimpleCondition)ji.condition).right.text;
						break;
					}
				}
			}
		}
		
		// If ral and rar are not blank then ral would have one of the table name.
		if (ral != "") {
			String[] parts = StringUtil.split(ral, ".");
			String[] partsRight = StringUtil.split(rar, ".");
			
			// Works out which side of the ON condition belongs to the left table. If neither side
			// does, both columns stay empty and any lookup to the right table is accepted.
			if (resolveAlias(parts[0], aliasMap).equals(leftTable)) {
				leftColumn = parts[1];
				rightColumn = partsRight[1];
			}
			else if (resolveAlias(partsRight[0], aliasMap).equals(leftTable)) {
				leftColumn = partsRight[1];
				rightColumn = parts[1];	
			}
		}

		// Try to find the child-to-parent relationship through the lookup columns of the left table.
		for (ResultRow rr : query.tableColumns.get(leftTable.toLowerCase())) {
			String refTo = rr.get("referenceto");
			// An empty left column accepts any lookup column. referenceto is matched by substring,
			// and the first matching column wins.
			if ((leftColumn.equals("") || leftColumn.equalsIgnoreCase(rr.get("columnname")))
					&& !StringUtil.isEmpty(refTo)
					&& refTo.toLowerCase().contains(rightTable.toLowerCase())) {
					
					join.parentRelationshipName = rr.get("relationshipName");
					join.found = true;
					join.parentToChild = false;
					break;
			}
		}
		
		// Try to find the parent-to-child relationship, if no lookup was found
		// or a parent-to-child relationship was requested.
		if (join.parentRelationshipName == null || (p2cRelationship != null && p2cRelationship.equalsIgnoreCase("ParentToChild"))) {

			join.parentRelationshipName = null;
			for (int i = 0; i < leftChildTables.length; i++) {
				String childTable = leftChildTables[i].trim();	
				if (childTable.equalsIgnoreCase(rightTable) &&
					!leftRelationshipNames[i].trim().equals("")) {
					join.childRelationshipName = leftRelationshipNames[i].trim();
					join.found = true;
					join.parentToChild = true;
					break;
				}
			}
		}
		
		// A right column that is a related field of a child table sets viaRecords only. found
		// stays false, so the caller still treats the join as unresolved.
		if (!join.found && !rightColumn.equals("")) {
			// Check if they specified a column in the right table to join upon.
			for (int i = 0; i < leftChildRelatedFields.length; i++) {
				if (rightColumn.equals(leftChildRelatedFields[i]) &&
					rightTable.equalsIgnoreCase(leftChildTables[i])) {
					
					List<ResultRow> columnList = query.tableColumns.get(rightTable.toLowerCase());
					Iterator cla = columnList.iterator();
					while (cla.hasNext()) {
						ResultRow col = (ResultRow)cla.next();
						if (rightColumn.equalsIgnoreCase(col.get("columnname"))) {
							join.found = false;
							join.viaRecords = true;
							break;
						}
					}
					break;
				}
			}
		}
		return join;
	}
	
	private ColumnReference resolveColumn(String colname) throws QueryException {
		return resolveColumn(colname, false);
	}
	
	private ColumnReference resolveColumn(String colname, 
			boolean translateViaJoin) throws QueryException { 
		ColumnReference ref = null;
		
		String[] parts = splitColumn(colname);
		String tabName = resolveAlias(parts[0], aliasMap);
		ref = new ColumnReference();
		ref.tableName = tabName;
		ref.columnName = parts[1];
		
		// Every join is checked and a later match overwrites an earlier one. If the table is in no
		// join, qualifiedName stays null.
		for (JoinInfo join : joins) {

			// A column of the left table is joined on the table name normally.
			if (tabName.equalsIgnoreCase(join.leftTable)) {
				ref.qualifiedName = (join.leftTable + "." + parts[1]);
				// Example: column Name of left table T gives "Name=T_Name".
				ref.joinClause = (parts[1] + "=" + (join.leftTable + "_" + parts[1]));

				ref.viaJoin = true;
			}
			if (tabName.equalsIgnoreCase(join.rightTable)) {

				// For parent-to-child joins, the column of the right table is fetched from the child records.
				if (join.parentToChild) {
					ref.qualifiedName = (join.rightTable + "." + parts[1]);
					// Example: child relationship Kids with column Email on table Child gives
					// "Kids_records_Email=Child_Email".
					ref.joinClause = (join.childRelationshipName + "_records_" + parts[1] + "="
							+ (join.rightTable + "_" + parts[1]));

					ref.viaJoin = false;
				}
				// For child-to-parent joins, the column is reached through the relationship name.
				else {
					// Reached through the lookup: left table, relationship name, column. Example:
					// "Child.Parent.Name".
					ref.qualifiedName = ((join.leftTable + "." + join.parentRelationshipName) + "." + parts[1]);

					if (translateViaJoin) {
						ref.joinClause = parts[1] + "=" + join.rightTable + "_" + parts[1];
					} else {
						ref.joinClause = join.parentRelationshipName + "_" + parts[1] + "=" + join.rightTable + "_" + parts[1];
					}
					ref.viaJoin = true;
				}
			}
		}

		return ref;
	}

	private void buildJoins(DataRequest query)
			throws QueryException {
		
		ArrayList<JoinInfo> ls = joins;
		ArrayList jis = query.parsed.getSelect().joins;
		
		Iterator itr = jis.iterator();
		while (itr.hasNext()) {
			JoinClause ji = (JoinClause)itr.next();
			
			String upperOp = ji.type.toUpperCase();
			
			// Check if the primary table is directly related (P2C or C2P) to the joining table.
			JoinInfo join = createJoin(query, mainTable, ji.tableName);
			if (join.found) {
				// We have the join ready. Nothing more to do here.
			}
			else {
				// If not, look for another joined table that is related to the joining table.
				JoinInfo ji2 = null;
				Iterator itr2 = query.parsed.getSelect().joins.iterator();
				while (itr2.hasNext()) {
					JoinClause ji3 = (JoinClause)itr2.next();
					if (ji.tableName.equals(ji3.tableName)) {
						continue;
					}
					
					ji2 = createJoin(query, ji3.tableName, ji.tableName);
					
					if (ji2.found) {
						break;
					}
				}
				
				if ((ji2 == null || !ji2.found)) {
					throw new QueryException("InvalidJoin", "Salesforce allows you to join based on a relationship between tables. There is no valid relationship from table "
							+ join.leftTable + " to " + join.rightTable + " for the join condition specified in the query.");
				} else {
					join = ji2;
					
				}
			}

			if (join.parentToChild) {
				if (upperOp.equals("INNER")) {
					hasInnerJoin = true;
				}
				// childJoinTables maps the lower-cased child table to its child relationship name.
				// The field list uses it to build "FROM mainTable.relationshipName" sub-queries.
				childJoinCount++;
				childJoinTables.put(join.rightTable.toLowerCase(), join.childRelationshipName);
			}
			ls.add(join);
		}
	}

	private String computeValue(String key, DataRequest dataRequest) throws QueryException
	{
		List<QueryParameter> dataItems = dataRequest.dataItems;
		List<ResultRow> columns = dataRequest.columns;
		if (dataRequest.parsed != null && dataRequest.parsed.getSelect() != null) {
			// Since this could be called multiple times with different params, lets cache all the parsings.
			if (initialized == false) {
				// Must run before buildJoins, because createJoin reads the join options that this
				// call collects from the criteria.
				criteria = stripJoinConditions(dataRequest.parsed.getSelect().where);
				this.mainTable = dataRequest.parsed.getSelect().tableName;
				aliasMap = dataRequest.parsed.getSelect().aliases;
				
				// There are joins as well.
				if (dataRequest.parsed.getSelect().joins.size() > 0) {
					hasJoin = true;
					
					// Remove the join conditions from the criteria.
					criteria = filterJoinCriteria(criteria, dataRequest.tableColumns, dataRequest.parsed.getSelect().joins);
	
					// Build the join information.
					buildJoins(dataRequest);
				}
				
				initialized = true;
			}
		}
		else if (dataRequest.parsed != null && dataRequest.parsed.getGetDeleted() != null) {
			this.mainTable = dataRequest.parsed.getGetDeleted().tableName;
			this.criteria = dataRequest.parsed.getGetDeleted().where;
		}

		if (key.equalsIgnoreCase(JOIN_RIGHT_TABLE_KEY)) {
			// Right table to indicate if its a join query.
			if (dataRequest.parsed.getSelect() != null && dataRequest.parsed.getSelect().joins.size() == 1) {
				return dataRequest.parsed.getSelect().joins.get(0).tableName;
			}
			else {
				return "";
			}
		}
		else if (key.equalsIgnoreCase(P2C_INNER_JOIN_KEY)) {
			return this.hasInnerJoin + "";
		}
		else if (key.equalsIgnoreCase(JOIN_TABLES_KEY)) {
			// Tables are listed in order of first appearance, without duplicates. For a
			// child-to-parent join the right table is replaced by the relationship name.
			Vector<String> tables = new Vector<String>();
			for (JoinInfo join : this.joins)
			{
				String leftTable = join.leftTable;
				String rightTable = join.rightTable;
				if (!join.parentToChild) {
					rightTable = join.parentRelationshipName;
				}
				
				if (!tables.contains(leftTable)) {
					tables.add(leftTable);
				}
				if (!tables.contains(rightTable)) {
					tables.add(rightTable);
				}
				if (join.parentToChild) {
					String childTable = join.childRelationshipName;
					if (!tables.contains(childTable)) {
						tables.add(childTable);
					}
				}
			}
	
			StringBuilder join_tables = new StringBuilder();
			for (int i = 0; i < tables.size(); ++i)
			{
				if (i != 0)
				{
					join_tables.append(",");
				}
				join_tables.append(tables.get(i));
			}
			return join_tables.toString();
		} else if (key.equalsIgnoreCase(JOIN_ON_RIGHT_KEY)) {
			String col = "";
			
			if (dataRequest.parsed.getSelect() != null && dataRequest.parsed.getSelect().joins.size() == 1) {
				JoinClause ji = dataRequest.parsed.getSelect().joins.get(0);
				// Called only for its side effect of setting the join clause condition. The
				// returned criteria are ignored.
				if (ji.condition == null) {
					// Marks the join condition on the join clause.
					filterJoinCriteria(dataRequest.parsed.getSelect().where, dataRequest.tableColumns, dataRequest.parsed.getSelect().joins);
				}
				
				if (ji.condition != null && ji.condition instanceof SimpleCondition) {
					String ral = ((SimpleCondition)ji.condition).left.text;
					String rar = ((SimpleCondition)ji.condition).right.text;
					String primaryTable = dataRequest.parsed.getSelect().tableName;
					// The side that does not start with the primary table name is taken as the
					// right join column. Aliases are resolved only after this test.
					if (ral.toLowerCase().startsWith(primaryTable.toLowerCase())) {
						col = rar;
					} else {
						col = ral;
					}
	
					String[] parts = StringUtil.split(col, ".");
					if (parts.length > 1) {
						String tableName = parts[parts.length-2];
						
						tableName = resolveAlias(tableName, dataRequest.parsed.getSelect().aliases);
						col = tableName + "." + parts[parts.length-1];
					}
					else {
						throw new QueryException("InvalidColumn", "Unexpected column name " + col + " in the join criteria.");
					}
				}
			}
			return col;
		} else if (key.equalsIgnoreCase(CRITERIA_KEY)) {
			
			StringBuilder sb = new StringBuilder();
			Condition cond = criteria;

			if (dataRequest.parsed.getSelect() != null && dataRequest.parsed.getSelect().where != null) {
				// With child joins the criteria are split by table. The main table and each
				// non-child joined table each contribute only the conditions on that table.
				// Conditions on child tables go into the sub-query WHERE clauses.
				if (hasJoin && childJoinCount > 0) {
					CriteriaPart p = buildCriteriaPart(mainTable, criteria);
					if (p != null) {
						appendCondition(dataRequest, p.condition, sb, dataItems, columns, dataRequest.parsed.getSelect().columns);
					}
					
					Iterator itr2 = dataRequest.parsed.getSelect().joins.iterator();
					while (itr2.hasNext()) {
						JoinClause ji3 = (JoinClause)itr2.next();
						String joinTab = ji3.tableName;
						if (childJoinTables.containsKey(joinTab.toLowerCase())) {
							continue;
						}
						p = buildCriteriaPart(joinTab, criteria);
						if (p != null) {
							if (sb.length() > 0) {
								sb.append(" AND ");
							}
							appendCondition(dataRequest, p.condition, sb, dataItems, columns, dataRequest.parsed.getSelect().columns);
						}
					}
					if (sb.length() > 0) {
						// Wrapping the joined parts means the stripping below removes only this
						// added pair, not the parentheses of the first part.
						sb.insert(0, "(").append(")");
					}
				}
				else {
					appendCondition(dataRequest, cond, sb, dataItems, columns, dataRequest.parsed.getSelect().columns);
				}
			} 
			String val = sb.toString();
			// appendCondition wraps every condition in one outer pair of parentheses, which is
			// removed here. Example: "((a = 1) AND (b = 2))" becomes "(a = 1) AND (b = 2)". An
			// empty builder stays "".
			if (val.length() > 2) {
				val = val.substring(1, val.length()-1);
			}
			
			return val;
		}

		if (dataRequest.parsed.getGetDeleted() != null) {
			// We handle it only for the getdeleted case.
			if (key.equalsIgnoreCase(GET_DELETED_START_KEY)) {
				// The bounds are filled in lazily by validateGetDeleted, which sets both of them.
				// An empty bound is computed again on every call.
				if (deletedStart == null || deletedStart.equals("")) {
					this.validateGetDeleted(criteria, dataItems, columns);
				}
				return deletedStart;
			}
			else if (key.equalsIgnoreCase(GET_DELETED_END_KEY)) {
				if (deletedEnd == null || deletedEnd.equals("")) {
					this.validateGetDeleted(criteria, dataItems, columns);
				}
				return deletedEnd;
			}	
		}

		if (key.equalsIgnoreCase(GROUP_BY_KEY)) {
			String grpby = "";
			if (dataRequest.parsed.getSelect() != null && dataRequest.parsed.getSelect().groupBy != null) {
				for (int i = 0; i < dataRequest.parsed.getSelect().groupBy.size(); ++i) {
					String colname = dataRequest.parsed.getSelect().groupBy.get(i).getLabel();
					if (this.hasJoin) {
						colname = resolveColumn(colname).qualifiedName;
					}
					
					if (grpby.equals("")) {
						grpby = grpby + colname;
					}
					else {
						grpby = grpby + ", " + colname;
					}
				}
			}
			return grpby;
		}
		
		else if (key.equalsIgnoreCase(ORDER_BY_KEY)) {
			return buildOrderBy(dataRequest, true);
		}
		else if (key.equalsIgnoreCase(FIELDS_KEY)) {
			// The field list is built once per instance, and later calls return it whatever
			// request they pass.
			if (cachedFields != null) {
				return cachedFields;
			}
			
			StringBuffer fields = new StringBuffer();
			if (dataRequest.parsed.getSelect().columns != null) {
				ArrayList<String> childQueryFields = new ArrayList<String>();
				ArrayList<String> existingFields = new ArrayList<String>();
				Iterator df = dataRequest.parsed.getSelect().columns.iterator();
				while (df.hasNext()) {
					SelectColumn field = (SelectColumn)df.next();
					
					// Fixed values have no meaning in the Salesforce query 
					if (field.source == ValueSource.Constant) {
						continue;
					}
					// For formula fields, we should do a recursive lookup to get the possible columns.
					else if (field.source == ValueSource.Formula) {
						FormulaField f = (FormulaField)field;
						if (dataRequest.context.formulas.isAggregate(f)) {
							appendAggregate(dataRequest, f, fields);																						
						}
						else {
							collectFields(f, fields, existingFields, childQueryFields);
						}
					}
					else {
						ColumnReference ref = new ColumnReference();
						ref.qualifiedName = field.name;
						
						// Replace name
						if (this.hasJoin) {
							ref = resolveColumn(field.name);
						}
	
						// Skip columns that are already selected.
						if (existingFields.contains(ref.qualifiedName.toLowerCase())) {
							continue;
						}
						existingFields.add(ref.qualifiedName.toLowerCase());
	
						// Columns of parent-to-child join tables go into sub-queries.
						if (this.hasJoin && childJoinCount > 0 && childJoinTables.containsKey(tableKey(ref.qualifiedName))) {
							childQueryFields.add(ref.qualifiedName);
						}
						else {
							if (fields.length() > 0) {
								fields.append(",");
							}
							fields.append(ref.qualifiedName);
							
							// Add alias to the field.
							if (dataRequest.parsed.getSelect().groupBy != null && dataRequest.parsed.getSelect().groupBy.size() > 0 && 
										!StringUtil.isEmpty(field.alias)) {
								if (this.hasJoin) {
									// An alias is added only with GROUP BY and a join, as
									// alias_column.
									fields.append(" " + field.alias + "_" + ref.columnName);
								}
							}
						}
					}
				} 

				// Add the right join column unless it is already selected.
				String rightJoinCol = getValue(JOIN_ON_RIGHT_KEY, dataRequest).toLowerCase();
				
				if (rightJoinCol.length() > 0 && dataRequest.parsed.getSelect() != null && dataRequest.parsed.getSelect().joins.size() > 0) {
					ColumnReference ref = resolveColumn(rightJoinCol);

					if (!existingFields.contains(ref.qualifiedName.toLowerCase())) {
						if ((childJoinCount > 0 && childJoinTables.containsKey(tableKey(ref.qualifiedName)))) {
							childQueryFields.add(ref.qualifiedName);
						} else {
							fields.append(",").append(ref.qualifiedName);
						}
					}
				}

				// This check runs whether or not the query has joins, so a select list of only
				// constants fails here.
				if (fields.length() == 0) {
					throw new QueryException("InvalidJoin", "You must select at least one column from each of the join tables. " +
							"No column from " + mainTable + " was selected.");
				}
					

				// For P2C queries, we have to move the columns into a sub-select query at the end of column list.
				// Example: SELECT AccountId, (Select name from Account where id=..) from Contact
				if (childJoinCount > 0) {
					// Hashtable order is not defined, so sub-queries for several child tables can
					// come out in any order.
					Enumeration jti = childJoinTables.keys();
					while(jti.hasMoreElements()){
						String jt = (String)jti.nextElement();
						
						// A sub-query is added only for a child table that has at least one field.
						if (childQueryFields.stream().anyMatch(needed -> needed.toLowerCase().startsWith(jt))) {
							if (fields.length() > 0) {
								fields.append(",");
							}
							
							fields.append(" ( SELECT ");
							
							int i = 0;
							Iterator itr = childQueryFields.iterator();
							while (itr.hasNext()) {
								String needed = (String)itr.next();
								if (needed.toLowerCase().startsWith(jt)) {
									if (i++ != 0) {
										fields.append(", ");
									}
									fields.append(needed);
								}
							}
							fields.append(" FROM " + mainTable + "." + childJoinTables.get(jt));
							
							// Add the where clause
							CriteriaPart part = buildCriteriaPart(jt, criteria);
							StringBuilder xsb = new StringBuilder();
							if (part != null) {
								appendCondition(dataRequest, part.condition, xsb, dataItems, columns, dataRequest.parsed.getSelect().columns);
							}
							String wherey = xsb.toString();
							if (wherey.length() > 2) {
								wherey = wherey.substring(1, wherey.length()-1);
								fields.append(" WHERE " + wherey);
							}
							// Every sub-query gets the same child-side ORDER BY.
							String ordery = buildOrderBy(dataRequest, false);
							if (!ordery.equals("")) {
								fields.append(" ORDER BY " + ordery);
							}
							fields.append(" ) ");
						}
					}
				}

				// Thrown before cachedFields is set, so a later call builds the fields again and
				// throws again.
				if (this.hasJoin && dataRequest.parsed.getSelect().groupBy != null && dataRequest.parsed.getSelect().groupBy.size() > 0  &&
						childJoinCount > 0) {
					throw new QueryException("InvalidQuery", "GROUP BY clause cannot be used with parent-to-child relationship (join) " +
							"queries. Switch the order of tables in your query to use the child-to-parent relationship.");
				}	
			} 

			// The "*" fallback is reached only when the select list is null, because an empty
			// field list has already thrown above.
			if (fields.length() == 0) {
				fields.append("*");
			}
			
			cachedFields = fields.toString();
			return cachedFields;
		}
		else if (key.equalsIgnoreCase(IS_UPSERT_KEY)) {
			if (dataRequest.parsed.getUpsert() != null) {
				return "true";
			}
			return "false";
		}
		else if (key.equalsIgnoreCase(NULL_UPDATES_KEY))	{
			// Columns that are updated with a null value.
			StringBuffer nullColumns = new StringBuffer(200);
			
			if (dataRequest.parsed.getUpdate() != null) {
				Iterator itr = dataRequest.parsed.getUpdate().columns.iterator();
				while (itr.hasNext()) {
					SelectColumn item =(SelectColumn)itr.next();
					boolean includeColumn = false;
					
					// A column counts as null when it is set to a literal NULL, or to a parameter
					// that is missing or has a null value.
					if (item.value == null ||
							item.value.equals(SqlToken.NULL)) {
						includeColumn = true;
					}
					else if (item.value.isParameter()) {
						QueryParameter val = DataUtils.findItem(dataItems, item.value.text);
						if (val == null || val.value == null) {
							includeColumn = true;
						}
					}
					
					if (includeColumn) {
						if (nullColumns.length() > 0) {
							nullColumns.append(",");
						}
						nullColumns.append(item.name);
					}
				}
			}
			
			return nullColumns.toString();
		}
		else if (key.equalsIgnoreCase(MAIN_TABLE_KEY)) {
			return this.mainTable;
		}
		
		return "";
	}

	// Recursively collect all the fields into a list.
	private void collectFields(FormulaField f, StringBuffer fields, List<String> existingFields,
			ArrayList<String> queryFields) throws QueryException {
		
		List fieldList = f.getArguments();
		Iterator itr = fieldList.iterator();
		while (itr.hasNext()) {
			Object o = itr.next();
			if (o instanceof FormulaField) {
				collectFields((FormulaField)o, fields, existingFields, queryFields);
				continue;
			}
			// Constant arguments are skipped. Nested formulas are walked recursively, however deep
			// they go.
			if (((SelectColumn)o).source == ValueSource.Constant) {
				continue;
			}
			
			String field = ((SelectColumn)o).name.toLowerCase();
			ColumnReference ref = new ColumnReference();
			ref.qualifiedName = field;
			
			// Replace name
			if (this.hasJoin) {
				ref = resolveColumn(field);
			}
			
			if (existingFields.contains(ref.qualifiedName.toLowerCase())) {
				continue;
			}
			existingFields.add(ref.qualifiedName.toLowerCase());
			
			if (this.hasJoin && 
				childJoinCount > 0 && childJoinTables.containsKey(tableKey(ref.qualifiedName))) {
				queryFields.add(ref.qualifiedName);
			}
			else {
				if (fields.length() > 0) {
					fields.append(",");
				}
				fields.append(ref.qualifiedName);
			}
		}
	}

	private String buildOrderBy(DataRequest dataRequest, 
			boolean isMainQuery) throws QueryException {
		StringBuilder orderby = new StringBuilder();
		if (dataRequest.parsed.statement != null && dataRequest.parsed.statement.orderBy != null) {
			Iterator oi = dataRequest.parsed.statement.orderBy.iterator();
			while (oi.hasNext()) {
				OrderByItem ob = (OrderByItem)oi.next();

				String col = ob.column;
				if (this.hasJoin) {
					ColumnReference ref = resolveColumn(col);
					// Only main-query columns are kept in the main query (left-table and
					// child-to-parent columns). Only parent-to-child right-table columns are kept
					// in sub-queries. Without a join, every column goes to the main query.
					if ((ref.viaJoin && 
								isMainQuery) || 
									(!ref.viaJoin &&
											!isMainQuery)) {
						col = ref.qualifiedName;
					}
					else {
						// Columns that belong to the other query are skipped.
						col = "";
					}
				}
				
				if (!col.equals("")) {
					if (orderby.length() > 0) {
						orderby.append(", ");
					}
					orderby.append(col);
					
					orderby.append(" " + 
							((ob.direction == SortDirection.Asc) ? "ASC" : "DESC"));
				}					
			}
		}
		
		return orderby.toString();
	}

	private void appendAggregate(DataRequest dataRequest, FormulaField f, StringBuffer fields) throws QueryException {
		if (fields.length() > 0) {
			fields.append(",");
		}
		
		// Special handling of "COUNT" aggregate if no field there; i.e. COUNT(). The "Id" column is used instead.
		if ("COUNT".equals(f.name.toUpperCase())) {
			if (f.parameters.size() == 0) {
				f.parameters.add(new SelectColumn("Id"));
			} else if (f.parameters.size() == 1 && f.parameters.get(0) instanceof SelectColumn) {
				// we should have just one field here. check for * and convert to Id
				SelectColumn fld = f.parameters.get(0);
				if ("*".equals(fld.name)) {
					fld.name = "Id";
				}
			}
		}
		
		boolean first = true;
		 
		// In SOQL, MINDATE field transforms to just MIN
		String functionName = f.name;
		if (functionName.equalsIgnoreCase("MINDATE")) {
			fields.append("MIN(");
		} else {
			fields.append(functionName + "(");
		}
		List fieldList = f.getArguments();
		Iterator itr = fieldList.iterator();
		
		while (itr.hasNext()) {
			
			Object ob = itr.next();
			if (ob instanceof FormulaField) {
				
				// Found a sub-function.
				FormulaField ff = (FormulaField)ob;
				StringBuffer sub = new StringBuffer();
				appendAggregate(dataRequest, ff, sub);
				// The nested call's output ends with ") ", which trim removes before it is
				// embedded.
				fields.append(sub.toString().trim());
			}
			else {
				if (first == false) {
					fields.append(",");
				}
				else {
					first = false;
				}
				String sub = ((SelectColumn)ob).name;
				// Replace name
				int dotPos = sub.indexOf(".");
				// Only dotted names are resolved through the joins.
				if (this.hasJoin && dotPos > 0) {
					sub = resolveColumn(sub).qualifiedName;
				}

				fields.append(sub);
			}
		}
		
		String name = DataUtils.buildExpressionName(f);
		String namePart = ") ";
		fields.append(namePart);
		
		// If the user has given this name, then we will use it.
		if (dataRequest.context.formulas.hasAlias(f)) {
			fields.append(name);
		}
	}
	
	private CriteriaPart buildCriteriaPart(String table, Condition cond) throws QueryException {
		if (cond == null) {
			return null;
		}
		
		CriteriaPart part = new CriteriaPart();
		part.table = table;
		
		// Build a part which has only the conditions on the given table.
		if (cond instanceof CompoundCondition) {
			CompoundCondition nc = (CompoundCondition)cond;
			CriteriaPart left = buildCriteriaPart(table,
					nc.left);
			CriteriaPart right = buildCriteriaPart(table,
					nc.right);
			
			// In an AND, only the sides on this table are kept, and conditions on other tables are
			// dropped. If neither side is on this table, the result is null.
			if (nc.operator == LogicalOperator.And) {
				
				// If one is null, the other one is it.
				if (left != null && left.table.equals(table)) {
					if (right != null && right.table.equals(table)) {
						
						if (left.table.equals(table) &&
								right.table.equals(table)) {
							part.condition = new CompoundCondition(LogicalOperator.And, left.condition, right.condition);
						}
						else {
							// Criteria is not on a single table.
							part = null;
						}
					}
					else if (left != null && left.table.equals(table)) {
						part = left;
					}
					else {
						// Criteria is not on a single table.
						part = null;
					}
				}
				else if (right != null && right.table.equals(table)) {
					part = right;
				}
				else {
					// Criteria is not on a single table.
					part = null;
				}
			}
			else if (nc.operator == LogicalOperator.Or) {
				
				// If both are empty, its easy.
				if (left == null && right == null) {
					part = null;
				}
				else if (left == null || right == null) {
					// Cant have an OR between two tables.
					throw new QueryException("InvalidJoinCriteria",
							"You cannot use the OR operator between conditions of two different tables.");
				}
				else {
					// Something exists on the left as well as right.
					part.condition = new CompoundCondition(LogicalOperator.Or, left.condition, right.condition);
				}
			}
		}
		else {
			SimpleCondition cond2 = (SimpleCondition)cond;
			// Only conditions whose left side is qualified with this table or its alias belong to
			// it. An unqualified left column never matches.
			if (isJoinOnAlias(table, cond2, aliasMap)) {
				// The condition is on this table.
				part.condition = cond2.copy();
			}
			else {
				// Criteria is not on a single table.
				part = null;
			}
		}
		
		return part;
	}

	private Condition filterJoinCriteria(Condition cond,  Hashtable<String, List<ResultRow>> columns, 
			ArrayList<JoinClause> joinInfos) {
		if (cond == null) {
			return null;
		}
		
		Condition part = null;
		if (cond instanceof CompoundCondition) {
			CompoundCondition nc = (CompoundCondition)cond;
			// Only AND subtrees are stripped; other conditions are kept as they are.
			if (nc.operator == LogicalOperator.And) {
				
				Condition left = filterJoinCriteria(nc.left, columns, joinInfos);
				Condition right = filterJoinCriteria(nc.right, columns, joinInfos);
				if (left == null) {
					part = right;
				}
				else if (right == null) {
					part = left;
				}
				else {
					part = new CompoundCondition(LogicalOperator.And, left, right);
				}
			}
			else {
				part = cond.copy();
			}
		}
		else {
			SimpleCondition cond2 = (SimpleCondition)cond;
			
			if (markJoinCondition(cond2, columns, aliasMap, joinInfos)) {
				// Just filter out the join condition in the main table criteria.
			}
			else {
				part = cond2.copy();
			}
		}
		
		return part;
	}
	
	// Picks up all reserved keys into the join options and removes them from the criteria.
	private Condition stripJoinConditions(Condition criteria) {
		if (criteria == null) {
			return null;
		}
		
		Condition c2 = null;
		if (criteria instanceof CompoundCondition) {
			CompoundCondition nc = (CompoundCondition)criteria;
			
			// Only AND subtrees are stripped; other conditions are kept as they are.
			if (nc.operator == LogicalOperator.And) {
				
				Condition left = stripJoinConditions(nc.left);
				Condition right = stripJoinConditions(nc.right);
				if (left == null) {
					c2 = right;
				}
				else if (right == null) {
					c2 = left;
				}
				else {
					c2 = new CompoundCondition(LogicalOperator.And, left, right);
				}
			}
			else {
				c2 = criteria.copy();
			}
		}
		else {
			SimpleCondition cond = (SimpleCondition)criteria;
			String name = cond.left.text;
			
			boolean reserved = false;
			for (int i = 0; i < RESERVED_KEYS.length; ++i) {
				// The option is stored under the name as written in the query. createJoin looks it
				// up by the exact spelling in RESERVED_KEYS.
				if (name.equalsIgnoreCase(RESERVED_KEYS[i])) {

					reserved = true;
					joinOptions.put(name, cond.right.text);
					break;
				}
			}
			
			if (!reserved) {
				c2 = cond.copy();
			}
		}
		
		return c2;
	}
	
	private String[] splitColumn(String colname) throws QueryException {
		String[] parts = new String[0];
		if (colname != null) {
			parts = StringUtil.tokenize(colname, true, ".");
		}

		// Only join queries require the Table.Column form. Without a join, any number of parts is
		// returned.
		if (parts.length != 2 && hasJoin) {
			throw new QueryException("InvalidJoinColumn", 
					"Column references in join queries should be of the form (Table|Alias)." +
							"ColumnName. The name " + colname + " is incorrect.");
		}		
		return parts;
	}
	
	private String tableKey(String data) {
		// Lower-cased text before the first dot, or the whole text if there is no dot or the dot
		// is at position 0. Example: "Child.Name" gives "child".
		int len = data.indexOf(".") > 0 ? data.indexOf(".") : data.length();
		return data.toLowerCase().substring(0, len);
	}
	
	private static String resolveAlias(String name, Hashtable<String, String> aliases) {
		String tab = name;
		Enumeration aliesy = aliases.keys();
		while (aliesy.hasMoreElements()) {
			String alias = (String)aliesy.nextElement();
			// Returns the key whose value matches name case-insensitively, or name itself if none
			// matches. Hashtable order is not defined, so when two keys share a value either one
			// can be returned. aliases must not be null.
			if (aliases.get(alias).equalsIgnoreCase(name)) {
				tab = alias;
				break;
			}
		}
		
		return tab;		
	}
	
	private static boolean isJoinOnAlias(String table, SimpleCondition cond,
			Hashtable<String, String> aliases) {
		String left = cond.left.text;
		
		int dotPos = left.indexOf(".");
		// Check whether the column is qualified with this table or its alias.
		if (dotPos > 0) {
			String alias = left.substring(0, dotPos);
			String tab = resolveAlias(alias, aliases);
			if (tab.equalsIgnoreCase(table)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean markJoinCondition(SimpleCondition cond, 
			Hashtable<String, List<ResultRow>> columns, Hashtable<String, String> aliases, 
					ArrayList<JoinClause> joinInfos) {
		String op = cond.operator.toUpperCase();
		boolean found = false;
		
		// Only equality conditions are join conditions.
		if (!op.equals("=")) {
			return found;
		}
		
		// Both sides have to be columns of tables.
		String right = cond.right.text;

		if (cond.right.isParameter() == false) {
			int find = right.indexOf(".");
			int find2 = right.lastIndexOf(".");
			if (find != -1 && find2 != -1) {
				// Keep only the last table and column name.
				while (find != find2) {
					right = right.substring(find+1);
					find = right.indexOf(".");
					find2 = right.lastIndexOf(".");
				}
			}
			String left = cond.left.text;
			int lpo = left.indexOf(".");
			int rpo = right.indexOf(".");

			// Both sides must be qualified columns, with the dot after position 0, and both tables
			// need column metadata. A parameter on the right never counts as a join.
			if (lpo > 0 && rpo > 0) {
				String leftTab = left.substring(0, lpo);
				String rightTab = right.substring(0, rpo);
				
				leftTab = resolveAlias(leftTab, aliases);
				rightTab = resolveAlias(rightTab, aliases);
				
				List leftColumns = columns.get(leftTab.toLowerCase());
				List rightColumns = columns.get(rightTab.toLowerCase());
				
				if (leftColumns != null && rightColumns != null) {
				
					Iterator ii = joinInfos.iterator();
					while (ii.hasNext()) {
						JoinClause ji = (JoinClause)ii.next();
						// Table names are compared case-sensitively here. Every join clause naming
						// either table gets this condition.
						if (leftTab.equals(ji.tableName) ||
								rightTab.equals(ji.tableName)) {
							ji.condition = cond;
							found = true;
						}
					}
				}
			}
		}
		return found;
	}
	
	private void appendCondition(DataRequest dataRequest, Condition cond,
			StringBuilder sb, List<QueryParameter> dataItems, List<ResultRow> columns, List<SelectColumn> fields) throws QueryException {
		if (cond == null) {
			return;
		}
		
		if (cond instanceof CompoundCondition) {
			CompoundCondition nc = (CompoundCondition)cond;
			sb.append("(");
			appendCondition(dataRequest, nc.left, sb, dataItems, columns, fields);
			sb.append(" ");
			switch (nc.operator) {
			case And:
				sb.append("AND ");
				break;
			case Or:
				sb.append("OR ");
				break;
			}
			appendCondition(dataRequest, nc.right, sb, dataItems, columns, fields);
			sb.append(")");
		}
		else {
			SimpleCondition cond2 = (SimpleCondition)cond;
			
			ColumnReference ref = null;
			String field = cond2.left.text;
			
			Iterator ii = fields.iterator();
			while (ii.hasNext()) {
				SelectColumn ff = (SelectColumn)ii.next();
				if (ff.source == ValueSource.Formula) {
					continue;
				}
				
				// No break, so the last non-formula column with this label decides the source
				// name.
				if (!ff.getLabel().equals(field)) {
					continue;
				}
				
				// We got the field.
				field = ff.name;
			}
			
			String leftTab = "";
			String leftCol = cond2.left.text;
			
			if (this.hasJoin) {
				
				ref = resolveColumn(field);
				leftTab = ref.tableName;
				leftCol = ref.qualifiedName;
				
				// Use the columns of the table the condition refers to.
				columns = dataRequest.tableColumns.get(leftTab.toLowerCase());
			}
			else {
				leftCol = field;
			}
		
			sb.append("(");
			
			// In SOQL, NOT can be use in columnname NOT LIKE 'value' only
			String op = cond2.operator.toUpperCase();
			// NOT LIKE is written as NOT column LIKE value.
			if (op.equals("NOT LIKE")) {
				op = "LIKE";
				sb.append("NOT ");
			}
			
			sb.append(leftCol);

			// IS and IS NOT become comparisons with null.
			if (op.equals("IS")) {
				sb.append(" = null ");
			}
			else if (op.equals("IS NOT")) {
				sb.append(" != null ");
			}
			else {
				
				sb.append(" ").append(op).append(" ");
				
				String typeName = "string";
				String dstypeName = "string";
				
				String bc = leftCol;
				if (ref != null) {
					bc = ref.columnName;
				}
				
				// Columns are searched by ColumnName and not by Name.
				for (ResultRow col : columns) {
					if (col.get("ColumnName") != null &&
							CodecUtil.equalsName(col.get("ColumnName"), bc)) {
						// The first matching column gives the types. If no column matches, both
						// stay "string" and the value is quoted.
						dstypeName = col.get("int_dstype").toLowerCase();
						typeName = col.get("SystemDataType");
						break;
					}
				}
				typeName = typeName.toLowerCase();
				
				// Assume that it can only be a column or a value. 
				String right = cond2.right.text;
				boolean fromParameter = false;
				
				// If this is a parameter, we will look up the param from the data items.
				if (cond2.right.isParameter()) {
					if (dataItems != null) {
						QueryParameter nvp = DataUtils
								.findItem(dataItems, cond2.right.text);
						
						if (nvp != null && nvp.value != null) {
							right = nvp.value.toString();
							fromParameter = true;
						}
					}
				}
				
				boolean listy = false;
				// For IN and NOT IN operators, the parameters in the list are replaced by their values.
				// For these operators, only String and Numeric data types are supported.
				if (op.equalsIgnoreCase("IN") || op.equalsIgnoreCase("NOT IN")) {
					listy = true;
					
					if (cond2.right instanceof ValueList) {
						ValueList slv = new ValueList((ValueList)cond2.right);
						
						for (int i = 0; i < slv.size(); ++i) {
							SqlToken v = slv.get(i);
							if (v.isParameter()) {
								QueryParameter nvp = DataUtils
										.findItem(dataItems, v.text);
								
								if (nvp == null) {
									throw new QueryException("SFSQL",
										"Unable to bind the parameter '" + v.text + "'.");
								}
								
								// The value should not be written into the query.
								if (nvp.value == null) {
									slv.remove(v);
									// Step back after removing an element so that the one moved
									// into this index is not skipped.
									--i;
								}
								else {
									if (DataUtils.isNumber(nvp.value)) {
										v.text = nvp.value.toString();
									}
									else {
										// Non-numeric values are strings (quoted by the list).
										v.text = nvp.value.toString().replace("\\", "\\\\");
										v.type = TokenType.Str;
									}
								}
							}
							
							// Place a escape character before the ' mark.
							if (!StringUtil.isEmpty(v.text)) {
								v.text = v.text.replace("'", "\\'");
							}
						}

						right = slv.toString();
					}
				}
				
				// Add the criteria.
				if (typeName.equals("string")) {
					if (listy) {
						sb.append(right);
					}
					else if (StringUtil.isEmpty(right)) {
						sb.append("''");
					}
					else if (fromParameter) {
						sb.append(quoteLiteral(right));
					}
					else {
						// Each doubled single quote in the formatted token is rewritten as a
						// backslash-escaped quote.
						sb.append(SqlParser.formatToken(new SqlToken(right,
							TokenType.Str), SqlDialect.DEFAULT).replace("''", "\\'"));
					}
					
				}
				else if (dstypeName.endsWith("datetime") || dstypeName
						.endsWith("date")) {
					
					if (listy) {
						// No special support for lists of dates yet.
						throw new QueryException("SFSQL",
								"The IN and NOT IN operators are supported with only string and number columns.");
					}
					
					String vv = "";
					try {
						// Parse the date and write back in date time format.
						DateTimeValue dt = DateTimeValue.parse(
								right);
						
						if (dstypeName.endsWith("datetime")) {
							vv = dt.format("yyyy-MM-dd'T'HH:mm:sszzz");
						}
						else if (dstypeName.endsWith("date")) {
							vv = dt.format("yyyy-MM-dd");
						}
					} catch (Exception ex) {
						// If there is an error, the value is written as it is.
					}
					
					// If we don't recognize the format, just use the value.
					if (!vv.equals("")) {
						right = vv;
					}
					else if (fromParameter && !isLiteralToken(right)) {
						right = quoteLiteral(right);
					}
					
					// Note that we don't add quotes when querying it.
					sb.append(right);
				}
				else if (typeName.equals("boolean")) {
										
					if (listy) {
						throw new QueryException("SFSQL",
								"The IN and NOT IN operators are supported with only string and number columns.");
					}

					// Normalize the value.
					right = StringUtil.toBooleanString(right, 
							false);
					
					// Boolean columns dont' take quote.
					sb.append(right);
				}
				else {
					// Number columns to not take quote.
					if (fromParameter && !isLiteralToken(right)) {
						right = quoteLiteral(right);
					}
					sb.append(right);
				}
			}
			
			sb.append(")");
		}
	}

	private static String quoteLiteral(String value) {
		// Backslashes must be doubled before quotes are escaped, or the backslash added in front
		// of each quote would be doubled too. Example: it's becomes 'it\'s' and a\b becomes
		// 'a\\b'.
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static boolean isLiteralToken(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			// Letters, digits and _ : . + - count as a plain token. Example: "-12.5" passes, while
			// "a b" fails and gets quoted.
			if (!Character.isLetterOrDigit(c) && "_:.+-".indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	private void validateGetDeleted(Condition criteria, List<QueryParameter> dataItems, List<ResultRow> columns) throws QueryException {
		if (criteria == null) {
			return;
		}
		
		if (criteria instanceof CompoundCondition) {
			CompoundCondition nc = (CompoundCondition)criteria;
			
			validateGetDeleted(nc.left, dataItems, columns);
			switch (nc.operator) {
			case And:
				break;
			case Or:
				// An OR anywhere in the tree is rejected. Only AND chains of SystemModstamp
				// comparisons are allowed.
				throw new QueryException("InvalidGetDeletedQuery",
					"The GetDeleted query should be of the form: " +
						"GETDELETED FROM TABLE WHERE SystemModstamp > DateTime " +
							"and SystemModstamp < DateTime;");
			}
			validateGetDeleted(nc.right, dataItems, columns);
		}
		else {
			// Each condition has to compare SystemModstamp with a DateTime.
			SimpleCondition cond = (SimpleCondition)criteria;
		
			String name = cond.left.text;
			String op = cond.operator.toUpperCase();
			String date = cond.right.text;
			
			if (!name.equalsIgnoreCase("SystemModstamp") ||
					(!op.equals("<") && !op.equals(">")
							&& !op.equals("<=") && !op.equals(">="))) {
					throw new QueryException("InvalidGetDeletedQuery",
							"The GetDeleted query should be of the form: " +
							"GETDELETED FROM TABLE WHERE SystemModstamp > DateTime " +
								"and SystemModstamp < DateTime;");
			}
			
			// If this is a parameter, we will look up the param from the data items.
			if (cond.right.isParameter()) {
				if (dataItems != null) {
					QueryParameter nvp = DataUtils.findItem(dataItems, cond.right.text);
					
					if (nvp != null && nvp.value != null) {
						date = nvp.value.toString();
					}
				}
			}
			
			String vv = "";
			try {
				DateTimeValue dt = DateTimeValue.parse(date);
				// An unparsable date leaves the bound empty, and the getter then runs validation
				// again on each call.
				vv = dt.format("yyyy-MM-dd'T'HH:mm:sszzz");
			} catch (Exception ex) {
				// An unparsable date leaves the value empty.
			}
			
			// < and <= both set the end, and > and >= both set the start, so the difference
			// between strict and inclusive bounds is not kept. The last matching condition wins.
			if (op.equals("<") || op.equals("<=")) {
				deletedEnd = vv;
			}
			
			if (op.equals(">") || op.equals(">=")) {
				deletedStart = vv;
			}
		}
	}
}
