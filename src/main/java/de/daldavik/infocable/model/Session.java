package de.daldavik.infocable.model;

/**
 * Oracle session of a process logged on to the database (V$SESSION.AUDSID); a {@link Logon}
 * belongs to exactly one session.
 */
public class Session {

    /**
     * Session id as delivered by the database.
     */
    private final long id;

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal by id alone; null fails instanceof, so no separate null check is needed.
        return obj instanceof Session && ((Session) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Session [id=" + id + "]";
    }
}
