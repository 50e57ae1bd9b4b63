/*
 * Stand-in for oracle.sql.BLOB of the Oracle JDBC client (ojdbc): a BLOB locator of the Oracle
 * server. Here it wraps the java.sql.Blob of the HSQLDB stand-in server that the stand-in driver
 * oracle.jdbc.driver.OracleDriver hands out; writes go through to the selected row.
 */
package oracle.sql;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * BLOB locator with Oracle's chunked write access.
 */
public class BLOB {

	/**
	 * Bytes per write that suit the server's LOB storage (an Oracle block less its LOB overhead).
	 */
	private static final int CHUNK_SIZE = 8132;

	private final Blob blob;

	/**
	 * Locator over the given blob of a result set row.
	 *
	 * @param blob blob of the row
	 */
	public BLOB(Blob blob) {
		this.blob = blob;
	}

	/**
	 * Number of bytes that one write should carry.
	 *
	 * @return chunk size in bytes
	 */
	public int getChunkSize() {
		// Fixed in this stub; Oracle's BLOB reads it from the server.
		return CHUNK_SIZE;
	}

	/**
	 * Writes {@code len} bytes of {@code bytes}, starting at {@code offset}, into the BLOB at
	 * position {@code pos} (1-based).
	 *
	 * @return number of bytes written
	 * @throws SQLException on a database error
	 */
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		return blob.setBytes(pos, bytes, offset, len);
	}
}
