/*
 * Assembles the two preset port-node creators. The first builds server-scheme nodes and uses one
 * comparator for default, horizontal and vertical ordering. The second builds patch-assistant
 * nodes, and its vertical comparator is afterwards replaced by one constructed for the vertical
 * component type.
 */
package de.daldavik.infocable.modules.schema.portnodecreator;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.J2DServerPortNodeComperatorImpl;

/**
 * Diese Fabrik-Klasse erstellt unterschiedliche J2DPortNodeCreator-Typen. Hier kann angegeben werden, welche
 * J2DPortNodeCreator-Implementierung Komponenten haben wird.
 */
public class J2DPortNodeCreatorFactory {

    /**
     * Returns the creator as a raw type whose node class is J2DServerPortNodeImpl.
     */
    public static J2DPortNodeCreatorServerscheme createDefaultJ2DServerPortNodeImpl() {
        J2DServerPortNodeComperatorImpl<J2DServerPortNodeImpl> comp = new J2DServerPortNodeComperatorImpl<>();
        return new J2DPortNodeCreatorServerscheme<>(
                comp, J2DServerPortNodeImpl.class);
    }

    /**
     * Returned as a raw type. Its default and horizontal comparators remain the comparator built
     * without arguments and passed to the constructor.
     */
    public static J2DPortNodeCreatorImpl createDefaultJ2DServerPortNodePatchAssistent() {
        J2DServerPortNodeComperatorImpl<J2DServerPortNodePatchAssistent> comp = new J2DServerPortNodeComperatorImpl<>();
        J2DPortNodeCreatorImpl<J2DServerPortNodePatchAssistent> portNodeCreator = new J2DPortNodeCreatorImpl<>(
                comp, J2DServerPortNodePatchAssistent.class);
        // Dieser Komperator dieser Klasse wird in den abstrakten Methoden überbunden, je nach Komponente.
        portNodeCreator.setVerticalComparator(new J2DServerPortNodeComperatorImpl<>(PatchAssistentInput.PatchAssistentComponentType.VERTICAL));

        return portNodeCreator;
    }

}
