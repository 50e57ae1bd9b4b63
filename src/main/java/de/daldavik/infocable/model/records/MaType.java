/*
 * Material types whose stored string equals the constant name.
 */
package de.daldavik.infocable.model.records;

import java.util.Objects;
import java.util.function.Predicate;

public enum MaType implements Predicate<MaType> {
    ELEKTROKAB("ELEKTROKAB"),
    FERNMELDE("FERNMELDE"),
    KOAX("KOAX"),
    LWL("LWL"),
    TPAIR("TPAIR");

    private final String type;

    MaType( String type ) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Acts as an equality predicate: LWL.test(LWL) is true, while LWL.test(KOAX) and
     * LWL.test(null) are false.
     */
    @Override
    public boolean test(MaType t) {
        return Objects.equals(this,t);
    }

    /**
     * Prints for example "MaType [LWL]".
     */
    @Override
    public String toString() {
        return getClass().getSimpleName()+" ["+type+"]";
    }
}
