/*
 * Registers itself with DriverManager when the class loads, so getConnection finds it for any URL
 * starting with jdbc:salesforce: in any letter case. connect merges the URL and the Properties
 * through parse into one Properties set with lower-case names, builds an InternalConnection from
 * it, connects it, and wraps it through JdbcFactory.createConnection. The remaining Driver methods
 * return fixed values.
 */
package belvomex.jdbc.salesforce;

import SylaVik.InternalConnection;
import SylaVik.JdbcException;
import SylaVik.JdbcFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver: jdbc:salesforce:Name=Value;Name=Value;... (URL pairs win over the Properties). */
public class SalesforceDriver implements Driver {

  public static final String URL_PREFIX = "jdbc:salesforce:";

  static {
    try {
      // Registration runs in the static initializer, so loading the class is enough; a failure
      // there becomes ExceptionInInitializerError and the class cannot be used afterwards.
      DriverManager.registerDriver(new SalesforceDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url) throws SQLException {
    // regionMatches with ignoreCase true compares only the prefix, so JDBC:SALESFORCE:x is
    // accepted, and a null URL gives false instead of throwing.
    return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null rather than throwing tells DriverManager to try the next registered driver,
      // as the Driver contract expects for URLs a driver does not accept.
      return null;
    }
    InternalConnection connection = new InternalConnection(parse(url, info));
    try {
      connection.connect();
    } catch (SQLException e) {
      // SQLExceptions pass through unchanged; any other failure while connecting is wrapped in
      // JdbcException with the cause kept.
      throw e;
    } catch (Exception e) {
      throw new JdbcException(e.getMessage(), e);
    }
    return JdbcFactory.createConnection(connection);
  }

  /** The Properties, then the URL's Name=Value pairs over them; names in lower case. */
  static Properties parse(String url, Properties info) {
    Properties properties = new Properties();
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        properties.setProperty(name.toLowerCase(), info.getProperty(name));
      }
    }
    // Each ;-separated piece is split at its first '=', so a value may itself contain '='; pieces
    // with no '=' or with '=' first are skipped. Because these are set after the info entries and
    // both sides are lower-cased, "User = a;Tx=1" yields user=a and tx=1, replacing any USER or
    // user given in info.
    for (String pair : url.substring(URL_PREFIX.length()).split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        properties.setProperty(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
      }
    }
    return properties;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 4;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }

}
