/*
 * Orders picked objects in a net view. While a selection type other than None is active, Tkn hits
 * rank first, then path ways not tested as "VTRASSE", then everything else. With no selection
 * type, or between two objects of the same rank, the base comparator decides.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Objects;

/**
 * Comparator: für Objekte einer Netzplan-Ansicht.
 * Bei aktivem Auswahltyp werden getroffene Tkn vor Pathways
 * und Pathways vor den übrigen Objekten bevorzugt,
 * sonst bleibt der Picking-Vergleich (Distanz).
 */
class PickedNetOrderComparator extends PickedSceneObjectComparator
{
    @Override
    public int compare( PickedSceneObject o1, PickedSceneObject o2 )
    {
        // The selection type is read from static state on every comparison, so changing it during
        // a sort mixes the two orderings.
        if( SceneViewSelectionType.getSceneViewSelectionType() != SceneViewSelectionType.None )
        {
            // Trace: o1 is a path way and o2 is a Tkn. The first test fails because o2 is a Tkn,
            // the second passes, and 1 is returned, so the Tkn goes first. When both are Tkn, -1
            // is returned.
            if( isTknSceneObject( o1 ) || (isPathWaySceneObject( o1 ) && !isTknSceneObject( o2 )) )
                return -1;
            else if( isTknSceneObject( o2 ) || (isPathWaySceneObject( o2 ) && !isTknSceneObject( o1 )) )
                return 1;
        }

        return super.compare( o1, o2 );
    }

    private boolean isTknSceneObject( PickedSceneObject pickedSceneObject )
    {
        Tkn tkn = SceneObjectWizard.getTkn( pickedSceneObject.getSceneObject() );
        return Objects.nonNull( tkn );
    }

    private boolean isPathWaySceneObject( PickedSceneObject pickedSceneObject )
    {
        PathWay pathWay = SceneObjectWizard.getPathWay( pickedSceneObject.getSceneObject() );
        // A "VTRASSE" path way counts as an ordinary object, matching the same exclusion used in
        // PickAtPoint2D.
        return Objects.nonNull( pathWay ) && !StructureConstants.testInstance( pathWay, "VTRASSE" );
    }
}
