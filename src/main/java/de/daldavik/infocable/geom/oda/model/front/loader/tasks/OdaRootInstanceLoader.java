/*
 * Builds the front symbols for the instances held by a front root and lines them up from left to
 * right. perform opens a memory transaction and gets the root-instance scene category. It then
 * walks the root's instances in list order. For each one it reuses an existing symbol when racks
 * are added, or else creates one through a factory tied to that category. Each symbol is then
 * placed right of the one before it via order. Only the newly created symbols are collected, and
 * get() returns them once perform has run.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.instance.OdaFrontInstanceFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class OdaRootInstanceLoader extends AbstractOdaFrontLoader implements OdaRootInstanceOrder, Supplier<Collection<OdaFrontInstance>> {

    /**
     * Receives only the symbols created during perform, not the reused ones; it stays empty until
     * perform runs.
     */
    private final Collection<OdaFrontInstance> loadedOdaFrontInstances = new ArrayList<>(2);

    public OdaRootInstanceLoader(final IfcaDatabase ifcaDatabase,
                                 final OdaFrontRoot odaFrontRoot) {
        super(getIdentifier(odaFrontRoot),
                ifcaDatabase, odaFrontRoot);
    }

    /**
     * Chooses the resource key by scene type: Schacht scenes get one key, and every other scene
     * type gets the other.
     */
    private static String getIdentifier(final OdaFrontRoot odaFrontRoot) {
        if (odaFrontRoot.getSceneType() == SceneType.Schacht) {
            return FrontLoaderResourceUtil.getString("dddf7cfc-8af6-4fb5-9e0d-3a8733f53114");
        }
        return FrontLoaderResourceUtil.getString("3e96cfb9-0a86-469f-bb9a-f732a8c6f2e2");
    }

    @Override
    public Collection<OdaFrontInstance> get() {
        return loadedOdaFrontInstances;
    }

    public void perform()
            throws Throwable {
        // The try-with-resources closes the transaction after the loop, also when a symbol fails
        // to load.
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdaFrontRoot odaFrontRoot = getInstance();
            // The same category is handed to the factory below, so created symbols and looked-up
            // symbols share it.
            OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(odaFrontRoot,
                    FrontCategory.RootInstanceCategory,
                    true);
            OdaFrontInstanceFactory odaFrontInstanceFactory = createOdaFrontInstanceFactory(odaMemoryTransaction,
                    odaSceneCategory);
            List<Instance> rackInstances = odaFrontRoot.getInstance();

            OdaFrontInstance odaInstanceLeft = null;
            for (Instance rackInstance : rackInstances) {
                OdaFrontInstance odaInstanceRight = null;
                // When addRacks is off, no lookup happens and every instance gets a freshly
                // created symbol.
                if (RackViewOptions.getInstance().addRacks()) {
                    odaInstanceRight = (OdaFrontInstance) odaSceneCategory.getOdaSceneSymbol(rackInstance);
                }

                // The symbol is still null here either because the lookup was skipped or because
                // the category had no symbol for this instance.
                if (Objects.isNull(odaInstanceRight)) {
                    odaInstanceRight = odaFrontInstanceFactory.createOdaFrontSymbol(null,
                            rackInstance);
                    // The factory may return null; such a result is not collected.
                    Optional.ofNullable(odaInstanceRight).ifPresent(loadedOdaFrontInstances::add);
                }
                // On the first pass the left symbol is null, so nothing moves. If a creation
                // yields null, that step is skipped and the next symbol also stays put, because it
                // then has no left neighbour. For example, with instances A, B and C where B gives
                // null, neither B nor C is moved.
                order(odaInstanceLeft, odaInstanceRight);
                odaInstanceLeft = odaInstanceRight;
            }
        }
    }

    /**
     * The anonymous subclass overrides the category lookup to always return the given category, so
     * every symbol the factory builds lands in the root-instance category.
     */
    private OdaFrontInstanceFactory createOdaFrontInstanceFactory(OdaMemoryTransaction odaMemoryTransaction,
                                                                  OdaSceneCategory odaSceneCategory) {
        return new OdaFrontInstanceFactory(odaMemoryTransaction,
                getInstance(),
                true) {
            @Override
            protected OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject,
                                                           Instance instance) {
                return odaSceneCategory;
            }
        };
    }

    @Override
    public void order(OdaFrontInstance odaInstanceLeft, OdaFrontInstance odaInstanceRight)
            throws Exception {
        // Guards the default placement, which would otherwise dereference both symbols.
        if (Objects.nonNull(odaInstanceLeft) && Objects.nonNull(odaInstanceRight)) {
            OdaRootInstanceOrder.super.order(odaInstanceLeft, odaInstanceRight);
        }
    }

}
