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
  void startsAndRefusesStatementsWithoutALicence() throws SQLException {
    try (Connection conn = DriverManager.getConnection("jdbc:salesforce:User=a;Password=b")) {
      assertTrue(conn instanceof SalesforceConnection);
      assertEquals("a", conn.getMetaData().getUserName());
      for (SQLException e : new SQLException[] {
          assertThrows(SQLException.class, () -> conn.createStatement()),
          assertThrows(SQLException.class, () -> conn.prepareStatement("SELECT Id FROM Account")),
          assertThrows(SQLException.class, () -> conn.prepareCall("EXEC GetUserInformation")) }) {
        assertTrue(e.getMessage().contains("valid licence"), e.getMessage());
      }
      assertNotNull(JdbcFactory.createStatement((SalesforceConnection) conn));
      assertEquals("Vendor JDBC Driver for Salesforce V4", conn.getMetaData().getDatabaseProductName());
    }
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:mysql://127.0.0.1/x"));
  }
}
