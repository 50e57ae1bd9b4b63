/*
 * Picks a Tkn's position for one locality and converts it for display. The single abstract method
 * getLocality supplies the locality. Its cpfId, and with onFloor also its etgId, select the first
 * matching TknLocation of the Tkn. The chosen point is copied and scaled either to metres, after
 * which the locality's subOdaVirtualNull adjusts it, or by 100; null passes through when nothing
 * matches. The scale getters choose symbol scales by whether the locality is an Area or a Floor.
 */
package de.daldavik.infocable.model.instance.tkn;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaTransformable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.options.model.AreaTknSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorTknSymbolScale;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

@FunctionalInterface
public interface TknLocationSupport extends BiPredicate<Tkn, Boolean> {
    
    Locality getLocality();
    
    /**
     * Returns null when no location matches; otherwise the metre copy is handed to the locality,
     * which adjusts it in place.
     */
    default Point3d getLocationInMeter(Tkn tkn, boolean onFloor) {
        Point3d point3dInMeter = getScaledLocation(tkn, SceneViewConstants.SCALE_MILLI_TO_METER, onFloor);
        if( Objects.nonNull(point3dInMeter) ) {
            subOdaVirtualNull(point3dInMeter);
        }
        return point3dInMeter;
    }
    
    default void subOdaVirtualNull(Point3d point3dInMeter) {
        getLocality().subOdaVirtualNull(point3dInMeter);
    }
    default Point3d getLocation2D(Tkn tkn, boolean onFloor) {
        // For example, a point (12, 3, 0) becomes (1200, 300, 0).
        return getScaledLocation(tkn, 100, onFloor);
    }
    
    default Point3d getScaledLocation(Tkn tkn, double scale, boolean onFloor) {
        // Copies the point before scaling, so the stored millimetre point is never changed.
        Point3d point3d = Optional.ofNullable( getLocation(tkn, onFloor) ).map(Point3d::new).orElse(null);
        if( Objects.nonNull(point3d) ) {
            point3d.scale(scale);
        }
        return point3d;
    }
    default Point3d getLocation(Tkn tkn, boolean onFloor) {
        return Optional.ofNullable( getTknLocation(tkn, onFloor) ).map(TknLocation::getLocation).orElse(null);
    }
    @Override
    default boolean test(Tkn tkn, Boolean onFloor){
        // True when the Tkn has a location for this locality; a null Tkn gives false.
        return Objects.nonNull( getTknLocation(tkn, onFloor) );
    }
    /**
     * @return {@link TknLocation} des {@code tkn} in der Locality des {@code jSceneViewPanel}
     * @see #getTknLocation(Tkn, boolean)
     */
    static TknLocation getViewTknLocation( JSceneViewPanel<?, ?> jSceneViewPanel, Tkn tkn, boolean onFloor) {
        // Resolves the support object for the panel's locality, then applies getTknLocation to it.
        TknLocationSupport tknLocationSupport = LocalityUtil.getTknLocationSupport(jSceneViewPanel);
        return tknLocationSupport.getTknLocation(tkn, onFloor);
    }
    /**
     * @param onFloor => onFloor == true => etgId abgleichen
     * @return {@link Tkn#predicateTknLocations(Predicate)}.findFirst
     * @see Tkn#predicateTknLocations(Predicate) 
     */
    default TknLocation getTknLocation(Tkn tkn, boolean onFloor) {
        if (Objects.nonNull(tkn)) {
            Predicate<TknLocation> predicateLocation = predicateLocation(onFloor);
            // Returns the first match in the Tkn's insertion order, or null for a null Tkn or when
            // nothing matches.
            return tkn.predicateTknLocations(predicateLocation)
                      .stream()
                      .findFirst()
                      .orElse(null);
        }
        return null;
    }
    default Predicate<TknLocation> predicateLocation(boolean onFloor) {
        // getCpfId and getEtgId are evaluated for each tested location, so the predicate follows
        // the locality as it is at test time. Without onFloor, only cpfId has to match.
        Predicate<TknLocation> predicate = tknLocation -> tknLocation.getCpfId() == getCpfId(); 
        if(onFloor) {
           predicate = predicate.and( tknLocation -> tknLocation.getEtgId() == getEtgId() ); 
        }
        return predicate;
    }
    default long getCpfId() {
        // A null locality gives 0, which matches locations whose cpfId is still 0.
        return Optional.ofNullable( getLocality() ).map(Locality::getCpfId).orElse(0L);
    }
    default long getEtgId() {
        return LocalityUtil.getEtgId( getLocality() );
    }
    /**
     * Typische Symbolgroesseneinheiten sind m und cm. Da {@link TknLocation} die Koordinaten in mm
     * haelt, ist eine Verwendung des ComponentScale3D nur moeglich, wenn {@link TknLocation} vorher auf
     * den {@link Vector3d} in m konvertiert wurden.
     */
    default Vector3d getComponentScale3D() {
        // Area is tested first; any other locality, including null, gets (1, 1, 0.001).
        if( getLocality() instanceof Area ) {
            return AreaTknSymbolScale.getInstance().getScale3d();
        } else if( getLocality() instanceof Floor ) {
            return FloorTknSymbolScale.getInstance().getScale3d();
        }
        return new Vector3d(1, 1, 0.001);
    }
    /**
     * Typische Symbolgroesseneinheiten sind m und cm. Da {@link TknLocation} die Koordinaten in mm
     * haelt, ist eine Verwendung des ComponentScale3D nur moeglich, wenn {@link TknLocation} vorher auf
     * den {@link Vector3d} in m konvertiert wurden.
     */
    default OdGeScale3d getOdGeScale3d() {
        if( getLocality() instanceof Area ) {
            return AreaTknSymbolScale.getInstance().getOdGeScale3d();
        } else if( getLocality() instanceof Floor ) {
            return FloorTknSymbolScale.getInstance().getOdGeScale3d();
        }
        // A locality that is neither an Area nor a Floor falls back to the shared default scale.
        return OdaTransformable.DEFAULT_SCALE;
    }
    default double getComponentScale2D() {
        if( getLocality() instanceof Area ) {
            return AreaTknSymbolScale.getInstance().getScale();
        } else if( getLocality() instanceof Floor ) {
            return FloorTknSymbolScale.getInstance().getScale();
        }
        // Returns 1, meaning unscaled, for localities that are neither an Area nor a Floor.
        return 1;
    }
    /**
     * Synonym zu {@link #getComponentScale3D()}.
     */
    default Vector3d getTknScale3D() {
        // Repeats getComponentScale3D's branches, so a change to one has to be copied to the other
        // to keep them in step.
        if( getLocality() instanceof Area ) {
            return AreaTknSymbolScale.getInstance().getScale3d();
        } else if( getLocality() instanceof Floor ) {
            return FloorTknSymbolScale.getInstance().getScale3d();
        }
        return new Vector3d(1, 1, 0.001);
    }
    /**
     * Synonym zu {@link #getComponentScale2D()}.
     */
    default double getTknScale2D() {
        // Uses the same branches as getComponentScale2D, with 1 as the fallback.
        if( getLocality() instanceof Area ) {
            return AreaTknSymbolScale.getInstance().getScale();
        } else if( getLocality() instanceof Floor ) {
            return FloorTknSymbolScale.getInstance().getScale();
        }
        return 1;
    }
}
