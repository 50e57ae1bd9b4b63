/*
 * Base state for a visibility switch that is tied to catalog structures: a visible flag and a
 * lazily created list of selected structures. addStructure and removeStructure edit the list by
 * walking getParent chains and Structure.getPath, favouring the deepest selected structures.
 * isTextVisible shows a net object's text only when the switch is on and the object matches a
 * listed structure's name through StructureConstants.testInstance.
 */
package de.daldavik.infocable.geom.app.options.model.structure;

import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public abstract class AbstractStructureVisibility implements StructureVisibility {

    private boolean visible;
    private List<Structure> structures;

    protected AbstractStructureVisibility() {
    }

    @Override
    public boolean isTextVisible(NetObject netObject) {
        // Precondition: netObject must be an Instance, otherwise the cast throws
        // ClassCastException.
        return isVisible() && testInstanceStructure((Instance) netObject);
    }

    private boolean testInstanceStructure(Instance instance) {
        return getStructures().stream().map(Structure::getName).anyMatch(name -> StructureConstants.testInstance(instance, name));
    }

    @Override
    public void setVisible(boolean b) {
        visible = b;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * If the structure equals a listed entry or is one of an entry's ancestors, nothing changes;
     * otherwise every structure on its path is removed before it is added. Example: with B listed
     * and A as B's parent, adding A is ignored.
     */
    @Override
    public void addStructure(Structure structure) {
        if (Objects.isNull(getChildStructure(structure))) {
            Arrays.stream(Structure.getPath(structure)).forEach(getStructures()::remove);
            getStructures().add(structure);
        }
    }

    /**
     * Walks each entry's parent chain and returns the argument when it is found there, otherwise
     * null.
     */
    private Structure getChildStructure(Structure structure) {
        for (Structure s : getStructures()) {
            Structure parent = s;
            while (Objects.nonNull(parent)) {
                if (parent.equals(structure)) {
                    return parent;
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Removes the structure and every listed descendant. If no remaining entry shares the path
     * element just above the structure, the parent is listed instead. Example: with only B listed
     * and A as its parent, removing B leaves an empty list and then adds A.
     */
    @Override
    public void removeStructure(Structure structure) {
        getStructures().remove(structure);
        // The loop runs over a copy because entries are removed from the live list inside it.
        for (Structure s : new ArrayList<>(getStructures())) {
            Structure parent = s;
            while (parent != null) {
                if (parent.equals(structure)) {
                    getStructures().remove(s);
                    break;
                }
                parent = parent.getParent();
            }
        }

        Structure[] sp = Structure.getPath(structure);
        boolean hasSiblings = false;
        for (Structure s : getStructures()) {
            if (s == null) {
                continue;
            }
            Structure[] op = Structure.getPath(s);
            // Another entry counts as a sibling when it shares the path element just above the
            // removed structure. A top-level structure has no such element and no siblings.
            if (sp.length > 1 && op.length > sp.length - 2 && sp[sp.length - 2].equals(op[sp.length - 2])) {
                hasSiblings = true;
                break;
            }
        }
        if (!hasSiblings) {
            Optional.ofNullable(structure.getParent()).ifPresent(getStructures()::add);
        }
    }

    @Override
    public List<Structure> getStructures() {
        if (Objects.isNull(structures)) {
            structures = new ArrayList<>(2);
        }
        return structures;
    }

}
