/*
 * Stand-in for oracle.jdbc.OracleTypes of the Oracle JDBC client (ojdbc), which only talks to a
 * real Oracle server. Holds the one type code the program uses.
 */
package oracle.jdbc;

/**
 * Oracle's own JDBC type codes beside {@link java.sql.Types}.
 */
public class OracleTypes {

	/**
	 * A REF CURSOR out parameter, read with {@link OracleCallableStatement#getCursor(int)}.
	 */
	public static final int CURSOR = -10;

	private OracleTypes() {
	}
}
