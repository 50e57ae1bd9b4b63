/*
 * Maps the stored symbols "s" and "c" to access point and client.
 */
package de.daldavik.infocable.model.records;

import java.util.Arrays;
import java.util.Objects;

public enum WpoTyp {

    ACCESSPOINT("s"),
    CLIENT("c");

    private final String wpo_type;

    private WpoTyp(final String wpo_type) {
        this.wpo_type = wpo_type;
    }

    @Override
    public String toString() {
        return wpo_type;
    }

    public static WpoTyp getWpoTyp(final String wpo_type) {
        // Matches case-sensitively; an unknown or null symbol gives null.
        return Arrays.stream(values()).filter((value) -> {
            return Objects.equals(value.wpo_type, wpo_type);
        }).findFirst().orElse(null);
    }
}
