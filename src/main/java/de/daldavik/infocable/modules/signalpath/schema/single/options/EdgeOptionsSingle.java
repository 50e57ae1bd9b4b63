package de.daldavik.infocable.modules.signalpath.schema.single.options;

import de.daldavik.core.app.AppData;
import de.daldavik.infocable.modules.signalpath.schema.options.EdgeOptions;

/**
 * Edge options of the single schema, adding whether label orientation and position stay variable
 * when nodes are moved.
 */
public class EdgeOptionsSingle extends EdgeOptions {
    
    /**
     * gibt an, ob die variable Position der Kantenlabels beibehalten werden soll
     */
    public static final String LAYOUTOPTION_EDGEL_POS_VAR = "edgeLabelPosVar";
    
    /**
     * gibt an, ob die variable Ausrichtung der Kantenlabels beibehalten werden soll
     */
    public static final String LAYOUTOPTION_EDGEL_VAR = "edgeLabelVariable";
    
    /**
     * Position des Labels auf der Kante
     */
    public static enum EdgeLabelPosition {
        /**
         * Label wird am Start der Kante positioniert
         */
        START,
        
        /**
         * Label wird am Ende der Kante positioniert
         */
        END
    }
    
    /**
     * Orientierung des Labels zur Position und Richtung der Kante gesehen
     */
    public static enum EdgeLabelOrientation {
        /**
         * Label steht unterhalb der Kante und ist rechtsbündig
         */
        BELOW_RIGHT,
        
        /**
         * Label steht oberhalb der Kante und ist linksbündig
         */
        ABOVE_LEFT
    }
    
    /**
     * Variabilität der Ausrichtung unter Knotenverschiebung
     */
    private boolean edgeLVar;
    
    /**
     * Variabilität der Position unter Knotenverschiebung
     */
    private boolean edgeLPosVar;
    
    public EdgeOptionsSingle() {
        super();
    }
    
    public EdgeOptionsSingle(float edgeLength, int egdeLAlign, int edgeLPos) {
        super(edgeLength, egdeLAlign, edgeLPos);
    }
    
    /**
     * Copies the inherited length, alignment and position plus both variability flags; the copy
     * starts with no listeners of its own.
     */
    public EdgeOptionsSingle getCopy() {
        EdgeOptionsSingle copy =  new EdgeOptionsSingle(this.edgeLength, this.egdeLAlign, this.edgeLPos);
        copy.edgeLVar = this.edgeLVar;
        copy.edgeLPosVar = this.edgeLPosVar;
        return copy;
    }
    
    @Override
    public EdgeLabelOrientation getEdgeLabelOrientation() {
        // Only alignment 1 maps to BELOW_RIGHT; every other value, including 0, reads as
        // ABOVE_LEFT.
        return (egdeLAlign == 1) ? EdgeLabelOrientation.BELOW_RIGHT : EdgeLabelOrientation.ABOVE_LEFT;
    }
    
    public EdgeLabelPosition getEdgeLabelPosition() {
        // Only position 1 means START; any other stored value reads as END, so
        // setEdgeLabelPosition writes 1 or 0.
        return (edgeLPos == 1) ? EdgeLabelPosition.START : EdgeLabelPosition.END;
    }
    
    public void setEdgeLabelPosition(EdgeLabelPosition pos) {
        // A null position throws a NullPointerException here.
        setEdgeLPos(pos.equals(EdgeLabelPosition.START) ? 1 : 0);
    }
    
    public boolean isEdgeLabelPositionVariable() {
        return edgeLPosVar;
    }
    
    public void setEdgeLabelPositionVariable(boolean edgeLPosVar) {
        boolean oldValue = this.edgeLPosVar;
        this.edgeLPosVar = edgeLPosVar;
        // Listeners get the key LAYOUTOPTION_EDGEL_POS_VAR with the old and new flag.
        firePropertyChange(LAYOUTOPTION_EDGEL_POS_VAR, oldValue, edgeLPosVar);
    }
    
    public boolean isEdgeLabelOrientationVariable() {
        return edgeLVar;
    }
    
    public void setEdgeLabelOrientationVariable(boolean edgeLVar) {
        boolean oldValue = this.edgeLVar;
        this.edgeLVar = edgeLVar;
        // Listeners get the key LAYOUTOPTION_EDGEL_VAR with the old and new flag.
        firePropertyChange(LAYOUTOPTION_EDGEL_VAR, oldValue, edgeLVar);
    }
    
    /**
     * Lädt die Kantenoptionen aus dem übergebenen Speicher, wobei beliebige nicht
     * zur Laufzeit benötigte Parameter entfallen können. Da der <code>AppData</code>
     * das Default und eine Speicherkonfiguration verbindet, wird immer der Ist-Zustand
     * geladen.
     *
     * @param data Speicher, aus dem geladen wird
     */
    @Override
    public void loadOption(AppData data) {
        // The inherited values load first; both flags default to true when the store has no entry.
        super.loadOption(data);
        // Loading goes through the setters so every restored flag also fires a property change.
        setEdgeLabelOrientationVariable(
                data.getBoolean(LAYOUTOPTION_EDGEL_VAR, true));
        setEdgeLabelPositionVariable(
                data.getBoolean(LAYOUTOPTION_EDGEL_POS_VAR, true));
    }
    
    /**
     * Speichert die Kantenoptionen im übergebenen Speicher, wobei beliebige nicht
     * zur Laufzeit benötigte Parameter entfallen können. Es wird immer der
     * Ist-Zustand gespeichert.
     *
     * @param data Speicher, in den geschrieben wird
     */
    @Override
    public void saveOption(AppData data) {
        // Writes under the same keys loadOption reads, so a save followed by a load keeps both
        // flags.
        super.saveOption(data);
        data.setBoolean(LAYOUTOPTION_EDGEL_VAR, this.edgeLVar);
        data.setBoolean(LAYOUTOPTION_EDGEL_POS_VAR, this.edgeLPosVar);
    }
}
