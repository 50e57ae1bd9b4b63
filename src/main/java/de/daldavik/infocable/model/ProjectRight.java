package de.daldavik.infocable.model;

import java.util.Arrays;
import java.util.Objects;

/**
 * Represents a project specific element that associates the rights of a current
 * process with the project that was selected.
 * A process may have no right, the right to read (project right <em>L</em>) or
 * the right to write (project right <em>S</em>).
 */
public enum ProjectRight {
    /**
     * no access or N/A
     */
    NONE(""),
    /**
     * read
     */
    READ("L"),
    /**
     * write
     */
    WRITE("S");

    /**
     * Key of the right as stored in the database.
     */
    private final String sign;

    /**
     * Creates a project right with the given sign.
     */
    private ProjectRight(String sign) {
        this.sign = sign;
    }

    /**
     * Getter for {@link #sign}.
     */
    public String getSign() {
        return sign;
    }

    /**
     * For a passed sign that may be upper or lower case, gets the related enum
     * object. Returns null, if the passed sign is not resolvable to a
     * {@link ProjectRight}.
     */
    public static ProjectRight getProjectRight(String sign) {
        // A null sign yields null. An empty sign matches NONE, since NONE's key is the empty
        // string.
        return Arrays.stream(ProjectRight.values()).filter(value -> Objects.nonNull(sign) && (Objects.compare(value.getSign(), sign, String.CASE_INSENSITIVE_ORDER) == 0)).findFirst()
                .orElse(null);
    }
}
