/*
 * Opens a connection through DriverManager with a jdbc:salesforce: URL whose LoginURL comes from
 * the object started first. It then checks that without a licence every statement kind is refused,
 * while JdbcFactory can still create one.
 */
package belvomex.jdbc.salesforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SylaVik.JdbcFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class SalesforceDriverTest {

  @Test
  void startsAndRefusesStatementsWithoutALicence() throws Exception {
    salesforce.SalesforceStandIn standIn = new salesforce.SalesforceStandIn(0).start();
    try (Connection conn = DriverManager.getConnection("jdbc:salesforce:User=alice@example.com;Password=Secret1;SecurityToken=TOKEN1;LoginURL="
        + standIn.getLoginUrl())) {
      assertTrue(conn instanceof SalesforceConnection);
      assertEquals("alice@example.com", conn.getMetaData().getUserName());
      // All three creation paths must fail with a message naming the valid licence; the message is
      // passed along so that a failure shows it.
      for (SQLException e : new SQLException[] {
          assertThrows(SQLException.class, () -> conn.createStatement()),
          assertThrows(SQLException.class, () -> conn.prepareStatement("SELECT Id FROM Account")),
          assertThrows(SQLException.class, () -> conn.prepareCall("EXEC GetUserInformation")) }) {
        assertTrue(e.getMessage().contains("valid licence"), e.getMessage());
      }
      assertNotNull(JdbcFactory.createStatement((SalesforceConnection) conn));
      assertEquals("Vendor JDBC Driver for Salesforce V4", conn.getMetaData().getDatabaseProductName());
    }
    // After stop, a URL of another subprotocol must not be taken by this driver; DriverManager
    // throws SQLException when no driver accepts it.
    standIn.stop();
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:mysql://127.0.0.1/x"));
  }
}
