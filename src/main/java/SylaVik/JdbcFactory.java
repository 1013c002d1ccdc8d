/*
 * Builds the driver's JDBC objects (connections, statements, result sets, descriptions and query
 * results) from one of two families of implementation classes. The choice is made once per class
 * load. The first create call runs isJdbc4Available, which probes the runtime for JDBC 4 and
 * caches reflective constructors in static fields. Each create method then invokes the cached
 * constructor with its arguments or builds the legacy class directly. Reflection or constructor
 * failures are wrapped in a JdbcException that keeps only the original message.
 */
package SylaVik;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

public class JdbcFactory
{
/**
 * This field and connectionConstructor mark that loading has already run. After a successful first
 * call one of the two is non-null, so the probe is skipped. Only the legacy path sets this one,
 * and only createConnection uses it.
 */
private static Constructor<?> legacyConnectionConstructor = null;
private static Constructor<?> connectionConstructor = null;
private static Constructor<?> emptyResultSetConstructor = null;
private static Constructor<?> scrollableEmptyResultSetConstructor = null;
private static Constructor<?> cacheResultSetConstructor = null;
private static Constructor<?> proxyResultSetConstructor = null;
private static Constructor<?> preparedStatementConstructor = null;
private static Constructor<?> callableStatementConstructor = null;
private static Constructor<?> generalDescriptionListConstructor = null;
private static Constructor<?> generalDescriptionArrayConstructor = null;
private static Constructor<?> queryResultFullConstructor = null;
private static Constructor<?> queryResultConstructor = null;
private static Constructor<?> queryResultListConstructor = null;
private static Constructor<?> statementConstructor = null;
/**
 * Cached probe result. It only has meaning once one of the two connection constructors is set,
 * because until then isJdbc4Available recomputes it.
 */
private static boolean jdbc4Available = false;


/**
 * Loads the constructor cache on the first call and reports which family is in use. Every create
 * method calls this before building anything, so class resolution happens only here. Loading
 * failures surface as JdbcException, outside the create methods' own try blocks.
 */
public static boolean isJdbc4Available()
  throws SQLException
{
  // A resolution failure before connectionConstructor is assigned leaves both fields null, so the
  // next call runs the probe and the loading again.
  if((legacyConnectionConstructor != null) || (connectionConstructor != null)) {
    return jdbc4Available;
  }

  try {
    // java.sql.NClob exists only from JDBC 4.0 on, so a successful lookup selects the JDBC 4
    // classes. Any exception, not just ClassNotFoundException, selects the legacy path.
    Class.forName("java.sql.NClob");
    jdbc4Available = true;
  }
  catch(Exception cnfe) {
    jdbc4Available = false;
  }
  if(jdbc4Available) {
    try
    {
      // Each lookup needs a public constructor whose parameter types match exactly. These Class
      // arrays must stay in step with the JDBC 4 classes and with the argument arrays later passed
      // to newInstance.
      emptyResultSetConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "EmptyResultSet").getConstructor(new Class[0]);

      // This is the same class as the plain empty result set. Integer.TYPE picks the overload with
      // a primitive int, which createScrollableEmptyResultSet feeds with a boxed Integer that
      // reflection unboxes.
      scrollableEmptyResultSetConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "EmptyResultSet").getConstructor(new Class[] { Integer.TYPE });

      cacheResultSetConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "CacheResultSet").getConstructor(new Class[] { ResultSetSource.class, ResultSet.class });

      proxyResultSetConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "ProxyResultSet").getConstructor(new Class[] { JdbcResultSetBase.class, Callback.class, Callback.class, InternalConnection.class });

      connectionConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "Connection").getConstructor(new Class[] { InternalConnection.class });

      preparedStatementConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "PreparedStatement").getConstructor(new Class[] { String.class, StatementProperties.class });

      callableStatementConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "CallableStatement").getConstructor(new Class[] { String.class, StatementProperties.class });

      // Two overloads of one class, told apart by the first parameter: a List of rows here, and a
      // String array of names in the next lookup.
      generalDescriptionListConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "GeneralDescription").getConstructor(new Class[] { List.class, ColumnDescriptor[].class, DescriptionOptions.class });

      generalDescriptionArrayConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "GeneralDescription").getConstructor(new Class[] { String[].class, ColumnDescriptor[].class, DescriptionOptions.class });

      // Three QueryResult overloads. Boolean.TYPE picks the five-argument one with a primitive
      // boolean. The next two take four arguments, and three arguments with two Lists.
      queryResultFullConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "QueryResult").getConstructor(new Class[] { List.class, Hashtable.class, Command.class, InternalConnection.class, Boolean.TYPE });

      queryResultConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "QueryResult").getConstructor(new Class[] { List.class, Hashtable.class, Command.class, InternalConnection.class });

      queryResultListConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "QueryResult").getConstructor(new Class[] { List.class, List.class, InternalConnection.class });

      statementConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc4." + 
        "Salesforce".toLowerCase() + "." + "JDBC" + 4 + "" + "Salesforce" + "Statement").getConstructor(new Class[] { StatementProperties.class });
    }
    catch(Exception ex)
    {
      // Any lookup failure ends loading. Only the message is kept, so the original exception type
      // and stack trace are lost.
      throw new JdbcException(ex.getMessage());
    }
  }
  else {
    try {
      // The legacy branch loads only the connection class by reflection, from a package path
      // without the jdbc4 segment. The other legacy objects are created with new in the create
      // methods.
      legacyConnectionConstructor = Class.forName("BelvoMex".toLowerCase() + ".jdbc." + 
        "Salesforce".toLowerCase() + "." + "Salesforce" + "Connection").getConstructor(new Class[] { InternalConnection.class });
    }
    catch(Exception ex)
    {
      throw new JdbcException("Unable to load JDBC type: " + ex.getMessage());
    }
  }
  return jdbc4Available;
}

public static JdbcResultSetBase createEmptyResultSet()
  throws SQLException
{
  // Called outside the try, so a loading failure propagates exactly as isJdbc4Available threw it
  // instead of being rewrapped below.
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // newInstance wraps an exception thrown inside the constructor in InvocationTargetException,
      // whose own message is typically null. The rethrown JdbcException may therefore carry no
      // text.
      return (JdbcResultSetBase)emptyResultSetConstructor.newInstance(new Object[0]);
    }
    return new EmptyResultSet();
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static JdbcResultSetBase createScrollableEmptyResultSet(int recordsAffected)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // recordsAffected is boxed for the reflective call and unboxed into the int parameter found
      // through Integer.TYPE. The legacy path passes it straight to EmptyResultSet(int).
      return (JdbcResultSetBase)scrollableEmptyResultSetConstructor.newInstance(new Object[] { Integer.valueOf(recordsAffected) });
    }
    return new EmptyResultSet(recordsAffected);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static JdbcResultSetBase createCacheResultSet(ResultSetSource source, ResultSet results)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (JdbcResultSetBase)cacheResultSetConstructor.newInstance(new Object[] { source, results });
    }
    return new CacheResultSet(source, results);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static JdbcResultSetBase createProxyResultSet(JdbcResultSetBase source, Callback translatedColumns, Callback originalColumns, InternalConnection connection)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // Both callbacks and the connection are passed unchanged, in the order of the Class array
      // used to resolve proxyResultSetConstructor. A different order fails at call time with
      // IllegalArgumentException, which is wrapped as JdbcException.
      return (JdbcResultSetBase)proxyResultSetConstructor.newInstance(new Object[] { source, translatedColumns, originalColumns, connection });
    }
    return new ProxyResultSet(source, translatedColumns, originalColumns, connection);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static Connection createConnection(InternalConnection connection)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (Connection)connectionConstructor.newInstance(new Object[] { connection });
    }
    // Unlike the other create methods, the legacy connection is also built by reflection, through
    // the constructor resolved in the non-JDBC 4 branch.
    return (Connection)legacyConnectionConstructor.newInstance(new Object[] { connection });
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static PreparedStatement createPreparedStatement(String sql, StatementProperties props)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // The JDBC 4 object is cast to java.sql.PreparedStatement, so that class must implement the
      // interface or a ClassCastException is wrapped and rethrown.
      return (PreparedStatement)preparedStatementConstructor.newInstance(new Object[] { sql, props });
    }
    return new JdbcPreparedStatement(sql, props);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static CallableStatement createCallableStatement(String sql, StatementProperties props)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (CallableStatement)callableStatementConstructor.newInstance(new Object[] { sql, props });
    }
    return new JdbcCallableStatement(sql, props);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static GeneralDescription createGeneralDescription(List<ResultRow> rows, ColumnDescriptor[] columnDescriptors, DescriptionOptions options)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (GeneralDescription)generalDescriptionListConstructor.newInstance(new Object[] { rows, columnDescriptors, options });
    }
    return new GeneralDescription(rows, columnDescriptors, options);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static GeneralDescription createGeneralDescriptionFromNames(String[] names, ColumnDescriptor[] columnDescriptors, DescriptionOptions options)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // The String array selects the constructor resolved with String[].class, not the List
      // overload used by createGeneralDescription.
      return (GeneralDescription)generalDescriptionArrayConstructor.newInstance(new Object[] { names, columnDescriptors, options });
    }
    return new GeneralDescription(names, columnDescriptors, options);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static QueryResult createQueryResult(List<ResultRow> rowPages, Hashtable<String, List<ResultRow>> orderedPages, Command cmd, InternalConnection connection, boolean autoCache)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // autoCache is boxed with Boolean.valueOf to match the primitive boolean parameter found
      // through Boolean.TYPE.
      return (QueryResult)queryResultFullConstructor.newInstance(new Object[] { rowPages, orderedPages, cmd, connection, Boolean.valueOf(autoCache) });
    }
    return new QueryResult(rowPages, orderedPages, cmd, connection, autoCache);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static QueryResult createQueryResultNoFlag(List<ResultRow> rows, Hashtable<String, List<ResultRow>> hierColumns, Command cmd, InternalConnection connection)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (QueryResult)queryResultConstructor.newInstance(new Object[] { rows, hierColumns, cmd, connection });
    }
    return new QueryResult(rows, hierColumns, cmd, connection);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static QueryResult createQueryResultFromLists(List<ResultRow> rowPages, List<ResultRow> entityDefs, InternalConnection connection)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      return (QueryResult)queryResultListConstructor.newInstance(new Object[] { rowPages, entityDefs, connection });
    }
    return new QueryResult(rowPages, entityDefs, connection);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}

public static Statement createStatement(StatementProperties props)
  throws SQLException
{
  boolean isJdbc4 = isJdbc4Available();
  try {
    if(isJdbc4) {
      // Unlike the prepared and callable variants, no SQL text is bound at creation; only the
      // statement properties are passed.
      return (Statement)statementConstructor.newInstance(new Object[] { props });
    }
    return new JdbcStatement(props);
  }
  catch(Exception ex) {
    throw new JdbcException(ex.getMessage());
  }
}
}
