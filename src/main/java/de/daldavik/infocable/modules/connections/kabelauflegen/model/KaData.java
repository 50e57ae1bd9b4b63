/*
 * Holds the form state for cable connection on top of PatchData: the chosen wire type, the
 * port-name action, the tapered-connection flag with its node, and the selected wires. The setters
 * for wire type and the tapered flag fire property change events so listeners can react. The other
 * setters assign silently.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.model;

import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Datenklasse für KA
 */
public class KaData  extends PatchData {
    /** Constant for key WireType. */
    public static final String KEY_WIRETYPE         = "KEY_WIRETYPE";
    /** Constant for key ConnTapered. */
    public static final String KEY_CONNTAPERED      = "KEY_CONNTAPERED";
    
    private WireType wireType = null;
    /**
     * Starts as NOCHANGE; its setter fires no event, so listeners are not told when it changes.
     */
    private PortNameAction pnAction = PortNameAction.NOCHANGE;
    private boolean connTapered = false;
    private Tkn tknTapered = null;
    private Map<Wire,Integer> wireMapSelected = null;

    /**
     * Generate a new instance.
     * 
     * @param parent parent component
     */
    public KaData( Component parent ) {
        super( parent );
        // Positions 0 and 1 both start at location BACK.
        setPoiLage(Location.BACK, 0);
        setPoiLage(Location.BACK, 1);
    }

    /**
     * 
     * @return wiretype
     */
    public WireType getWireType() {
        return wireType;
    }

    /**
     * 
     * @param wireType wire type
     */
    public void setWireType( WireType wireType ) {
        Object oldValue = getWireType();
        this.wireType = wireType;
        // Fires on every call, passing the previous and the new wire type.
        firePropertyChange(KEY_WIRETYPE, oldValue, wireType);
    }

    /**
     * 
     * @return PortNameAction
     */
    public PortNameAction getPnAction() {
        return pnAction;
    }

    /**
     * 
     * @param pnAction PortNameAction
     */
    public void setPnAction( PortNameAction pnAction ) {
        this.pnAction = pnAction;
    }

    /**
     * 
     * @return Y/N
     */
    public boolean isConnTapered() {
        return connTapered;
    }

    /**
     * 
     * @param connTapered Y/N
     */
    public void setConnTapered( boolean connTapered ) {
        boolean oldValue = isConnTapered();
        this.connTapered = connTapered;
        // The event fires only when the flag really changes, so setting the same value twice
        // notifies once.
        if( connTapered != oldValue ) {
            firePropertyChange(KEY_CONNTAPERED, oldValue, connTapered);
        }
    }

    /**
     * 
     * @return Tkn
     */
    public Tkn getTknTapered() {
        return tknTapered;
    }

    /**
     * 
     * @param tknTapered Tkn
     */
    public void setTknTapered( Tkn tknTapered ) {
        this.tknTapered = tknTapered;
    }

    public Map<Wire,Integer> getWireMapSelected() {
        // Created lazily on first access and then returned as the same object, so callers edit the
        // selection directly. LinkedHashMap keeps the order in which wires were put in.
        if(Objects.isNull(wireMapSelected))
            wireMapSelected = new LinkedHashMap<>();
        return wireMapSelected;
    }

}
