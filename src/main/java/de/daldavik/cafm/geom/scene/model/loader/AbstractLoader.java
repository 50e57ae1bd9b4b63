package de.daldavik.cafm.geom.scene.model.loader;

import java.util.Objects;

/**
 * One task of a user model load, e.g. loading the nodes of one category.
 */
public abstract class AbstractLoader {

    /**
     * Never null; the constructor rejects null, so getIdentifier and the log text of a failing
     * task always have a value.
     */
    private final String identifier;

    protected AbstractLoader(String identifier) {
        this.identifier = Objects.requireNonNull(identifier);
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return the name shown while the task runs; by default the identifier
     */
    public String getDisplayname() {
        return identifier;
    }

    /**
     * Runs the task; an interrupted task ends with an exception.
     */
    public abstract void perform() throws Throwable;

    /**
     * Shows the display name, so overriding getDisplayname also changes this text.
     */
    @Override
    public String toString() {
        return getDisplayname();
    }
}
