/*
 * Provides static helpers that act on the first open rack view reported by SceneViewObserver;
 * every view-bound helper does nothing or returns empty when no rack view is open. Other helpers
 * keep model links consistent when an installation is attached to or detached from an instance or
 * slot, and classify instances by structure codes. thinFactories and replaceRackInstances swap the
 * view's root instances for objects reread from the database, and replaceRackInstances then
 * reloads the view through its model loader.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.text.factory.RuleTextSymbolGroupFactory;
import de.daldavik.infocable.geom.app.view.FitToProperties;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class OdaRackViewUtil {

    private OdaRackViewUtil() {
        /* conveniences */
    }

    /**
     * The global add-to-selection setting is switched to the requested value only for the duration
     * of the fit, then set back to its previous value. Nothing happens when none of the net
     * objects has a symbol in the view.
     */
    public static void fitToRackObjects(boolean addToSelection,
                                        NetObject... netObjects) {
        getOptionalOdaRackView().ifPresent(odaRackView -> {
            OdaSceneSymbol<?>[] odaSceneSymbols = odaRackView.getOdaSceneSymbols(netObjects);
            if (odaSceneSymbols.length > 0) {
                Boolean isAddSelection = FitToProperties.getInstance().isAddSelection();
                FitToProperties.getInstance().addToSelection(addToSelection);
                odaRackView.fitSceneObjects(odaSceneSymbols, true);
                FitToProperties.getInstance().addToSelection(isAddSelection);
            }
        });
    }

    public static void clearSelectedObjects() {
        getOptionalOdaRackView().ifPresent(odaRackView ->
                odaRackView.getSceneSelectionModel().clearSelectedObjects());
    }

    public static void clearHighlightedObjects() {
        getOptionalOdaRackView().ifPresent(odaRackView ->
                odaRackView.getSceneSelectionModel().clearHighlightedObjects());
    }

    public static void display() {
        getOptionalOdaRackView().ifPresent(odaRackView -> {
            if (!odaRackView.getCanvas().isAnimating()) {
                odaRackView.getCanvas().display();
            }
        });
    }


    /**
     * Returns false when no rack view is open, and also when the instance is not among the view's
     * loaded root instances.
     */
    public static boolean isOpenRackInstance(Instance instance) {
        return getOptionalOdaRackView().filter(
                odaRackView -> odaRackView.getInstance().contains(instance)).isPresent();
    }


    /**
     * Empty when no rack view is open. The category lookups below follow the same pattern with
     * other front categories.
     */
    public static Optional<OdaSceneCategory> getOptionalRackCategory() {
        return getOptionalOdaRackView()
                .map(odaRackView -> odaRackView.getOdaSceneRoot()
                        .getOdaSceneCategory(FrontCategory.RootInstanceCategory));
    }

    public static Optional<OdaSceneCategory> getOptionalInstalltionCategory() {
        return getOptionalOdaRackView()
                .map(odaRackView -> odaRackView.getOdaSceneRoot()
                        .getOdaSceneCategory(FrontCategory.InstallationCategory));
    }

    public static Optional<OdaSceneCategory> getOptionalPortCategory() {
        return getOptionalOdaRackView()
                .map(odaRackView -> odaRackView.getOdaSceneRoot()
                        .getOdaSceneCategory(FrontCategory.PortCategory));
    }

    public static Optional<OdaSceneCategory> getOptionalPpvCategory() {
        return getOptionalOdaRackView()
                .map(odaRackView -> odaRackView.getOdaSceneRoot()
                        .getOdaSceneCategory(FrontCategory.PpvCategory));
    }


    /**
     * The installation category is searched first and the root category second. Because
     * Optional.map turns a null result into empty, the result is empty both when no view is open
     * and when neither lookup finds the instance.
     */
    public static Optional<OdaFrontInstance> getOptionalOdaFrontInstance(Instance instance) {
        return getOptionalOdaRackView().map(
                odaRackView -> Optional.ofNullable(
                                odaRackView.getOdaFrontInstance(FrontCategory.InstallationCategory, instance))
                        .orElseGet(() -> odaRackView.getOdaFrontInstance(FrontCategory.RootInstanceCategory, instance))
        );
    }


    /**
     * An Instance parent gets a new child link carrying the visibility flag. A SlotInstance parent
     * takes the installation as its slot object, and visible is then unused. Any other parent type
     * is left unchanged.
     */
    public static void addChildInstanceToParentNetObject(
            NetObject parentNetObject, Instance installation, boolean visible) {
        if (parentNetObject instanceof Instance) {
            ((Instance) parentNetObject).addChildInstance(
                    new InstanceChildInstance((Instance) parentNetObject, installation, visible));
        } else if (parentNetObject instanceof SlotInstance) {
            ((SlotInstance) parentNetObject).setSlotObject(installation);
        }
    }

    public static void removeChildInstanceFromParentNetObject(
            NetObject parentNetObject, Instance installation) {
        if (parentNetObject instanceof Instance) {
            removeChildInstance((Instance) parentNetObject, installation);
        } else if (parentNetObject instanceof SlotInstance) {
            removeFromSlotInstance((SlotInstance) parentNetObject, installation);
        }
    }

    /**
     * Only child links that are installations and whose installation equals the given one are
     * removed, and every match is removed.
     */
    public static void removeChildInstance(Instance parentInstance, Instance installation) {
        Predicate<InstanceChildInstance> predicate =
                t -> t.isInstalltion() && t.getInstallation().equals(installation);
        parentInstance.getChildren(predicate).forEach(parentInstance::removeChildInstance);
    }

    /**
     * The slot is cleared only when it holds this exact object (an identity check), so a different
     * object in the slot is kept.
     */
    public static void removeFromSlotInstance(SlotInstance slotInstance, Instance slotObject) {
        if (slotInstance.getSlotObject() == slotObject) {
            slotInstance.setSlotObject(null);
        }
    }

    /**
     * True when StructureConstants.testInstance matches the instance against either of the two
     * structure codes given here.
     */
    public static boolean isRackType(Instance instance) {
        return StructureConstants.testInstance(instance, "GESTELL", "SCHRANK");
    }

    /**
     * The instance must not match the cable codes, must not have isTknAdded set, and must have a
     * mounting point.
     */
    public static boolean isInstallation(Instance instance) {
        return !isCableInstance(instance) && !instance.isTknAdded()
                && Objects.nonNull(instance.getMountingPoint());
    }

    public static boolean isCableInstance(Instance instance) {
        return StructureConstants.testInstance(instance, "KABEL", "KKABEL");
    }


    /**
     * Removes the objects shown in the rack view from the factories and
     * replaces the loaded rack instances with freshly read ones.
     */
    public static void thinFactories() {
        // Nothing happens when no view is open or when it has no loaded root instances.
        getOptionalOdaRackView().ifPresent(odaRackView -> {
            Collection<Instance> loadedRackInstances = odaRackView.getInstance();
            if (!loadedRackInstances.isEmpty()) {
                IfcaDatabase db = odaRackView.getDatabase();
                InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
                ConnectFactory connectFactory = ConnectFactory.getFactory(db, ConnectFactory.class);
                // The view's rule text groups are removed first, then every scene object under the
                // root (the predicate accepts all) is mapped to its net object.
                RuleTextSymbolGroupFactory.getFactory(db, RuleTextSymbolGroupFactory.class).removeAllRuleTextSymbolGroups(odaRackView);
                SceneObjectCollector.collectFromRoot(odaRackView.getSceneModel().getSceneRoot(), (sceneObject) -> true, true)
                        .forEach(sceneObject -> {
                            // Each object is removed by id from the factory for its type. Null or
                            // unlisted types match no branch and are skipped.
                            NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
                            if (netObject instanceof Instance) {
                                instanceFactory.removeInstance(netObject.getId());
                            } else if (netObject instanceof PortInstance) {
                                instanceFactory.removePortInstance(netObject.getId());
                            } else if (netObject instanceof SlotInstance) {
                                instanceFactory.removeSlotInstance(netObject.getId());
                            } else if (netObject instanceof Ppv) {
                                connectFactory.removePpv(netObject.getId());
                            }
                        });
                // After the cached objects are removed, the view's root symbols are pointed at
                // freshly read instances.
                replaceLoadedRackInstances(loadedRackInstances);
            }
        });
    }

    /**
     * Only rack instances that are loaded in the view and also present in the argument are reread,
     * and the view is reloaded only if at least one remains.
     */
    public static void replaceRackInstances(Collection<Instance> presentRackInstances) {
        if (!presentRackInstances.isEmpty()) {
            getOptionalOdaRackView().ifPresent(odaRackView -> {
                Collection<Instance> loadedRackInstances = odaRackView.getInstance();
                loadedRackInstances.retainAll(presentRackInstances);
                if (!loadedRackInstances.isEmpty()) {
                    replaceLoadedRackInstances(loadedRackInstances);
                    loadOdaRackView();
                }
            });
        }
    }

    /**
     * The view is looked up again, and each instance is reread by id and set on its root-category
     * symbol. Any SQLException or RuntimeException, including a symbol that is not found, is
     * logged and ends the loop, so later instances keep their old objects.
     */
    private static void replaceLoadedRackInstances(Collection<Instance> loadedRackInstances) {
        OdaRackView odaRackView = getOptionalOdaRackView().orElse(null);
        if (Objects.nonNull(odaRackView)) {
            InstanceMethods instanceMethods = InstanceMethods.getInstance(odaRackView.getDatabase());
            try {
                for (Instance loadedRackInstance : loadedRackInstances) {
                    Instance replacementRackInstance = instanceMethods.getInstanceById(loadedRackInstance.getId());
                    OdaFrontInstance odaFrontInstance = odaRackView.getOdaFrontInstance(
                            FrontCategory.RootInstanceCategory, loadedRackInstance);
                    odaFrontInstance.setInstance(replacementRackInstance);
                }
            } catch (SQLException | RuntimeException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    /**
     * A load still in progress is interrupted before a new user-model load starts.
     */
    public static void loadOdaRackView() {
        getOptionalOdaRackView()
                .map(AbstractOdaFrontView::getUserModelLoader)
                .ifPresent(odaFrontModelLoader -> {
                    if (odaFrontModelLoader.isLoading()) {
                        odaFrontModelLoader.interrupt();
                    }
                    odaFrontModelLoader.loadUserModel(true, null);
                });
    }

    /**
     * Picks the first OdaRackView in the observer's stream. Which view is first when several are
     * open is decided by SceneViewObserver.
     */
    public static Optional<OdaRackView> getOptionalOdaRackView() {
        return SceneViewObserver.getInstance().stream(OdaRackView.class).findFirst();
    }

}
