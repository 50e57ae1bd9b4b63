/*
 * Carries the inputs for one cable-routing run: database, laying mode, hierarchy and start/end
 * flags, cable cross-section, allowed uses, node lists, an optional cable length and allowance
 * options. Every field except cpfId is final and set once in the constructor; cpfId alone can be
 * replaced later through setCpfId.
 */
package de.daldavik.infocable.modules.route.cable.model;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.records.KabelVerlegen;

import java.util.List;

public class RouteData {

    private final IfcaDatabase database;

    private final KabelVerlegen layingMode;

    /**
     * Boxed Double rather than double, so a caller can pass null when no cable length is given;
     * callers of getCableLength must allow for null before unboxing.
     */
    private final Double cableLength;

    private final AllowanceOptions allowanceOptions;

    private final boolean autoHierarchie;
    private final boolean toggleStartEnd;
    private final boolean forceInit;
    private final double cableCrossSection;
    private final Use[] use;
    private final List<List<Tkn>> nodes;
    private long cpfId = 0L;
    
    public RouteData(IfcaDatabase database, KabelVerlegen layingMode, boolean autoHierarchie, boolean toggleStartEnd, boolean forceInit,
            double cableCrossSection, Use[] use, List<List<Tkn>> nodes, long cpfId, Double cableLength, AllowanceOptions allowanceOptions) {

        this.database = database;
        this.layingMode = layingMode;
        this.cableLength = cableLength;
        this.allowanceOptions = allowanceOptions;
        this.autoHierarchie = autoHierarchie;
        this.toggleStartEnd = toggleStartEnd;
        this.forceInit = forceInit;
        this.cableCrossSection = cableCrossSection;
        // The array and the nested list are stored as given, not copied, and the getters return
        // the same references. Changes made through getUse or getNodes, or by the caller
        // afterwards, are therefore seen by this object.
        this.use = use;
        this.nodes = nodes;
        this.cpfId = cpfId;
    }


    public IfcaDatabase getDatabase() {
        return database;
    }

    public KabelVerlegen getLayingMode() {
        return layingMode;
    }

    public Double getCableLength() {
        return cableLength;
    }

    public AllowanceOptions getAllowanceOptions() {
        return allowanceOptions;
    }

    public boolean isAutoHierarchie() {
        return autoHierarchie;
    }

    public boolean isToggleStartEnd() {
        return toggleStartEnd;
    }

    public boolean isForceInit() {
        return forceInit;
    }

    public double getCableCrossSection() {
        return cableCrossSection;
    }

    public Use[] getUse() {
        return use;
    }

    public List<List<Tkn>> getNodes() {
        return nodes;
    }


    public long getCpfId() {
        return cpfId;
    }


    public void setCpfId(long cpfId) {
        this.cpfId = cpfId;
    }


}
