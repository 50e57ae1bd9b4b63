/*
 * Static helpers that find out which locality (area, building or floor) a net scene view or scene
 * root shows, read from the root's user data. From that locality they derive ids, floor heights,
 * symbol scales and tkn locations. A tkn location matches a view by comp file id and, where
 * relevant, by floor id. Those matches decide whether a net object belongs to a scene. Most
 * lookups that find no locality fall back to 0, 1, false or null; the database-backed floor lookup
 * can throw SQLException.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.Tentativ;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.TentativSupport;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.LocalityMethods;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.wlan.WTest;

import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class LocalityUtil {

    private LocalityUtil() {
    }

    /**
     * Returns 0 when the panel is null or its scene root carries no locality.
     */
    public static long getViewCpfId(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(getViewLocality(jSceneViewPanel))
                .map(Locality::getCpfId)
                .orElse(0L);
    }

    /**
     * Only a floor view gives a nonzero id; area and building views give 0 through getEtgId.
     */
    public static long getViewEtgId(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(getViewLocality(jSceneViewPanel))
                .map(LocalityUtil::getEtgId)
                .orElse(0L);
    }

    public static Area getArea(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return getLocality(jSceneViewPanel, Area.class);
    }

    public static Building getBuilding(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return getLocality(jSceneViewPanel, Building.class);
    }

    public static Floor getFloor(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return getLocality(jSceneViewPanel, Floor.class);
    }

    /**
     * Returns null both when there is no locality and when the locality is of another type, for
     * example asking for Floor on a building view.
     */
    public static <T extends Locality> T getLocality(final JSceneViewPanel<?, ?> jSceneViewPanel, final Class<T> classT) {
        return Optional.ofNullable(getViewLocality(jSceneViewPanel))
                .filter(classT::isInstance)
                .map(classT::cast)
                .orElse(null);
    }

    /**
     * A floor has no comp file handled here and recurses to its building's comp file. Any other
     * locality type, or null, gives null.
     */
    public static CompFile getCompFile(final Locality locality) {
        if (Objects.nonNull(locality)) {
            if (locality instanceof Area) {
                return ((Area) locality).getCompFile();
            }
            else if (locality instanceof Building) {
                return ((Building) locality).getCompFile();
            }
            else if (locality instanceof Floor) {
                return getCompFile(((Floor) locality).getBuilding());
            }
        }
        return null;
    }

    public static long getViewEtgIdAtPoint3d(final IfcaDatabase db, final JSceneViewPanel<?, ?> jSceneViewPanel, final Point3d modelPointMM) throws SQLException {
        return getEtgIdAtPoint3d(db, getViewLocality(jSceneViewPanel), modelPointMM);
    }

    /**
     * When the locality has a building id, the floor at the point's z height in that building
     * replaces it, so a building view can still yield a floor id. If no floor matches, a floor
     * locality keeps its own id and any other locality gives 0.
     */
    public static long getEtgIdAtPoint3d(final IfcaDatabase db, Locality locality, final Point3d modelPointMM) throws SQLException {
        if (Objects.nonNull(locality) && locality.getGebId() != 0) {
            final LocalityMethods localityMethods = LocalityMethods.getInstance(db);
            final Floor floor = localityMethods.getFloor(modelPointMM.getZ(), locality.getGebId());
            if (Objects.nonNull(floor)) {
                locality = floor;
            }
        }
        return getEtgId(locality);
    }

    public static long getEtgId(final Locality locality) {
        if (Objects.nonNull(locality) && locality instanceof Floor) {
            return locality.getId();
        }
        return 0;
    }

    /**
     * Reads the floor of the panel, so area and building views give 0.
     */
    public static double getFloorZHeightMM(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(getFloor(jSceneViewPanel))
                .map(Floor::getZHeightMM)
                .orElse(0d);
    }

    /**
     * Chooses the unit by view dimension: 3D views use meters, and 2D views multiply millimetres
     * by 100. Example: a floor at 3000 mm gives 300000 in a 2D view. A locality that is not a
     * floor gives 0 either way.
     */
    public static double getViewModelFloorZHeight(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(getViewLocality(jSceneViewPanel))
                .map(locality -> {
                    if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.ThreeDimensional) {
                        return getViewFloorZHeightInMeter(locality);
                    }
                    return get2DViewFloorZHeight(locality);
                }).orElse(0d);
    }

    public static double getViewFloorZHeightInMeter(final Locality locality) {
        return getFloorZHeightInMM(locality) * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

    public static double get2DViewFloorZHeight(final Locality locality) {
        // The factor 100 matches the scaled location that getTknScreenLocation uses for 2D screen
        // positions.
        return getFloorZHeightInMM(locality) * 100;
    }

    public static double getFloorZHeightInMM(final Locality locality) {
        if (Objects.nonNull(locality) && locality instanceof Floor) {
            return ((Floor) locality).getZHeightMM();
        }
        return 0;
    }

    /**
     * Returns null when the panel, its locality or the tkn's location is missing.
     */
    public static Point3d getTknLocationMM(final JSceneViewPanel<?, ?> jSceneViewPanel, final Tkn tkn) {
        return Optional.ofNullable(getTknLocation(jSceneViewPanel, tkn))
                .map(TknLocation::getLocation)
                .orElse(null);
    }

    /**
     * Does nothing when no location for the tkn is found.
     */
    public static void setTknLocationMM(final JSceneViewPanel<?, ?> jSceneViewPanel, final Tkn tkn, final Point3d newLocation) {
        Optional.ofNullable(getTknLocation(jSceneViewPanel, tkn))
                .ifPresent(tknLocation -> tknLocation.setLocation(newLocation));
    }

    /**
     * A null panel, or a panel without a locality, gives null before the support is asked.
     */
    public static TknLocation getTknLocation(final JSceneViewPanel<?, ?> jSceneViewPanel, final Tkn tkn) {
        if (Objects.nonNull(jSceneViewPanel)) {
            final TknLocationSupport tknLocationSupport = getTknLocationSupport(jSceneViewPanel);
            if (Objects.nonNull(tknLocationSupport)) {
                return tknLocationSupport.getTknLocation(tkn, false);
            }
        }
        return null;
    }

    public static TknLocationSupport getTknLocationSupport(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(getViewLocality(jSceneViewPanel))
                .map(LocalityUtil::getTknLocationSupport)
                .orElse(null);
    }

    /**
     * The support is built from a lambda, so TknLocationSupport is a functional interface whose
     * single abstract method yields this locality. A null locality is captured as it is.
     */
    public static TknLocationSupport getTknLocationSupport(final Locality locality) {
        return () -> locality;
    }

    /**
     * Only scene roots of net type can match. The type checks run in this order, and the first
     * matching type decides. A WTest is judged by its Tkn, and any other object type gives false.
     */
    public static boolean isNetObjectLocation(final SceneObject sceneRoot, final NetObject netObject, final boolean onFloor) {
        if (sceneRoot.getSceneType() == SceneType.Net) {
            if (netObject instanceof Tkn) {
                return isTknLocation(sceneRoot, (Tkn) netObject, onFloor);
            }
            else if (netObject instanceof PathWaySection) {
                return isPathWaySectionLocation(sceneRoot, (PathWaySection) netObject, onFloor);
            }
            else if (netObject instanceof PathWay) {
                return isPathWayLocation(sceneRoot, (PathWay) netObject, onFloor);
            }
            else if (netObject instanceof Instance) {
                return isInstanceLocation(sceneRoot, (Instance) netObject, onFloor);
            }
            else if (netObject instanceof Zone) {
                return isZoneLocation(sceneRoot, (Zone) netObject);
            }
            else if (netObject instanceof WTest) {
                return isTknLocation(sceneRoot, ((WTest) netObject).getTkn(), onFloor);
            }
        }
        return false;
    }

    public static boolean isInstanceLocation(final SceneObject sceneObject, final Instance instance, final boolean onFloor) {
        return Optional.ofNullable(instance.getTkn())
                .map(tkn -> isTknLocation(sceneObject, tkn, onFloor))
                .orElse(false);
    }

    /**
     * Returns true if either end tkn, or either tkn of any section, lies in the scene's locality.
     */
    public static boolean isPathWayLocation(final SceneObject sceneObject, final PathWay pathWay, final boolean onFloor) {
        return isTknLocation(sceneObject, pathWay.getStartTkn(), onFloor)
                || isTknLocation(sceneObject, pathWay.getEndTkn(), onFloor)
                || pathWay.getPathWaySections().stream().anyMatch(pathWaySection -> isPathWaySectionLocation(sceneObject, pathWaySection, onFloor));
    }

    public static boolean isPathWaySectionLocation(final SceneObject sceneObject, final PathWaySection pathWaySection, final boolean onFloor) {
        return isTknLocation(sceneObject, pathWaySection.getTkn1(), onFloor)
                || isTknLocation(sceneObject, pathWaySection.getTkn2(), onFloor);
    }

    public static boolean isZoneLocation(final SceneObject sceneObject, final Zone zone) {
        return Objects.equals(zone.getLocality(), getSceneRootLocality(sceneObject));
    }

    /**
     * A null tkn, a null location collection, or a tkn without a matching location gives false.
     * The predicate is built once per call.
     */
    public static boolean isTknLocation(final SceneObject sceneRootObject, final Tkn tkn, final boolean onFloor) {
        final Predicate<TknLocation> predicateTknLocation = predicateTknLocation(sceneRootObject, onFloor);
        return Optional.ofNullable(tkn)
                .map(Tkn::getTknLocations)
                .filter(tknLocations -> tknLocations.stream().anyMatch(predicateTknLocation))
                .isPresent();
    }

    // Matches the comp file; outside of buildings also the floor when onFloor is set
    private static Predicate<TknLocation> predicateTknLocation(final SceneObject sceneRootObject, final boolean onFloor) {
        // When no locality stands behind the root, every location is rejected. Example: a floor
        // view with onFloor set accepts a location only if both its comp file id and its floor id
        // equal the floor's. A building view compares the comp file id only.
        return Optional.ofNullable(getSceneRootLocality(sceneRootObject))
                .map(locality -> {
                    Predicate<TknLocation> predicate = tknLocation -> tknLocation.getCpfId() == locality.getCpfId();
                    if (!(locality instanceof Building) && onFloor) {
                        predicate = predicate.and(tknLocation -> tknLocation.getEtgId() == locality.getEtgId());
                    }
                    return predicate;
                })
                .orElseGet(() -> tknLocation -> false);
    }

    /**
     * Unlike the predicate, this always compares the floor id through getEtgId. For area and
     * building roots, only locations with floor id 0 therefore match.
     */
    public static boolean containsTknLocation(final SceneObject sceneRootObject, final TknLocation tknLocation) {
        final Locality locality = getSceneRootLocality(sceneRootObject);
        return Objects.nonNull(locality)
            && locality.getCpfId() == tknLocation.getCpfId()
            && getEtgId(locality) == tknLocation.getEtgId();
    }

    /**
     * Matches on comp file id only and ignores floors.
     */
    public static boolean isTknInCompFile(final SceneObject sceneRootObject, final Tkn tkn) {
        final Locality locality = getSceneRootLocality(sceneRootObject);
        return Objects.nonNull(locality)
            && tkn.getTknLocations().stream()
                .anyMatch(tknLocation -> tknLocation.getCpfId() == locality.getCpfId());
    }

    /**
     * The inner Optional is unwrapped to null, so a tkn without a screen location also ends up as
     * an empty Optional.
     */
    public static Optional<Point2D> getTknNodeScreenLocation(final JSceneViewPanel<?, ?> jSceneViewPanel, final SceneObject tknNode) {
        return Optional.ofNullable(SceneObjectWizard.getTkn(tknNode))
                .map(tkn -> getTknScreenLocation(jSceneViewPanel, tkn).orElse(null));
    }

    /**
     * 2D views use the location scaled by 100 and 3D views the location in meters, the same units
     * as getViewModelFloorZHeight.
     */
    public static Optional<Point2D> getTknScreenLocation(final JSceneViewPanel<?, ?> jSceneViewPanel, final Tkn tkn) {
        return Optional.ofNullable(getTknLocationSupport(jSceneViewPanel))
                .map(tknLocationSupport -> {
                    Point3d modelPoint3D;
                    if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.TwoDimensional) {
                        modelPoint3D = tknLocationSupport.getScaledLocation(tkn, 100d, false);
                    }
                    else {
                        modelPoint3D = tknLocationSupport.getLocationInMeter(tkn, false);
                    }
                    return getModelPointScreenLocation(jSceneViewPanel, modelPoint3D);
                });
    }

    @SuppressWarnings("unchecked")
    public static Point2D getModelPointScreenLocation(final JSceneViewPanel<?, ?> jSceneViewPanel, final Point3d modelPoint3D) {
        // Converts a point with the panel's world-to-screen mapping. The point must already be in
        // the view's model units.
        return jSceneViewPanel.cnvWorldToScreen(modelPoint3D);
    }

    public static Locality getViewLocality(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Optional.ofNullable(jSceneViewPanel)
                .map(JSceneViewPanel::getSceneModel)
                .map(LocalityUtil::getSceneModelLocality)
                .orElse(null);
    }

    /**
     * Objects that are not of net type, and objects without a scene model, give null.
     */
    public static Locality getSceneObjectLocality(final SceneObject sceneObject) {
        if (sceneObject.getSceneType() == SceneType.Net) {
            return Optional.ofNullable(sceneObject.getSceneModel())
                    .map(LocalityUtil::getSceneModelLocality)
                    .orElse(null);
        }
        return null;
    }

    public static Locality getSceneModelLocality(final SceneModel<? extends SceneObject> sceneModel) {
        return Optional.ofNullable(sceneModel.getSceneRoot())
                .map(LocalityUtil::getSceneRootLocality)
                .orElse(null);
    }

    /**
     * The root must be of net type and carry a Locality as user data; anything else gives null.
     */
    public static Locality getSceneRootLocality(final SceneObject sceneRoot) {
        return Optional.ofNullable(sceneRoot)
                .filter(root -> root.getSceneType() == SceneType.Net)
                .map(SceneObject::getUserData)
                .filter(Locality.class::isInstance)
                .map(Locality.class::cast)
                .orElse(null);
    }

    /**
     * Keeps the open net view panels whose locality equals one of the arguments. A null entry
     * among the arguments matches panels without a locality, and no arguments match no panel. The
     * raw cast fits the stream of panels to the declared list type.
     */
    public static List<JSceneViewPanel<?, ?>> getOpenNetViewPanels(final Locality... localities) {
        final Predicate<Locality> predicateLocality = locality -> Arrays.stream(localities)
                .anyMatch(l -> Objects.equals(locality, l));
        return (List) SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net)
                .filter(jSceneViewPanel -> predicateLocality.test(getViewLocality(jSceneViewPanel)))
                .map(viewPanel -> viewPanel)
                .collect(Collectors.toList());
    }

    /**
     * Area and floor roots use their own symbol scale options. Any other root, a missing root or a
     * scene that is not of net type gives 1.
     */
    @SuppressWarnings("unchecked")
    public static double getComponentScale(final SceneObject sceneObject) {
        if (sceneObject.getSceneType() != SceneType.Net) {
            return 1.;
        }
        return Optional.ofNullable(sceneObject.getSceneModel().getSceneRoot())
                .map(root -> {
                    if (root.getUserData() instanceof Area) {
                        return AreaComponentSymbolScale.getInstance().getScale();
                    }
                    if (root.getUserData() instanceof Floor) {
                        return FloorComponentSymbolScale.getInstance().getScale();
                    }
                    return 1d;
                })
                .orElse(1d);
    }

    /**
     * Applies the same rule as getComponentScale, but reads the root from the panel instead of
     * from an object's scene model.
     */
    @SuppressWarnings("unchecked")
    public static double getSceneViewScale(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        if (jSceneViewPanel.getSceneType() != SceneType.Net) {
            return 1.;
        }
        return Optional.ofNullable(jSceneViewPanel.getSceneRoot())
                .map(root -> {
                    if (root.getUserData() instanceof Area) {
                        return AreaComponentSymbolScale.getInstance().getScale();
                    }
                    if (root.getUserData() instanceof Floor) {
                        return FloorComponentSymbolScale.getInstance().getScale();
                    }
                    return 1d;
                })
                .orElse(1d);
    }

    /**
     * Collects the tentativ of every open net view panel that implements TentativSupport.
     */
    public static Collection<Tentativ> getTentativ(final Locality locality) {
        return SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, SceneType.Net)
                .filter(jSceneViewPanel -> jSceneViewPanel instanceof TentativSupport)
                .map(viewPanel -> ((TentativSupport) viewPanel).getTentativ())
                .collect(Collectors.toList());
    }

    /**
     * Acts only on 3D net views that have a locality. 2D views and other scene types are left
     * unchanged.
     */
    public static void addOdaVirtualNull(final JSceneViewPanel<?,?> jSceneViewPanel, final Point3d modelPoint3d) {
        if (jSceneViewPanel.getSceneType() == SceneType.Net && jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.ThreeDimensional) {
            Optional.ofNullable(getViewLocality(jSceneViewPanel))
                    .ifPresent(locality -> locality.addOdaVirtualNull(modelPoint3d));
        }
    }

    /**
     * Applies the same view guards as addOdaVirtualNull before delegating the subtraction to the
     * locality.
     */
    public static void subOdaVirtualNull(final JSceneViewPanel<?,?> jSceneViewPanel, final Point3d modelPoint3d) {
        if (jSceneViewPanel.getSceneType() == SceneType.Net && jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.ThreeDimensional) {
            Optional.ofNullable(getViewLocality(jSceneViewPanel))
                    .ifPresent(locality -> locality.subOdaVirtualNull(modelPoint3d));
        }
    }
}
