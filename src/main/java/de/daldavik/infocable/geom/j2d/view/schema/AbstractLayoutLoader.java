package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.model.schema.Layout;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Load data to the current layout of a layout view.
 */
public class AbstractLayoutLoader<L extends Layout>
 implements UserModelLoaderListener2D {

	protected SchemaLayoutView<?, L> view;
	protected ILayoutLoader<L> layoutLoader;

	/**
	 * Create a loader for the specified <em>layout view</em>.
	 * @param view to use.
	 * @param layoutLoader Layout loader to use.
	 */
	public AbstractLayoutLoader(SchemaLayoutView<?, L> view,
			ILayoutLoader<L> layoutLoader) {
		super();
		this.view = view;
		this.layoutLoader = layoutLoader;
	}

	public ILayoutLoader<L> getLayoutLoader() {
		return layoutLoader;
	}
	public void setLayoutLoader(ILayoutLoader<L> layoutLoader) {
		this.layoutLoader = layoutLoader;
	}

	@Override
	public void loadSymbols(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
		// The loaded node is kept only in this local, so nothing here returns or attaches it; the
		// work is whatever the layout loader does as a side effect.
		J2DNode nodeToLoad = null;
		// load the current layout of the view, if there is one
		L layout = view.getCurrentLayout();
		// With no current layout nothing is loaded, which leaves the view empty.
		if (layout != null) {
			nodeToLoad = loadLayout(layout);
		}
	}

	protected J2DNode loadLayout(L layout) {
		try {
			return layoutLoader.loadLayout(view, layout);
		} catch (InterruptedException ex) {
			Logger.getLogger(AbstractLayoutLoader.class.getName())
			.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			return null;
		}
	}

}
