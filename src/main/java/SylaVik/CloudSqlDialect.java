package SylaVik;

/** Google Cloud SQL, which speaks MySQL. */
public class CloudSqlDialect extends MySqlDialect {
	public String getDriverClassName() {
		return "com.google.cloud.sql.Driver";
	}

	protected Dialect createCopy() {
		return new CloudSqlDialect();
	}
}
