package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Diese Klasse speichert, wie die Groups Position x,y, Breite und Höhe, ihr Type, die Anzahl der Ports sowie die Position von allen einzelnen Ports in der Group.
 *
 */
public class AnalyzedPortGroup {

    /**
     * Ports in insertion order; the initial capacity of 2 is only a sizing hint.
     */
    private final List<J2DPortInstance> group;
    private Map<J2DPortInstance, List<J2DPortInstance>> rows;
    private Map<J2DPortInstance, List<J2DPortInstance>> columns;
    private Rectangle2D groupBounds;
    private PatchAssistentInput.PatchAssistentComponentType componentType;
    private PatchAssistentInput.RispCharacteristic risp;
    /**
     * Falls eine Group nicht direkt einer Rispcharakteristik zugeschrieben werden kann,
     * wird als optionales Feld der J2DInstance,
     * welcher für die Gruppe "ausreichend" ist,
     * gespeichert.
     */
    private Optional<J2DInstance> optionalComponent;

    /**
     * Mehrere Groups können zu einem Component gehören.
     *
     * Dieses Feld zeigt an, wie weit die Group horizontal erweitert wird.
     */
    private Integer horizontalExtensions = 0;

    /**
     * The component type, risp, rows and columns all start as null until they are set.
     */
    public AnalyzedPortGroup() {
        this.optionalComponent = Optional.empty();
        this.horizontalExtensions = 0;
        group = new ArrayList<J2DPortInstance>(2);
        groupBounds = null;
    }

    public int getSize() {
        return this.group.size();
    }

    /**
     *
     * @return the bounds of this AnalyzedPortGroup
     * or (null) if no port has been added yet
     */
    public Rectangle2D getBounds() {
        return this.groupBounds;
    }

    public List<J2DPortInstance> getPorts() {
        return this.group;
    }

    /**
     * The first port's bounds become the group bounds, and each later port is unioned in place, so
     * the group bounds always enclose every added port.
     */
    void addPort(J2DPortInstance j2dPort) {
        this.group.add(j2dPort);
        if (Objects.isNull(this.groupBounds)) {
            // The port's rectangle is kept and later changed by union, so it must not be shared
            // with the port.
            this.groupBounds = j2dPort.getBounds2D(false);
        } else {
            Rectangle2D.union(this.groupBounds, j2dPort.getBounds2D(false), this.groupBounds);
        }
    }

    void setGraphicalComponentType(PatchAssistentInput.PatchAssistentComponentType componentType) {
        this.componentType = componentType;
    }

    public PatchAssistentInput.PatchAssistentComponentType getGraphicalComponentType() {
        return this.componentType;
    }

    public PatchAssistentInput.RispCharacteristic getRispCharacteristic() {
        return this.risp;
    }

    public void setRispCharacteristic(PatchAssistentInput.RispCharacteristic risp) {
        this.risp = risp;
    }

    public Map<J2DPortInstance, List<J2DPortInstance>> getPortRows() {
        return rows;
    }

    public void setPortRows(Map<J2DPortInstance, List<J2DPortInstance>> rows) {
        this.rows = rows;
    }

    public Map<J2DPortInstance, List<J2DPortInstance>> getPortColumns() {
        return columns;
    }

    public void setPortColumns(Map<J2DPortInstance, List<J2DPortInstance>> columns) {
        this.columns = columns;
    }

    Integer getHorizontalExtensions() {
        return horizontalExtensions;
    }

    void incrementHorizontalExtensionsBy(Integer newExtensions) {
        // Throws NullPointerException if newExtensions is null.
        this.horizontalExtensions += newExtensions;
    }

    void setHorizontalExtensions(long portColumns) {
        // Values above Integer.MAX_VALUE wrap, because intValue keeps only the low 32 bits.
        this.horizontalExtensions = new Long(portColumns).intValue();
    }

    /**
     * Handelt es sich um Groups, die zu einem gemeinsamen Component gehören
     *
     * @return
     */
    boolean hasCommonComponent() {
        return optionalComponent.isPresent();
    }

    Optional<J2DInstance> getCommonComponent() {
        return this.optionalComponent;
    }

    void setCommonComponent(J2DInstance commonComponent) {
        // A null argument clears the common component, so hasCommonComponent then returns false.
        this.optionalComponent = Optional.ofNullable(commonComponent);
    }

}
