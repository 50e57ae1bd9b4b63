package de.daldavik.infocable.modules.gruppen.app.ports.geom;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Tester von {@link SceneObject}s auf Zugehörigkeit zu {@link PortInstance}.
 *
 */
public class PortAuswahlPredicate implements IfcaPredicate, Predicate<SceneObject> {
	
	
	/**
	 * The supplier of excluded {@link NetObject}s.
	 */
	private final Supplier<List<NetObject>> excludedSupplier;
	

	/**
	 * Erzeugt einen neuen Test.
	 * 
	 * @param excludedSupplier A {@link Supplier} of the list of excluded {@link NetObject}s.
	 */
	public PortAuswahlPredicate(Supplier<List<NetObject>> excludedSupplier) {
		// The supplier is stored here and read on every test, so later changes to the excluded
		// list are taken into account.
		this.excludedSupplier = excludedSupplier;
	}
	
	
	@Override
	public boolean test(SceneObject sceneObject) {
		NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
		// Only scene objects backed by a PortInstance that is not yet in the excluded list pass.
		// Objects without a NetObject are rejected, and the supplier must not return null.
		return Objects.nonNull(netObject) &&
				netObject instanceof PortInstance &&
				!excludedSupplier.get().contains(netObject);
	}
	
}
