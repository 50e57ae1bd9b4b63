/*
 * Records a name reservation: the reserved name, the logon that holds it, when it was taken and
 * whether the cable has been placed. The name and logon are fixed at construction, while the id,
 * time and placement flag can change afterwards. Two reservations are equal exactly when their ids
 * match.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.Logon;

import java.util.Date;
import java.util.Objects;

public class NamenReservierung {

    private long nreId;
    private final String nreName;
    private final Logon logon;
    private Date plvTime;
    private boolean kabelPlatziert;

    /**
     * Konstruktor.
     *
     * @param nreId Primärschlüssel für Namensreservierung
     * @param nreName Standardname
     * @param logon User
     * @param plvTime Belegungszeit
     * @param kabelPlatziert true: eingebaut
     */
    public NamenReservierung(long nreId, String nreName, Logon logon, Date plvTime, boolean kabelPlatziert) {
        this.nreId = nreId;
        this.nreName = nreName;
        this.logon = logon;
        this.plvTime = plvTime;
        this.kabelPlatziert = kabelPlatziert;
    }

    public long getNreId() {
        return nreId;
    }

    /**
     * This changes the value that equals and hashCode use, so a reservation already held in a
     * hash-based set or map must be removed before its id changes and added again afterwards.
     */
    public void setNreId(long nreId) {
        this.nreId = nreId;
    }
    
    public Date getPlvTime() {
        return plvTime;
    }
    
    public void setPlvTime(Date plvTime) {
        this.plvTime = plvTime;
    }

    public String getNreName() {
        return nreName;
    }
    
    public Logon getLogon() {
        return logon;
    }
    
    public boolean isKabelPlatziert() {
        return kabelPlatziert;
    }
    
    public void setKabelPlatziert(boolean kabelPlatziert) {
        this.kabelPlatziert = kabelPlatziert;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return nreId == ((NamenReservierung) obj).nreId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, which matches equals
        // on nreId.
        int hash = 7;
        hash = 37 * hash + (int) (this.nreId ^ (this.nreId >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // plvTime is left out of the text.
        return getClass().getSimpleName()+
               " [nreId="+nreId+
               ", nreName="+Objects.toString(nreName, "null")+
               ", kabelPlatziert="+Objects.toString(kabelPlatziert)+
               ", logon="+Objects.toString(logon, "null")+
               "]";               
    }
    
}
