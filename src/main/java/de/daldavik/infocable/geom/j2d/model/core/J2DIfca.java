package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.Graphics2D;
import java.util.Optional;

/**
 * Pickable node bound to a NetObject, which gets scene support while attached.
 */
public abstract class J2DIfca<T extends NetObject> extends J2DPickable implements InstanceSupplier<T> {

	private T netObjectInstance;

	/** {@inheritDoc} */
	@Override
	public void setInstance(T newInstance) {
		// the old instance has to remove the scene support before the new one is attached
		Optional.ofNullable(getInstance()).ifPresent(i -> i.removeSceneSupport(this));
		this.netObjectInstance = newInstance;
		// A null instance simply leaves the node unbound.
		Optional.ofNullable(this.netObjectInstance).ifPresent(i -> i.addSceneSupport(this));
	}
	
	/** {@inheritDoc} */
	@Override
	public T getInstance() {
		return this.netObjectInstance;
	}
	
	/**
	 * Get the {@link J2DIfcaModel} of this node.
	 *
	 * @param graphics2D a {@link Graphics2D}.
	 * @return the {@link J2DIfcaModel}, the {@link Graphics2D} is used as back up.
	 */
	protected final J2DIfcaModel getJ2DIfcaModel(Graphics2D graphics2D) {
		// The scene model wins; the view in the Graphics2D hint is only used as a fallback and may
		// also give null.
		return Optional.ofNullable(getSceneModel()).orElse(getJ2DIfcaModelFromGraphics2D(graphics2D));
	}

	@Override
	public J2DIfcaModel getSceneModel() {
		// Throws ClassCastException when the model is not a J2DIfcaModel.
		return (J2DIfcaModel) super.getSceneModel();
	}
	/**
	 * Get the {@link J2DIfcaModel} from the {@link Graphics2D}.
	 *
	 * @param graphics2D a {@link Graphics2D}
	 * @return a {@link J2DIfcaModel}
	 */
	private J2DIfcaModel getJ2DIfcaModelFromGraphics2D(Graphics2D graphics2D) {
		// Null when there is no view hint or its model is not a J2DIfcaModel.
		return Optional.ofNullable((J2DView) graphics2D.getRenderingHint(J2DView.KEY_J2DVIEW))
				.map(JSceneViewPanel::getSceneModel)
				.filter(J2DIfcaModel.class::isInstance)
				.map(J2DIfcaModel.class::cast)
				.orElse(null);
	}
	
	@Override
	public J2DNode clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		// Shows the bound instance when present.
		return Optional.ofNullable(getInstance()).map(Object::toString).orElseGet(super::toString);
	}
}
