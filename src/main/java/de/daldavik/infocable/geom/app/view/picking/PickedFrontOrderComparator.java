/*
 * Orders picked objects in a front view by a chain of rules, and the first rule that matches
 * decides. Slot-instance hits come first, then hits whose intersection point is a Hoehenknoten3d.
 * Next, a child comes before its ancestor along OdaFrontSymbol and TextSymbol parent links. If no
 * rule matches, the base comparator's line-end and distance rules decide.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.app.view.picking.Hoehenknoten3d;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.instance.SlotInstance;

import java.util.Objects;

/**
 * Comparator: für Objekte einer Netzplan front-Ansicht.
 * Front-Symbole sollten vor einer Frontvorderseite sortiert sein.
 */
class PickedFrontOrderComparator extends PickedSceneObjectComparator
{
    @Override
    public int compare( PickedSceneObject p1, PickedSceneObject p2 )
    {
        // p1 is tested before p2 in each rule, so when both sides match the same rule the result
        // is -1.
        if( isSlotInstanceSceneObject( p1 ) )
            return -1;

        if( isSlotInstanceSceneObject( p2 ) )
            return 1;

        if( p1.getGeometryIntersectionPoint3d() instanceof Hoehenknoten3d )
            return -1;

        if( p2.getGeometryIntersectionPoint3d() instanceof Hoehenknoten3d )
            return 1;

        // isParentFrom(p2, p1) means p2 is an ancestor of p1. For example, a TextSymbol whose
        // parent chain reaches p2's object returns -1 here, so the child sorts ahead of its
        // parent.
        if( isParentFrom( p2, p1 ) )
            return -1;

        if( isParentFrom( p1, p2 ) )
            return 1;

        return super.compare( p1, p2 );
    }

    private boolean isSlotInstanceSceneObject( PickedSceneObject pickedSceneObject )
    {
        SlotInstance slotInstance = SceneObjectWizard.getSlotInstance( pickedSceneObject.getSceneObject() );
        return Objects.nonNull( slotInstance );
    }

    private boolean isParentFrom( PickedSceneObject testParent, PickedSceneObject testChild )
    {
        // The walk starts at testChild's direct parent and moves up one getParent step at a time.
        // It compares each ancestor with equals against testParent's scene object and stops when
        // the chain ends in null.
        if( !(testParent.getGeometryIntersectionPoint3d() instanceof Hoehenknoten3d) )
        {
            SceneObject parent = getParent( testChild.getSceneObject() );
            while( Objects.nonNull( parent ) )
            {
                if( parent.equals( testParent.getSceneObject() ) )
                    return true;

                parent = getParent( parent );
            }
        }

        return false;
    }

    /**
     * Only OdaFrontSymbol and TextSymbol expose a parent here; any other object ends the walk.
     */
    private SceneObject getParent( SceneObject childSceneObject )
    {
        if( childSceneObject instanceof OdaFrontSymbol )
            return ((OdaFrontSymbol) childSceneObject).getParent();

        if( childSceneObject instanceof TextSymbol )
            return ((TextSymbol) childSceneObject).getTextSymbolParent();

        return null;
    }
}
