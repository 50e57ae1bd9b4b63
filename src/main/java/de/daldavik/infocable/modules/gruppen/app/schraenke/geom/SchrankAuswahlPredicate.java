package de.daldavik.infocable.modules.gruppen.app.schraenke.geom;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Ein {@link IfcaPredicate} (auch für {@link Predicate Predicate&lt;SceneObject&gt;}), um zu prüfen, ob eine {@link SceneObject} ausgewählt
 * werden darf.
 */
public class SchrankAuswahlPredicate implements IfcaPredicate, Predicate<SceneObject> {

    /**
     * Ein {@link Supplier}, welcher die Liste aller {@link NetObject} zurückgibt, die nicht ausgewählt werden dürfen.
     */
    private final Supplier<List<NetObject>> excludedSupplier;

    /**
     * Konstruktor.
     *
     * @param excludedSupplier {@link Supplier}, der die auszuschließenden {@link NetObject NetObjects} zurückgibt.
     */
    public SchrankAuswahlPredicate(Supplier<List<NetObject>> excludedSupplier) {
        this.excludedSupplier = excludedSupplier;
    }

    /**
     * Prüft, ob das {@link SceneObject} einen Schrank darstellt, der nicht ausgeschlossen ist.
     *
     * @param sceneObject die zu testende {@link SceneObject}.
     * @return ob das angegebene {@link SceneObject} ausgewählt werden darf oder nicht.
     */
    @Override
    public boolean test(SceneObject sceneObject) {
        // Objects without an attached net object are rejected before the rack check, so the type
        // test never sees null.
        NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
        // The exclusion list is fetched anew on every test, so cabinets added to the group since
        // the last call are excluded at once.
        return Objects.nonNull(netObject)
                && IS_RACK_INSTANCE.test(netObject)
                && !excludedSupplier.get().contains(netObject);
    }

}
