/*
 * Represents one instance of a cable core, tying a catalog Core to its occupancy record and its
 * parent Instance, and also acts as a StatusObject. Every status method forwards unchanged to a
 * StatusObjectSupport created along with the object, so no status logic lives in this class.
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.records.CoreOccupy;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.stream.Stream;

/**
 * Instanz einer Kabelader mit ihrer Belegung und der übergeordneten Instanz.
 */

public class CoreInstance extends AbstractNetObject implements StatusObject {

    private Core               core;
    private CoreOccupy         occupied;
    private Instance           parent;
    /**
     * Final and created at construction, so each core gets its own support object, and it cannot
     * be replaced later.
     */
    private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport( );

    /**
     * id and name go to the AbstractNetObject base; the other three references are stored as
     * given, null included.
     */
    public CoreInstance( long id, String name, Core core, CoreOccupy occupied, Instance parent ) {
        super( id, name );
        this.core = core;
        this.occupied = occupied;
        this.parent = parent;
    }

    public Core getCore() {
        return core;
    }

    public void setCore( Core core ) {
        this.core = core;
    }

    public CoreOccupy getOccupied() {
        return occupied;
    }

    public void setOccupied( CoreOccupy occupied ) {
        this.occupied = occupied;
    }

    public Instance getParent() {
        return parent;
    }

    public void setParent( Instance parent ) {
        this.parent = parent;
    }

    @Override
    public void addStatus( Status... status ) {
        statusObjectSupport.addStatus( status );
    }

    @Override
    public void removeStatus( Status... status ) {
        statusObjectSupport.removeStatus( status );
    }

    @Override
    public Stream<Status> getStatus() {
        return statusObjectSupport.getStatus( );
    }

    @Override
    public boolean isPresent() {
        return statusObjectSupport.isPresent( );
    }

    @Override
    public boolean isset( BaseStatus basisStatus ) {
        return statusObjectSupport.isset( basisStatus );
    }

    @Override
    public long getUnion() {
        return statusObjectSupport.getUnion( );
    }
}
