/*
 * Stand-in for oracle.jdbc.OracleResultSet of the Oracle JDBC client (ojdbc). Every ResultSet that
 * the stand-in driver oracle.jdbc.driver.OracleDriver hands out implements it.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * Result set with Oracle's BLOB locator access.
 */
public interface OracleResultSet extends ResultSet {

	/**
	 * The BLOB locator of the named column of the current row; writing through it changes the
	 * stored value (the row is normally selected "for update").
	 *
	 * @param columnName column label
	 * @return locator, or {@code null} for SQL NULL
	 * @throws SQLException on a database error
	 */
	BLOB getBLOB(String columnName) throws SQLException;
}
