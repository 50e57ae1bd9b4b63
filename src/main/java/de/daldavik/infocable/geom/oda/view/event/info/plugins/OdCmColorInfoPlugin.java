package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdCmColor;

import java.util.Objects;

/**
 * <p>
 * Vom jeweiligen Objekt abgeleitete Informationen.&nbsp;
 * </p>
 * 
 * 
 * 
 */
class OdCmColorInfoPlugin extends AbstractOdDbObjectInfoPlugin {

	/**
	 * <p>
	 * Erstellt {@link OdCmColorInfoPlugin OdCmColorInfoPlugin}.
	 * </p>
	 * 
	 * @param odaInformationPluginSupport
	 *            zugehöriger OdaInformationPluginSupport
	 */
	OdCmColorInfoPlugin(final AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super(odaInformationPluginSupport);
	}

	/**
	 * <p>
	 * Liefert die Informationen zur Farbe.&nbsp;
	 * </p>
	 * 
	 * @return <p>
	 *         odCmColor.red()&nbsp;<br>
	 *         odCmColor.green()&nbsp;<br>
	 *         odCmColor.blue()&nbsp;<br>
	 *         </p>
	 *         <p>
	 *         null, wenn nicht {@link #test(Object) test()}
	 *         </p>
	 */
	@Override
	protected String getGeneralInfo(final Object odDbObject) {
		if (this.test(odDbObject)) {
			// Safe only after test; red, green and blue are appended with no separator added here.
			final OdCmColor odCmColor = ((OdCmColor)odDbObject);
			return this.getNumberInfo("odCmColor.red():", odCmColor.red()) +
				this.getNumberInfo("odCmColor.green():", odCmColor.green()) +
				this.getNumberInfo("odCmColor.blue():", odCmColor.blue());
		}
		return null;
	}

	/**
	 * <p>
	 * Testet auf OdCmColor.&nbsp;
	 * </p>
	 * 
	 * @return true, wenn odDbObject != null und eine Instanz von {@link OdCmColor} ist
	 */
	@Override
	public boolean test(final Object odDbObject) {
		return Objects.nonNull(odDbObject) && (odDbObject instanceof OdCmColor);
	}
}
