/*
 * Refresh key control for net views. On its first listener installation it registers a reset
 * listener, shared by every net view, with the global reset handler. Each model load it starts
 * first attaches a ReloadModelLoaderListener2D, so the refreshed views keep their current fit.
 */
package de.daldavik.infocable.geom.j2d.view.net.event;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.OdaRackViewUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Collection;
import java.util.Objects;

/**
 * J2DNetViewKeyControlRefresh.java
 *
 *
 *
 */
public class J2DNetViewKeyControlRefresh extends KeyViewControlRefresh {

	/**
	 * Static and created only while still null, so the reset listener is registered with
	 * GlobalResetHandler once, not once per view or control.
	 */
	private static GlobalResetListener globalResetListener;

	public J2DNetViewKeyControlRefresh(final J2DNetView j2DNetView) {
		super(j2DNetView, AwtEventControl.KeyControl);
	}

	@Override
	public void installListeners() {
		addGlobalResetHandler();
		super.installListeners();
	}

	private void addGlobalResetHandler() {
		if (Objects.isNull(globalResetListener)) {
			globalResetListener = new J2DNetViewGlobalResetListener();
			GlobalResetHandler.getInstance()
				.addGlobalResetListener(globalResetListener);
		}
	}

	protected void thinFactories() {
		Collection<Instance> presentRacks =
			SceneViewUtil.thinFactories(getJComponent());
		// original "racks" wieder einfügen...
		OdaRackViewUtil.replaceRackInstances(presentRacks);
	}

	@Override
	protected void loadModel() {
		((J2DNetView) getJComponent()).getUserModelLoader()
			.addUserModelLoaderListener(new ReloadModelLoaderListener2D());
		super.loadModel();
	}

}
