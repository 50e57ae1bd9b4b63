package de.daldavik.infocable.model.document;

/**
 * Base directory of attached documents (table EX_BASEPATH); the paths of attachments are stored
 * relative to it. Identity and hash rest on the id alone.
 */
public class ExternalBasePath {

    private final long id;
    private final String path;
    private final String name;

    public ExternalBasePath(long id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by id alone; path and name are not compared.
        return obj instanceof ExternalBasePath && ((ExternalBasePath) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        // Falls back to the path when no name is set; the text is null only when both are null.
        return name != null ? name : path;
    }
}
