package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import de.daldavik.infocable.geom.app.view.info.AbstractInformationPlugin;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * <p>
 * Die Basisklasse der OdDb*InfoPlugins.
 * </p>
 * 
 */
abstract class AbstractOdDbObjectInfoPlugin extends AbstractInformationPlugin<Object>
	implements Predicate<Object> {

	AbstractOdDbObjectInfoPlugin(final AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super();

		// A null support fails here at construction instead of later when information is
		// requested.
		this.odaInformationPluginSupport = Objects.requireNonNull(odaInformationPluginSupport);

	}

	/**
	 * <p>
	 * Liefert eine Kurzbeschreibung des Objektes.&nbsp;
	 * </p>
	 * 
	 * @return einfacher Klassenname des Objektes, null, wenn nicht {@link #test(Object) test()}
	 */
	public String getShortName(final Object odDbObject) {
		// Objects this plugin does not handle return null, so other plugins can be asked.
		if (this.test(odDbObject)) {
			return odDbObject.getClass().getSimpleName();
		}
		return null;
	}

	/**
	 * <p>
	 * Liefert die Informationen der Basisklasse, sofern {@link #test(Object) test()} zutrifft.
	 * </p>
	 * 
	 * @return Informationen zum Objekt, null, wenn nicht {@link #test(Object) test()}
	 */
	@Override
	public String getInfo(final Object odDbObject) {
		// Same guard as getShortName: the base info is built only for accepted objects.
		if (this.test(odDbObject)) {
			return super.getInfo(odDbObject);
		}
		return null;
	}

	AbstractOdaInformationPluginSupport getOdaInformationPluginSupport() {
		return this.odaInformationPluginSupport;
	}

	private final AbstractOdaInformationPluginSupport odaInformationPluginSupport;
}
