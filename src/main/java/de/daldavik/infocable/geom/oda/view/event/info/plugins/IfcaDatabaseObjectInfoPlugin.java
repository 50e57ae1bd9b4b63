/*
 * Describes model objects (IfcaDatabaseObject) for the info dialog as a short HTML label and as
 * multi-line general info. The support registers one instance, and the block-reference plugin
 * creates another to describe the model object linked to a block. General info starts with a name
 * line and adds angle, points, token locations or a nested slot object, depending on the first
 * matching type. Every entry point first checks test, so non-model objects and null yield null.
 */
package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.model.core.CatalogEntity;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * <p>
 * Vom jeweiligen Objekt abgeleitete Informationen.&nbsp;
 * </p>
 * 
 * 
 * 
 */
class IfcaDatabaseObjectInfoPlugin extends AbstractOdDbObjectInfoPlugin {

	/**
	 * <p>
	 * Erstellt {@link IfcaDatabaseObjectInfoPlugin IfcaDatabaseObjectInfoPlugin}.
	 * </p>
	 * 
	 * @param odaInformationPluginSupport
	 *            zugehöriger OdaInformationPluginSupport
	 */
	IfcaDatabaseObjectInfoPlugin(final AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		// The base constructor applies requireNonNull, so a null support throws
		// NullPointerException here.
		super(odaInformationPluginSupport);
	}

	/**
	 * <p>
	 * Liefert eine Kurzbeschreibung des Objektes.&nbsp;
	 * </p>
	 *
	 * 
	 * @return <p>
	 *         "&lt;html&gt;%s[%d]: &lt;b&gt;%s&lt;/b&gt;&lt;/html&gt;", Typname, ID, Name&nbsp;
	 *         </p>
	 *         <p>
	 *         "&lt;html&gt;%s[%d]: &lt;i&gt;%s&lt;/i&gt;&lt;/html&gt;", Typname, ID, Text&nbsp;
	 *         </p>
	 */
	@Override
	public String getShortName(final Object odDbObject) {
		if (this.test(odDbObject)) {
			// NetObject is checked before CatalogEntity, so an object of both types shows its
			// NetObject name. A null name prints as empty: class X with id 42 and name "A" gives
			// "<html>X[42]: <b>A</b></html>".
			if (odDbObject instanceof NetObject) {
				return String.format("<html>%s[%d]: <b>%s</b></html>", odDbObject.getClass().getSimpleName(),
					((IfcaDatabaseObject)odDbObject).getId(),
					Optional.ofNullable(((NetObject)odDbObject).getName()).orElse(""));
			}
			if (odDbObject instanceof CatalogEntity) {
				return String.format("<html>%s[%d]: <b>%s</b></html>", odDbObject.getClass().getSimpleName(),
					((IfcaDatabaseObject)odDbObject).getId(),
					Optional.ofNullable(((CatalogEntity)odDbObject).getName()).orElse(""));
			}
			// Text objects show their text in italics rather than bold.
			if (odDbObject instanceof TextDbObject) {
				return String.format("<html>%s[%d]: <i>%s</i></html>", odDbObject.getClass().getSimpleName(),
					((TextDbObject)odDbObject).getId(),
					Optional.ofNullable(((TextDbObject)odDbObject).getText()).orElse(""));
			}
		}
		// Model objects of none of the three types also get null, the same as failed tests.
		return null;
	}

	/**
	 * <p>
	 * Liefert die Informationen zum Objekt.&nbsp;
	 * </p>
	 * 
	 * @return <p>
	 *         Name des Objekttyps und ID (nach Typ unterschiedlich)<br>
	 * </p>
	 *         <p>
	 *         null, wenn nicht {@link #test(Object) test()}
	 *         </p>
	 * 
	 * @see #getPoint3dInfo(Point3d)
	 */
	@Override
	protected String getGeneralInfo(final Object odDbObject) {
		if (this.test(odDbObject)) {
			final String nameInfo = this.getNameInfo(odDbObject);
			// Only the first matching type of Instance, Tkn and SlotInstance adds details, so a
			// Tkn that is also an Instance gets instance info only.
			if (odDbObject instanceof Instance) {
				return nameInfo + this.getInstanceInfo((Instance)odDbObject);
			}
			if (odDbObject instanceof Tkn) {
				return nameInfo + this.getTknInfo((Tkn)odDbObject);
			}
			if (odDbObject instanceof SlotInstance) {
				return nameInfo + this.getSlotInstanceInfo((SlotInstance)odDbObject);
			}
			// For types without a name or text this is the empty string from getNameInfo.
			return nameInfo;
		}
		return null;
	}

	/**
	 * Each optional part is prefixed with its own newline, so a missing token or mounting point
	 * adds nothing.
	 */
	private String getInstanceInfo(final Instance instanceObject) {
		return "\n" + this.getDoubleInfo("Winkel[\u00B0]:", instanceObject.getAngle())
			+ Optional.ofNullable(instanceObject.getTkn()).map(tknObject -> "\n" + this.getTknInfo(tknObject))
				.orElse("")
			+ Optional.ofNullable(instanceObject.getMountingPoint()).map(point3d -> "\n" + this.getPoint3dInfo(point3d))
				.orElse("");
	}

	/**
	 * Each location yields a cpf_id, an etg_id and a point, and entries are joined by newlines.
	 * With no locations the result is just "\n".
	 */
	private String getTknInfo(final Tkn tknObject) {
		return "\n" + tknObject.getTknLocations().stream()
			.map(tknLocationObject -> this.getNumberInfo("cpf_id:", tknLocationObject.getCpfId())
				+ this.getNumberInfo("etg_id:", tknLocationObject.getEtgId())
				+ this.getPoint3dInfo(tknLocationObject.getLocation()))
			.reduce((s1, s2) -> s1 + "\n" + s2).orElse("");
	}

	/**
	 * The slot object is described recursively through getGeneralInfo. If it is not a model
	 * object, that returns null and the nested part is omitted.
	 */
	private String getSlotInstanceInfo(final SlotInstance slotInstanceObject) {
		return "\n" + this.getDoubleInfo("Winkel[\u00B0]:", slotInstanceObject.getMountingAngle())
			+ Optional.ofNullable(slotInstanceObject.getMountingPoint()).map(point3d -> "\n" + this.getPoint3dInfo(point3d))
				.orElse("")
			+ Optional.ofNullable(slotInstanceObject.getSlotObject()).map(this::getGeneralInfo).map(info -> "\n" + info)
				.orElse("");
	}

	/**
	 * The cast is safe only because every caller has already passed test.
	 */
	private String getNameInfo(final Object odDbObject) {
		final String label = String.format("%s[%d]:", odDbObject.getClass().getSimpleName(),
			((IfcaDatabaseObject)odDbObject).getId());
		if (odDbObject instanceof NetObject) {
			return this.getStringInfo(label,
				Optional.ofNullable(((NetObject)odDbObject).getName()).orElse(""));
		}
		if (odDbObject instanceof CatalogEntity) {
			return this.getStringInfo(label,
				Optional.ofNullable(((CatalogEntity)odDbObject).getName()).orElse(""));
		}
		if (odDbObject instanceof TextDbObject) {
			return this.getStringInfo(label,
				Optional.ofNullable(((TextDbObject)odDbObject).getText()).orElse(""));
		}
		return "";
	}

	/**
	 * <p>
	 * Liefert die Werte und Informationen zum Point3d.&nbsp;
	 * </p>
	 * 
	 * @return <p>
	 *         point3d.getX(), Wert<br>
	 *         point3d.getY(), Wert<br>
	 *         point3d.getZ(), Wert
	 *         </p>
	 */
	private String getPoint3dInfo(final Point3d point3d) {
		// The three values are concatenated with no separator added here, so any layout comes from
		// getDoubleInfo.
		return this.getDoubleInfo("point3d.getX():", point3d.getX()) +
			this.getDoubleInfo("point3d.getY():", point3d.getY()) +
			this.getDoubleInfo("point3d.getZ():", point3d.getZ());
	}

	/**
	 * <p>
	 * Testet auf IfcaDatabaseObject.&nbsp;
	 * </p>
	 * 
	 * @return true, wenn odDbObject != null und eine Instanz von {@link IfcaDatabaseObject} ist
	 */
	@Override
	public boolean test(final Object odDbObject) {
		// Null fails this check, so null input never reaches the casts in the other methods.
		return Objects.nonNull(odDbObject) && (odDbObject instanceof IfcaDatabaseObject);
	}
}
