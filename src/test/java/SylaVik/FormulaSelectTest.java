/*
 * Runs SELECT statements whose columns call scalar functions on the connection inherited from
 * StandInTest. Each expected row is written as one string with its columns joined by '|'. The
 * cases cover plain calls, nested calls fed by bound parameters, join aliases as arguments,
 * grouped rows, NULL arguments, argument-count errors and SCOPE_IDENTITY() after an INSERT.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Formula columns of a SELECT evaluated by the driver on each row of the stand-in's records: nested, bound and joined arguments, NULLs, errors; SCOPE_IDENTITY(). */
class FormulaSelectTest extends StandInTest {
	@Test
	void issueStatement() throws Exception {
		assertEquals(List.of("ACME CORPORATION|Acm|16|5000000|January|2024-01-31", "GLOBEX ENERGY|Glo|13|12000000|February|2024-02-29",
				"INITECH|Ini|7|800000|March|2024-03-31", "ACME SUBSIDIARY GMBH|Acm|20|950000|May|2025-05-31"),
				query("SELECT UPPER(Name), LEFT(Name, 3), LEN(Name), ROUND2(AnnualRevenue, 0), DATENAME(month, CreatedDate), EOMONTH(CreatedDate) FROM Account"));
	}

	@Test
	void nestedAndBoundArguments() throws Exception {
		// The first ? sits inside REPLACE in the select list and the second in WHERE. JDBC numbers
		// parameters by position across the whole text, so index 1 is the replacement and index 2
		// is the filter.
		PreparedStatement ps = JdbcFactory.createPreparedStatement("SELECT CONCAT(FirstName, ' ', UPPER(LastName)), REPLACE(Email, '@', ?)"
				+ " FROM Contact WHERE LastName = ?", (StatementProperties) conn);
		ps.setString(1, " at ");
		ps.setString(2, "Doe");
		assertEquals(List.of("Jane DOE|jane.doe at acme.example"), rows(ps.executeQuery()));
	}

	@Test
	void joinedColumnsAsArguments() throws Exception {
		assertEquals(List.of("ACME CORPORATION|smith", "ACME CORPORATION|doe", "GLOBEX ENERGY|scorpio", "INITECH|gibbons"),
				query("SELECT UPPER(a.Name), LOWER(c.LastName) FROM Account a INNER JOIN Contact c ON a.Id = c.AccountId"));
	}

	@Test
	void theTempDatabasesValuesStand() throws Exception {
		// HAVING keeps only the Industry shared by more than one Account, and UPPER then applies
		// to that group's value.
		assertEquals(List.of("MANUFACTURING|2"), query("SELECT UPPER(Industry), COUNT(Id) FROM Account GROUP BY Industry HAVING COUNT(Id) > 1"));
	}

	@Test
	void longExpressionsOfTheSameCharactersStayApart() throws Exception {
		// The two CONCAT calls use the same columns in swapped order. Two different results show
		// that each expression keeps its own value.
		assertEquals(List.of("EnergyProspect|ProspectEnergy"), query("SELECT CONCAT(Industry, Type), CONCAT(Type, Industry) FROM Account GROUP BY Industry, Type HAVING MIN(Name) = 'Globex Energy'"));
	}

	@Test
	void nullArgumentsFollowEachFunctionsRule() throws Exception {
		// LEN and LEFT give NULL, read back as 'null', when passed NULL. ISNULL falls back to
		// Name, and CONCAT treats NULL as empty.
		assertEquals(List.of("null|Initech|Initech|null"), query("SELECT LEN(NULL), ISNULL(NULL, Name), CONCAT(Name, NULL), LEFT(NULL, 2) FROM Account WHERE Name = 'Initech'"));
	}

	@Test
	void wrongArgumentCountFailsWithTheFunctionsError() {
		// Each function reports its own argument-count message: LEFT needs two arguments and UPPER
		// takes one.
		assertEquals("Two parameters are required.", assertThrows(JdbcException.class, () -> query("SELECT LEFT(Name) FROM Account")).getMessage());
		assertEquals("The function takes 1 parameter(s).", assertThrows(JdbcException.class, () -> query("SELECT UPPER(Name, 1) FROM Account")).getMessage());
	}

	@Test
	void scopeIdentityIsTheLastInsertedId() throws Exception {
		// The INSERT runs first so that SCOPE_IDENTITY() has a new Id to report. That Id must
		// match the Id later looked up for the inserted row.
		JdbcFactory.createStatement((StatementProperties) conn).executeUpdate("INSERT INTO Lead (LastName, Company) VALUES ('Zed', 'Zed Ltd')");
		assertEquals(query("SELECT Id FROM Lead WHERE LastName = 'Zed'"), query("SELECT SCOPE_IDENTITY()"));
	}
}
