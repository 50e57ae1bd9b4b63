/*
 * A distinct SQLException subtype that callers can catch separately; its constructors only pass
 * reason and cause on to SQLException.
 */
package de.daldavik.infocable.database;

import java.sql.SQLException;

public class IllegalDatabaseContentException extends SQLException {
    private static final long serialVersionUID = -2353414572894566261L;
    public IllegalDatabaseContentException() {
        super();
    }
    public IllegalDatabaseContentException(String reason) {
        super(reason);
    }
    public IllegalDatabaseContentException(Throwable cause) {
        super(cause);
    }
    public IllegalDatabaseContentException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
