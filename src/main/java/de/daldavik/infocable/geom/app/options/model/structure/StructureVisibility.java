/*
 * Contract for a visibility switch that also carries catalog structures, which decide whose net
 * object texts are shown. EMPTY_COLLECTION is a shared ArrayList that can be modified, and
 * EMPTY_ARRAY has length zero.
 */
package de.daldavik.infocable.geom.app.options.model.structure;

import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface StructureVisibility extends Visibility {

    public final static Collection<StructureVisibility> EMPTY_COLLECTION = new ArrayList<>(2);
    public final static StructureVisibility[] EMPTY_ARRAY = new StructureVisibility[0];

    void addStructure(Structure structure);

    void removeStructure(Structure structure);

    List<Structure> getStructures();

    boolean isTextVisible(NetObject netObject);

}
