package de.daldavik.infocable.model;

import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.infrastructure.CompFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reflects the table <em>PROJEKT</em> together with the rights of the current process in it.
 * Equality rests on the id alone.
 */
public class Project {

    private final long id;
    private final String name;
    private final String description;
    /**
     * Root compFile of the project; may be null.
     */
    private final CompFile compFile;
    private final String alias;
    /**
     * Id of the planning the project is bound to.
     */
    private final long plvId;
    private final ProjectRight projectRight;
    private final RuleTextRight ruleTextRight;

    /**
     * Null until the plannings have been loaded, so callers can tell "not loaded" from "none".
     */
    private Collection<Planning> plannings = null;
    /**
     * Crafts (Gewerke) the current user may work on in this project; empty until loaded.
     */
    private Collection<Craft> crafts = new ArrayList<>(2);

    public Project(long id, String name, String description, CompFile compFile, String alias, long plvId,
            ProjectRight projectRight, RuleTextRight ruleTextRight) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.compFile = compFile;
        this.alias = alias;
        this.plvId = plvId;
        // A null right becomes NONE, so both rights are never null and callers can compare them
        // without a null check.
        this.projectRight = projectRight == null ? ProjectRight.NONE : projectRight;
        this.ruleTextRight = ruleTextRight == null ? RuleTextRight.NONE : ruleTextRight;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CompFile getCompFile() {
        return compFile;
    }

    public ProjectRight getProjectRight() {
        return projectRight;
    }

    public RuleTextRight getRuleTextRight() {
        return ruleTextRight;
    }

    /**
     * Returns the loaded plannings or null when they have not been loaded yet.
     */
    public Collection<Planning> getPlannings() {
        return plannings;
    }

    /**
     * Stores the list as given; passing null marks the plannings as not loaded again.
     */
    public void setPlannings(List<Planning> plannings) {
        this.plannings = plannings;
    }

    /**
     * Returns the held collection itself, so a caller's changes reach the project.
     */
    public Collection<Craft> getCrafts() {
        return crafts;
    }

    public void setCrafts(List<Craft> crafts) {
        // A null list becomes an empty one, so getCrafts never returns null, unlike getPlannings.
        this.crafts = crafts == null ? new ArrayList<>(2) : crafts;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only the id counts: two instances read for the same id are equal even if their names or
        // rights differ.
        return obj instanceof Project && ((Project) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", name=" + name + "]";
    }
}
