/*
 * Stand-in for oracle.jdbc.OracleCallableStatement of the Oracle JDBC client (ojdbc). Every
 * CallableStatement that the stand-in driver oracle.jdbc.driver.OracleDriver hands out implements
 * it.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Callable statement with Oracle's REF CURSOR access.
 */
public interface OracleCallableStatement extends CallableStatement {

	/**
	 * The result set of an out parameter registered as {@link OracleTypes#CURSOR}.
	 *
	 * @param parameterIndex index of the out parameter, starting at 1
	 * @return rows of the cursor
	 * @throws SQLException if the parameter holds no cursor
	 */
	ResultSet getCursor(int parameterIndex) throws SQLException;
}
