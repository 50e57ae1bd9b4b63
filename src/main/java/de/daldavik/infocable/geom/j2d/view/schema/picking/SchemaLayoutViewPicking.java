/*
 * Configures picking for a schema layout view with a fixed model tolerance of 300 world units and
 * the scale-aware pick test wrapper. It also keeps an optional proxy function that falls back to
 * identity.
 */
package de.daldavik.infocable.geom.j2d.view.schema.picking;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.core.util.function.ProxyFunction;
import de.daldavik.infocable.geom.j2d.view.schema.SchemaLayoutView;

import java.util.Optional;

public class SchemaLayoutViewPicking extends J2DPicking {

	// Picktoleranz in Weltkoordinaten
	public static final float PICK_TOLERANCE = 300f;

	// Proxy Picking
	private ProxyFunction<J2DNode> proxyFunction;

	public SchemaLayoutViewPicking(final SchemaLayoutView<?, ?> schemaLayoutView) {
		// The view is not passed to the superclass; it reaches picking only through the wrapper
		// created in init.
		super(null);
		this.init(schemaLayoutView);
	}

	/**
	 * Initialisierung
	 */
	private void init(final SchemaLayoutView<?, ?> schemaLayoutView) {

		this.setPickModelTolerance(PICK_TOLERANCE);

		// abhaengig von der Picktolerance
		this.setPickTest(new SchemaLayoutViewPickTestWrapper(schemaLayoutView));
	}

	@Override
	public ProxyFunction<J2DNode> getProxyFunction() {

		// Without a proxy function, including after setting null, each node stands for itself.
		return Optional.ofNullable(this.proxyFunction).orElse(j2dNode -> j2dNode);
	}

	@Override
	public void setProxyFunction(final ProxyFunction<J2DNode> newProxyFunction) {

		this.proxyFunction = newProxyFunction;
	}
}
