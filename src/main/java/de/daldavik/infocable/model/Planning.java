package de.daldavik.infocable.model;

import java.util.Calendar;

/**
 * Reflects the table <em>TPLANNING</em>.
 */
public class Planning
{
    /**
     * Represents the Entity-Relation connection to a {@link Project}.
     */
    private Project project;

    /**
     * plvId - the unique id, that is represented by the primary key in the
     * according database table
     */
    private long plvId = 0L;

    /**
     * name of the planning table entry
     */
    private String plvName;

    /**
     * plvBeschr - description of the planning table entry
     */
    private String plvBeschr;

    /**
     * startOfConstruction - planning can have a start date
     */
    private Calendar plvStartDatum;

    /**
     * endOfExploitation - planning can have an end date
     */
    private Calendar plvEndDatum;

    /**
     * planning type (BEZ - reference planning, PLV - concrete planning)
     */
    private PlvTyp plvTyp = PlvTyp.BEZ;

    /**
     * associated reference planning (if {@link #plvTyp} is {@link PlvTyp#PLV}
     * then this id represents the according reference planning)
     */
    private long plvIdVg = 0L;

    /**
     * Creates a planning with the given id, name and description.
     */
    public Planning(long id, String name, String description) {
        // The setters are final, so calling them from the constructor cannot reach subclass code.
        setPlvId(id);
        setPlvName(name);
        setPlvBeschr(description);
    }

    public final Project getProject() {
        return project;
    }

    public final void setProject(Project project) {
        this.project = project;
    }

    public final long getPlvId() {
        return plvId;
    }

    public final void setPlvId(long plvId) {
        this.plvId = plvId;
    }

    public final String getPlvName() {
        return plvName;
    }

    public final void setPlvName(String name) {
        this.plvName = name;
    }

    public final String getPlvBeschr() {
        return plvBeschr;
    }

    public final void setPlvBeschr(String description) {
        this.plvBeschr = description;
    }

    public final Calendar getPlvStartDatum() {
        return plvStartDatum;
    }

    public final void setPlvStartDatum(Calendar plvStartDatum) {
        this.plvStartDatum = plvStartDatum;
    }

    public final Calendar getPlvEndDatum() {
        return plvEndDatum;
    }

    public final void setPlvEndDatum(Calendar plvEndDatum) {
        this.plvEndDatum = plvEndDatum;
    }

    public final PlvTyp getPlvTyp() {
        return plvTyp;
    }

    public final void setPlvTyp(PlvTyp plvTyp) {
        this.plvTyp = plvTyp;
    }

    public final long getPlvIdVg() {
        return plvIdVg;
    }

    public final void setPlvIdVg(long plvIdVg) {
        this.plvIdVg = plvIdVg;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int. The hash uses only plvId while equals also compares
        // plvTyp, which keeps equal objects hashing alike.
        result = prime * result + (int) (plvId ^ (plvId >>> 32));
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean rc = true;

        if (this != obj) {
            rc = obj instanceof Planning;
            if (rc) {
                // Two plannings with the same id but different types are not equal; name, project
                // and dates are ignored.
                rc = ((this.plvId == ((Planning) obj).plvId) && (this.plvTyp == ((Planning) obj).plvTyp));
            }
        }

        return rc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The idVg part is shown only for positive values, so the default 0 is left out.
        return "Planning [id=" + plvId + ", " + (plvTyp != null ? "type=" + plvTyp + ", " : "")
                + (plvName != null ? "name=" + plvName + ", " : "")
                + (project != null ? "project=" + project.getName() + ", " : "")
                + (plvBeschr != null ? "description=" + plvBeschr + ", " : "")
                + (plvStartDatum != null ? "startDate=" + plvStartDatum.getTime() + ", " : "")
                + (plvEndDatum != null ? "endDate=" + plvEndDatum.getTime() + ", " : "")
                + (plvIdVg > 0L ? "idVg=" + plvIdVg : "") + "]";
    }
}
