package de.daldavik.infocable.modules.schema.serverschema.portassigner;

import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

/**
 * Places occupied server ports into view areas and checks that enough free grid cells remain for
 * them.
 */
public interface PortAreaAssigner<E extends J2DServerPortNode> {

    /**
     * Berechnet die Positionen im View (also links oben, rechts darunter), auf den die Serverports am besten liegen.
     * @param scomp
     * @return
     */
    public J2DNodeHolder<E> assignPortsToAreas(SchemaComponent<E> scomp);

    /**
     * Fragt ab, ob für die Zeichenfläche genügend Bereiche übrig geblieben sind, um die Ports darauf zu legen
     */
    boolean assignmentIsValid(SchemaComponent<E> noderegion) throws NoValidServerSchemeFoundException;
}
