/*
 * Picks the scene nodes under a world point in a 2D view and wraps each hit as a PickedSceneObject
 * that carries the pick point and a geometry point. pickAtPoint2D first builds a J2DPicking with a
 * root, a pick mode and a world tolerance. It runs the pick and then maps every hit node through
 * createPickedSceneGraphNode. Rack scenes get a J2DPicking subclass whose filterExceptions matches
 * port, pin and slot nodes. The view is cast to JSceneViewPanel for the tolerance and for path-way
 * projection, so any other view type makes the cast throw ClassCastException.
 */
package de.daldavik.infocable.geom.app.view.picking;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.picking.PickedSceneObject;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPickMode;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.geom.scene.view.picking.PickMode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DPathWay;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class PickAtPoint2D
{
    private PickAtPoint2D()
    {
    }

    /**
     * Hits keep the order that J2DPicking.pickAtPoint returns, because nothing is sorted here, so
     * ranking is left to the caller.
     */
    public static List<PickedSceneObject> pickAtPoint2D( J2DView j2DView, SceneObject pickRoot, Point3d worldPoint3d, PickMode pickMode )
    {
        J2DPicking j2DPicking = createJ2DPicking( j2DView, pickRoot, pickMode );
        List<J2DNode> pickedNodes = j2DPicking.pickAtPoint( j2DView, worldPoint3d );

        return pickedNodes.stream()
                          .map( j2DNode -> createPickedSceneGraphNode( j2DView, j2DNode, worldPoint3d ) )
                          .collect( Collectors.toList() );
    }

    private static PickedSceneObject createPickedSceneGraphNode( J2DView j2DView, J2DNode j2DNode, Point3d worldPoint3d )
    {
        // A J2DTkn hit passes its own translation as both points, so where the click landed inside
        // the node has no effect on the result.
        if( j2DNode instanceof J2DTkn )
            return new PickedSceneObject( j2DNode, ((J2DPickable) j2DNode).getTranslation(), ((J2DPickable) j2DNode).getTranslation() );

        // A path way not tested as "VTRASSE" keeps the clicked point first and takes its
        // projection onto the path as the second point.
        if( j2DNode instanceof J2DPathWay && !StructureConstants.testSceneObject( j2DNode, "VTRASSE" ) )
            return new PickedSceneObject( j2DNode, worldPoint3d, orthogonalProjection( j2DView, (J2DPathWay) j2DNode, worldPoint3d ) );

        return new PickedSceneObject( j2DNode, worldPoint3d, worldPoint3d );
    }

    /**
     * Sections are tried in order and the first non-null projection wins. If there are no
     * sections, or none yields a projection, the clicked point comes back unchanged.
     */
    private static Point3d orthogonalProjection( J2DView j2DView, J2DPathWay j2DPathWay, Point3d worldPoint3d )
    {
        TknLocationSupport tknLocationSupport = LocalityUtil.getTknLocationSupport( (JSceneViewPanel) j2DView );

        return j2DPathWay.getInstance()
                         .getPathWaySections()
                         .stream()
                         .map( pathWaySection -> PathWaySectionUtil.orthogonalProjection( pathWaySection, tknLocationSupport, worldPoint3d ) )
                         .filter( Objects::nonNull )
                         .findFirst()
                         .orElse( worldPoint3d );
    }

    /**
     * The mode and tolerance must be set on the fresh J2DPicking before pickAtPoint runs. The
     * tolerance comes from SceneViewConstants for this panel.
     */
    private static J2DPicking createJ2DPicking( J2DView j2DView, SceneObject pickRoot, PickMode pickMode )
    {
        J2DPicking j2DPicking = createJ2DViewPicking( j2DView, pickRoot );
        j2DPicking.setPickMode( getPickMode( pickMode ) );
        j2DPicking.setPickModelTolerance( SceneViewConstants.getWorldPickTolerance( (JSceneViewPanel) j2DView ) );

        return j2DPicking;
    }

    private static J2DPicking createJ2DViewPicking( J2DView j2DView, SceneObject pickRoot )
    {
        // Only Rack scenes use the subclass with filterExceptions; every other scene type gets a
        // plain J2DPicking.
        if( j2DView.getSceneType() == SceneType.Rack )
            return createRackViewPicking( j2DView, pickRoot );

        return new J2DPicking( getPickRoot( j2DView, pickRoot ) );
    }

    private static J2DPicking createRackViewPicking( J2DView j2DView, SceneObject pickRoot )
    {
        return new J2DPicking( getPickRoot( j2DView, pickRoot ) )
        {
            @Override
            protected Predicate<J2DNode> filterExceptions()
            {
                // The predicate is true only for a non-null node that is a J2DPortInstance, J2DPin
                // or J2DSlotInstance. A null node fails every class test and yields false.
                return j2DNode -> Stream.of( J2DPortInstance.class, J2DPin.class, J2DSlotInstance.class )
                                        .anyMatch( classT -> Objects.nonNull( j2DNode ) && classT.isInstance( j2DNode ) );
            }
        };
    }

    private static J2DNode getPickRoot( J2DView j2DView, SceneObject pickRoot )
    {
        // A pickRoot that is null or not a J2DNode falls back to the view's scene root. orElse
        // evaluates its argument eagerly, so getSceneModel().getSceneRoot() is called even when
        // pickRoot is used.
        return Optional.ofNullable( pickRoot )
                       .filter( J2DNode.class::isInstance )
                       .map( J2DNode.class::cast )
                       .orElse( j2DView.getSceneModel().getSceneRoot() );
    }

    private static J2DPickMode getPickMode( PickMode pickMode )
    {
        // A null pick mode, or one that is not a J2DPickMode, falls back to GEOMETRY.
        return Optional.ofNullable( pickMode )
                       .filter( J2DPickMode.class::isInstance )
                       .map( J2DPickMode.class::cast )
                       .orElse( J2DPickMode.GEOMETRY );
    }
}
