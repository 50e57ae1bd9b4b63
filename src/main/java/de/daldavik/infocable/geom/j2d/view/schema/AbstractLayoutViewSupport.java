package de.daldavik.infocable.geom.j2d.view.schema;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Abstract and basic implementation of a layout view support.
 * @param <V> Type of the layout view.
 */
public abstract class AbstractLayoutViewSupport<V extends SchemaLayoutView<?, ?>>
implements LayoutViewSupport<V>
{
	private Collection<Notify>  listeners;

	/**
	 * Notify the listener at once if the layout view exists,
	 * otherwise keep it until the view is created.
	 */
	@Override
	public void addNotify(Notify l) {
		// Once the view exists, the listener is called at once and not stored, so it never gets a
		// second notification.
		if (isLayoutViewCreated() ) {
			l.layoutViewHasBeenCreated( getLayoutView() );
		} else {
			if (listeners == null) {
				listeners = new LinkedHashSet<>();
			}
			listeners.add(l);
		}
	}

	@Override
	public void removeNotify(Notify l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	/**
	 * Notify all registered listeners that the layout view has been
	 * created and drop them.
	 *
	 * @param v Layout view.
	 */
	protected void notifyLayoutViewIsCreated(V v) {
		if (listeners != null) {
			listeners.forEach(
					l -> l.layoutViewHasBeenCreated(v)
					);
			// The listeners are dropped after one notification; those added later are called
			// directly by addNotify.
			listeners = null;
		}
	}

}
