package de.daldavik.infocable.modules.signalpath.schema.single.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.Options;
import de.daldavik.core.options.app.AppDataOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.AlignmentOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.NodeOptions;

import java.beans.PropertyChangeListener;

/**
 * Menge von Layoutoptionen zur Beeinflussung des Positionierungsalgos
 */
public class LayoutOptions extends Options implements AppDataOptions {
    
    /**
     * Gibt an, welcher Layoutalgorithmus für die Portpositionierungen eingestellt
     * ist
     */
    public static final String LAYOUTOPTION_PPVALGO = "ppvalgorithm";
    
    /**
     * Gibt an, ob neue SWGs bei der Selektion der Knoten horizontal verschoben
     * werden sollen.
     */
    public static final String LAYOUTOPTION_SWG_ALIGN = "swgAlignment";
    
    /**
     * Optionen für Knoten
     */
    private final NodeOptions nodeOptions;
    
    /**
     * Optionen für die Anordnung
     */
    private final AlignmentOptions alignmentOptions;
    
    /**
     * Optionen für die Kanten
     */
    private final EdgeOptionsSingle edgeOptions;
    
    /**
     * Gibt an, ob die Swgs bei Selektierung horizontal verschoben werden sollen
     */
    private boolean alignClicked;
    
    /**
     * The three option objects are held, not copied; changes made through the getters act on this
     * instance.
     */
    public LayoutOptions(NodeOptions nOpts, AlignmentOptions aOpts, EdgeOptionsSingle eOpts) {
        this.nodeOptions = nOpts;
        this.alignmentOptions = aOpts;
        this.edgeOptions = eOpts;
        
        // Passes every change of a sub-option on as this object's own event, so one listener on
        // LayoutOptions hears node, alignment and edge changes.
        PropertyChangeListener pcl = l -> firePropertyChange(l.getPropertyName(),
                l.getOldValue(), l.getNewValue());
        
        this.nodeOptions.addPropertyChangeListener(pcl);
        this.alignmentOptions.addPropertyChangeListener(pcl);
        this.edgeOptions.addPropertyChangeListener(pcl);
    }
    
    /**
     * Copies the sub-options first so the new instance gets its own forwarding listeners and does
     * not share state with this one.
     */
    public LayoutOptions getCopy() {
        LayoutOptions copy = new LayoutOptions(this.nodeOptions.getCopy(),
                this.alignmentOptions.getCopy(), this.edgeOptions.getCopy());
        copy.setAlignBySelected(this.alignClicked);
        return copy;
    }
    
    /**
     * Speichert die Optionen, indem für Eintrag ein Speicheraufruf erfolgt
     *
     * @param data Speicher, in den geschrieben wird
     */
    @Override
    public void saveOption(AppData data) {
        nodeOptions.saveOption(data);
        alignmentOptions.saveOption(data);
        edgeOptions.saveOption(data);
        // Sub-options write under their own keys into the same store, so their keys must not
        // collide with swgAlignment.
        data.setBoolean(LAYOUTOPTION_SWG_ALIGN, alignClicked);
    }
    
    /**
     * Lädt die Optionen, indem für Eintrag ein Lesen aus den Daten erfolgt
     *
     * @param data Speicher, aus dem geladen wird
     */
    public void loadOption(AppData data) {
        nodeOptions.loadOption(data);
        alignmentOptions.loadOption(data);
        edgeOptions.loadOption(data);
        // Align by selection defaults to true when the store has no entry.
        setAlignBySelected(data.getBoolean(LAYOUTOPTION_SWG_ALIGN, true));
    }
    
    public boolean isAlignBySelected() {
        return alignClicked;
    }
    
    public void setAlignBySelected(boolean alignClicked) {
        boolean alignClicked0 = this.alignClicked;
        this.alignClicked = alignClicked;
        // Listeners get the key LAYOUTOPTION_SWG_ALIGN with the old and new value.
        firePropertyChange(LAYOUTOPTION_SWG_ALIGN, alignClicked0, alignClicked);
    }
    
    public NodeOptions getNodeOptions() {
        return nodeOptions;
    }
    
    public AlignmentOptions getAlignmentOptions() {
        return alignmentOptions;
    }
    
    public EdgeOptionsSingle getEdgeOptions() {
        return edgeOptions;
    }
}
