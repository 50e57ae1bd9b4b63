/*
 * Caches icons in a two-level map, first by cache name and then by size, so each name and size
 * pair creates its icon only once. getSvgIcon looks up or builds an icon from an SVG resource,
 * while getIfcaIcon first unwraps wrapper objects to the object they hold, derives a cache name
 * from the object's type and falls back to IfcaImg on a miss. getIcon is the only lookup, and it
 * also makes sure an inner map exists for the name so that later puts can reach it.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Default icon handler:
 * caches icons by name and size.
 */
public final class DefaultSvgIconHandler
implements SvgIconHandler
{
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only way to get an
	 * instance.
	 */
	private static DefaultSvgIconHandler instance;
	/**
	 * Maps a cache name to its icons by size; Dimension keys match by width and height through
	 * equals.
	 */
	private Map<String, Map<Dimension, Icon>> icons = new HashMap<>();

	private DefaultSvgIconHandler() {}

	public static SvgIconHandler getInstance() {
		if (instance == null) {
			instance = new DefaultSvgIconHandler();
		}
		return instance;
	}

	/**
	 * Return the cached icon of the SVG resource {@code name + ".svg"}
	 * in the specified size, creating it if necessary.
	 */
	@Override
	public Icon getSvgIcon(String name, Dimension size) {
		// Besides the lookup, getIcon creates the inner map for this name, which is what lets the
		// put below call icons.get(name) without a null check.
		Icon icon = getIcon(name, size);
		if (icon == null) {
			icon = ImgUtil.createIcon(name + ".svg", size);
			// The key is a copy of size, so if the caller later changes its Dimension, the cached
			// entry still sits under the size it was made for.
			icons.get(name).put(size.getSize(), icon);
		}
		return icon;
	}

	@Override
	public Icon getIfcaIcon(Object object, Dimension size) {
		// Wrapper objects call the method again with the object they hold, so a node and the
		// instance inside it share one cache entry.
		if (object instanceof NodeInstance) {
			return getIfcaIcon(((NodeInstance) object).getInstance(), size);
		}
		if (object instanceof NodeInstancePort) {
			return getIfcaIcon(((NodeInstancePort) object).getPort(), size);
		}
		if (object instanceof Instance  && ((Instance) object).getCatalogObject()!=null) {
			return getIfcaIcon(((Instance) object).getCatalogObject(),size);
		}
		String name = null;
		// A port instance keeps name null, so its icon skips the cache and is made again on every
		// call.
		if (object instanceof PortInstance) {
			// port icons are not cached
		} else 	if (object instanceof Structure) {
			name = ((Structure)object).getName();
		} else if(object instanceof NetObject){
			// A NetObject's key is its class string plus its id, which gives each id its own
			// entry, for example the class string followed by 42.
			name = object.getClass().toString() + ((NetObject)object).getId();
		} else if(object instanceof CatalogObject){
			name = ((CatalogObject)object).getStructure().getName();
		} else if (object instanceof IconName) {
			name = ((IconName) object).getIconName();
		} else {
			// Any other object is keyed by its class string alone, so all objects of one class
			// share one icon per size.
			name = object.getClass().toString();
		}

		Icon icon = null;
		if (name != null) {
			icon = getIcon(name, size.getSize());
		}
		if (icon == null) {
			icon = IfcaImg.getIconByObject(object, size);
			if (name != null) {
				icons.get(name).put(size.getSize(), icon);
			}
		}
		return icon;
	}
	
	/**
	 * The icons null check covers a null map and starts a new one.
	 */
	private Icon getIcon(String name, Dimension dim) {
		if (icons == null) {
			icons = new HashMap<>();
		}
		Map<Dimension, Icon> dimMap = icons.get(name);
		if (dimMap == null) {
			dimMap = new HashMap<>();
			icons.put(name, dimMap);
		}
		return dimMap.get(dim);
	}


}
