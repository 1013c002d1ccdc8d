package SylaVik;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The statements of one updg:sync block. */
public class SyncBlock {
	/** One statement: SQL with @pN parameters and their values (keyed without '@'). */
	public static class Statement {
		public final String sql;
		public final Hashtable<String, Object> parameters = new Hashtable<>();

		Statement(String sql) {
			this.sql = sql;
		}

		public String getSql() {
			return sql;
		}
	}

	final List<Statement> commands = new ArrayList<>();

	public int getCommandCount() {
		return commands.size();
	}

	public Statement getCommand(int index) {
		return commands.get(index);
	}
}
