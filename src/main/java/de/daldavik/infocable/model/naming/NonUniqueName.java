/*
 * Carries a name together with the logon, date and reservation it relates to, as an immutable
 * serializable value identified by its name. The logon and reservation are transient. A
 * deserialized copy therefore keeps only the name and date, and its getLogon and
 * getNamenReservierung return null.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.Logon;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class NonUniqueName
                    implements Serializable {

    private static final long serialVersionUID = -5399011200641752690L;

    private final String name;
    private final transient Logon logon;
    private final Date date;
    private final transient NamenReservierung namenReservierung;

    public NonUniqueName(String name, Logon logon, Date date, NamenReservierung namenReservierung) {
        this.name = name;
        this.logon = logon;
        this.date = date;
        this.namenReservierung = namenReservierung;
    }

    public String getName() {
        return name;
    }
    
    public Logon getLogon() {
        return logon;
    }

    public Date getDate() {
        return date;
    }
    
    public NamenReservierung getNamenReservierung() {
        return namenReservierung;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks identity first and then name equality. Two entries with the same name but a
        // different logon or date are therefore equal, and so are two entries with null names;
        // hashCode uses only the name so that it matches.
        return super.equals(obj) || (obj instanceof NonUniqueName && Objects.equals(name, ((NonUniqueName) obj).name));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+
               " [name=" + Objects.toString(name, "null") +
               ", logon="+Objects.toString(logon, "null") +
               ", date=" + Objects.toString(date, "null") +
               ", namenReservierung="+Objects.toString(namenReservierung, "null") +
               "]";
    }
}
