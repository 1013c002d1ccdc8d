/*
 * Static helpers for the query layer, with no shared state: parsing booleans, integers and
 * property strings, quoting values, searching condition trees, parameter lists and alias tables,
 * naming formula expressions, and mapping type names to classes and back. Only getDefaultDirectory
 * and the dump methods reach outside their arguments.
 */
package SylaVik;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DataUtils {
	
	/**
	 * Tells if a given string is boolean "true".
	 */
	public static boolean parseBoolean(String val){
		// Null and empty give false. The value is trimmed and lowercased first, so " Yes " gives
		// true. Anything outside the eight listed words, such as "2", also gives false.
		if (val != null && val.length() > 0){
			String vall = val.trim().toLowerCase();
			if (vall.equals("1") || vall.equals("y") || vall.equals("yes") || vall.equals("true")){
				return true;
			}
			else if (vall.equals("0") || vall.equals("n") || vall.equals("no") || vall.equals("false")){
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Extracts property name/value pairs from a string. When a name occurs more than once,
	 * the first value is kept; a missing value becomes an empty string.
	 */
	public static Hashtable parseProperties(String s) throws Exception {
		
		// Hashtable cannot store null values, so a pair without a value is stored as an empty
		// string instead.
		Hashtable tbl = new Hashtable();
		PropertyTokenizer tok = new PropertyTokenizer(s);
		NameValuePair2 pair = null;
		while ( (pair = tok.next()) != null){
			if (!tbl.containsKey(pair.name)){
				tbl.put(pair.name, pair.value == null ? "" : pair.value);
			}
		}
		
		return tbl;
	}
	
	/**
	 * Quotes the value if necessary, i.e. when it contains '=' or ';'.
	 * Quotes inside the value are doubled.
	 */
	public static String quoteValue(String s){
		// Null and empty are returned as is. Example: a;b becomes "a;b" and x="y" becomes
		// "x=""y""". A value with quotes but no '=' or ';' is left unchanged.
		if (s != null && s.length() > 0){
			if ((s.indexOf('=') > -1) || (s.indexOf(';') > -1)){
				StringBuilder sb = new StringBuilder();
				sb.append('"').append(s.replaceAll("\"", "\"\"")).append('"');
				s = sb.toString();
			}
		}
		return s;
	}

	/**
	 * Returns the token of the first leaf with the given name, searching breadth first.
	 */
	static SqlToken findNode(Condition node, String name) {
		if (node == null)
			return null;
		
		// The Vector acts as a FIFO queue: removing index 0 and appending both children visits the
		// tree level by level, so a matching leaf nearer the root wins over a deeper one.
		Vector subnodes = new Vector();
		subnodes.add(node);
		/* iterate */
		while (subnodes.size() > 0){
			Condition subnode = (Condition)subnodes.remove(0);
			if (subnode instanceof SimpleCondition){
				SimpleCondition leaf = (SimpleCondition)subnode;
				if (StringUtil.namesEqual(leaf.left.text, name)){
					return leaf.right;
				}
			}
			else {
				// Any node that is not a SimpleCondition is cast to CompoundCondition, so the tree
				// may hold only these two kinds.
				CompoundCondition binnode = (CompoundCondition)subnode;
				subnodes.add(binnode.left);
				subnodes.add(binnode.right);
			}
		}
		
		return null;
	}
	
	static QueryParameter findItem(List<QueryParameter> columns, String colname) {
		for (int i=0; i<columns.size(); i++){
			QueryParameter asp = columns.get(i);
			// The first character of colname is dropped before comparing, so colname "@id" matches
			// a parameter named id; colname must therefore be non-empty. The first match in list
			// order wins.
			if (StringUtil.namesEqual(colname.substring(1), asp.name)){
				return asp;
			}
		}
		return null;
	}
	
	/**
	 * Searches a list for a matching string.
	 * @param str String to search for
	 * @param v List to search in
	 * @return True if the string is found in the list
	 */
	public static boolean containsValue(String str, List<String> v) {
		if (str == null || v == null)
			return false;
		for (String s : v) {
			if (StringUtil.namesEqual(s, str))
				return true;
		}
		return false;
	}

	/**
	 * Simple algorithm to generate a checksum for the expression, to be used in case of longer expressions
	 */
	public static String checksum(String expr){
		long cs = 0;
		for (int i = 0; i<expr.length(); i++){
			char c = expr.charAt(i);
			// The running value is reduced modulo the constant after each character, so it stays
			// below that constant and cs * 31 + c cannot overflow a long. Example: "ab" gives 97 *
			// 31 + 98 = 3105, and an empty string gives "0".
			cs = (cs * 31 + c) % 4294967291L;
		}
		return cs+"";
	}

	public static String buildExpressionName(FormulaField expr){
		StringBuffer buff = new StringBuffer();
		appendExpression(expr, buff);
		String alias = buff.toString();
		// Aliases over 15 characters become rsbexpr plus the checksum of the full alias. Long
		// expressions get short names, and equal expressions still get equal names.
		if (alias.length() > 15){
			alias = "rsbexpr"+checksum(alias);
		}
		return alias;
	}

	private static void appendExpression(FormulaField expr, StringBuffer buff) {
		// The underscore is skipped only while the buffer is empty, which is the case only for the
		// outermost name. Example: F(a, G(b)) gives F_a_G_b, with a and b escaped, and COUNT(*)
		// gives COUNT because * arguments are skipped.
		if (buff.length() > 0)
			buff.append("_");
		buff.append(expr.name);
		for(SelectColumn col : expr.getArguments()){
			if (col instanceof FormulaField){
				appendExpression((FormulaField)col, buff);
			}
			else if (!"*".equals(col.name)){
				buff.append("_"+escapeName(col.name));
			}
		}
	}

	private static String escapeName(String name) {
		return RsbUtil.toIdentifier(name);
	}

	public static boolean isNumber(Object o){
		return(o instanceof Number);
	}
	
	public static String lookupKey(SqlStatement aParsedQuery, String aAlias) {
		Enumeration keys = aParsedQuery.aliases.keys();
		while (keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			String colValue = aParsedQuery.aliases.get(key);
			// Returns the first key whose value matches ignoring case. Hashtable enumeration order
			// is unspecified, so when several keys share the value, any of them may be returned.
			// Without a match, aAlias itself is returned.
			if (colValue.equalsIgnoreCase(aAlias))
				return  key;
		}
		return aAlias;
	}
	
	public static int parseInteger(String value) throws RsbException 
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch(Exception ex)
		{
			// Every failure, including null, text like "12a" or values beyond int range, becomes
			// an RsbException with code rsb:parseint.
			throw new RsbException("rsb:parseint", "Not a valid integer [" + value + "].");
		}
	}	
	
	public static String getDefaultDirectory()
	{
		String OS = System.getProperty("os.name");
		// The OS name is uppercased before the WIN test. A missing os.name takes the user.home
		// branch.
		if (OS != null && OS.toUpperCase().contains("WIN"))
		{
			return RsbUtil.combinePath(System.getenv("AppData"), "Acmesoft\\Salesforce Data Provider");
		}
		else
		{
			return RsbUtil.combinePath(System.getProperty("user.home") + "/Library/Application Support", "Acmesoft\\Salesforce Data Provider");			
		}
	}	
	
	static Object convertValue(String value, String valueType, String id)
	{
		return convertToType(value, typeForName(valueType), id);
	}
	
	static Object convertToType(String value, Type type, String id)
	{
		// The value comes back unchanged; type and id do not affect it.
		return value;
	}
	
	
	/**
	 * byte and short report int, and the three java.sql date and time classes report datetime.
	 * Everything else, BigDecimal and boxed types included, reports string, so
	 * typeForName("decimal") maps back to string.
	 */
	public static String typeName(Class type)
	{
		if (type == null)
			return null;
		if (type.equals(int.class))
			return "int";
		if (type.equals(byte.class))
			return "int";
		if (type.equals(long.class))
			return "long";
		if (type.equals(float.class))
			return "float";
		if (type.equals(double.class))
			return "double";
		if (type.equals(Date.class))
			return "datetime";
		if (type.equals(Time.class))
			return "datetime";
		if (type.equals(Timestamp.class))
			return "datetime";
		if (type.equals(short.class))
			return "int";
		if (type.equals(boolean.class))
			return "boolean";
		
		return "string";
		
	}
	
	public static Class typeForName(String valueType)
	{
		// Matching is case-insensitive, with or without the xs: prefix. Both date and datetime
		// give java.sql.Date, and unknown names give String. A null valueType throws.
		String type = valueType.toLowerCase();
		if (type.equals("int") || type.equals("xs:int") || type.equals("integer") || type.equals("xs:integer") || type.equals("int32"))
			return int.class;
		if (type.equals("decimal") || type.equals("xs:decimal"))
			return BigDecimal.class;
		if (type.equals("time") || type.equals("xs:time"))
			return Time.class;
		if (type.equals("long") || type.equals("xs:long"))
			return long.class;
		if (type.equals("boolean") || type.equals("xs:boolean") || type.equals("bool") || type.equals("xs:bool"))
			return boolean.class;
		if (type.equals("datetime") || type.equals("xs:datetime") || type.equals("date") || type.equals("xs:date"))
			return Date.class;
		if (type.equals("double") || type.equals("xs:double"))
			return double.class;
		if (type.equals("object"))
			return Object.class;
		return String.class;
	}

	public static void dumpStackTrace()
	{
		StackTraceElement[] elems = Thread.currentThread().getStackTrace();
		String toWrite = "";
		for(int i=0; i < elems.length; i++)
		{
			toWrite += elems[i].getClassName() + " " + elems[i].getMethodName() + "\n";
		}
		try
		{
			// Write failures are caught and ignored here and in dumpToFile, so neither dump method
			// throws.
			RsbUtil.writeToFile(toWrite, "C:\\jdbcdump.txt");
		}
		catch(RsbException ex)
		{
			
		}
	}
	
	public static void dumpToFile(String message)
	{
		try
		{
			RsbUtil.writeToFile(message, "C:\\jdbcdump.txt");
		}
		catch(RsbException ex)
		{
			
		}
	}	

	public static int toInt(String value) throws RsbException {
		return parseInteger(value);
	}

	static Object convert(String value, Class type, String id) {
		return convertToType(value, type, id);
	}
}
