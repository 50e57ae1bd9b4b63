package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbSymbolTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.Optional;

/**
 * <p>
 * Vom jeweiligen Objekt abgeleitete Informationen.&nbsp;
 * </p>
 * 
 * 
 * 
 */
class OdDbBlockReferenceInfoPlugin extends AbstractOdDbObjectInfoPlugin {

	/**
	 * <p>
	 * Erstellt {@link OdDbBlockReferenceInfoPlugin OdDbBlockReferenceInfoPlugin}.
	 * </p>
	 * 
	 * @param odaInformationPluginSupport
	 *            zugehöriger OdaInformationPluginSupport
	 */
	OdDbBlockReferenceInfoPlugin(final AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super(odaInformationPluginSupport);
	}

	/**
	 * <p>
	 * Liefert eine Kurzbeschreibung des Objektes.&nbsp;
	 * </p>
	 *
	 * 
	 * @return Name des OdDbBlockReference, Name des OdDbBlockTableRecord
	 */
	@Override
	public String getShortName(final Object odDbObject) {
		if (this.test(odDbObject)) {
			// All native access runs inside the memory transaction, which is closed even when an
			// exception is thrown.
			try (final AutoCloseable odaMemoryTransaction = OdaMemoryTransaction
				.validateOdaMemoryTransaction()) {
				final OdDbBlockReference odDbBlockReference = OdDbBlockReference
					.cast((OdDbObject)odDbObject);
				// An erased reference is labelled as erased and its block record is not looked up.
				if (odDbBlockReference.isErased()) {
					return this.getBooleanInfo(
						String.format("\u272D %s \u279C isErased ",
							odDbBlockReference.getClass().getSimpleName()),
						odDbBlockReference.isErased());
				}
				final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil
					.getBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
				// A missing block table record is shown as "NULL". On an exception the error is
				// logged and null is returned.
				return String.format("\u272D %s \u279C %s", super.getShortName(odDbObject),
					Optional.ofNullable(odDbBlockTableRecord).map(OdDbSymbolTableRecord::getName)
						.orElseGet(() -> "NULL"));
			}
			catch (final Exception e) {
				OdErrorLogger.logThrowable(e);
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Liefert die Informationen zum Objekt.&nbsp;
	 * </p>
	 * 
	 * @return <p>
	 *         Name des OdDbBlockReference, Name des OdDbBlockTableRecord, Position, Winkel,
	 *         Skalierung, ggf. auch {@link IfcaDatabaseObjectInfoPlugin informationPlugin}&nbsp;
	 *         </p>
	 *         <p>
	 *         null, wenn nicht {@link #test(Object) test()}
	 *         </p>
	 * @see #getBooleanInfo(String, boolean)
	 * @see #getStringInfo(String, String)
	 * @see #getDoubleInfo(String, double)
	 */
	@Override
	protected String getGeneralInfo(final Object odDbObject) {
		if (this.test(odDbObject)) {
			// Parts built before an exception are still returned, as text cut off after the last
			// appended part.
			final StringBuilder stringBuilder = new StringBuilder(2);
			try (final AutoCloseable odaMemoryTransaction = OdaMemoryTransaction
				.validateOdaMemoryTransaction()) {
				final OdDbBlockReference odDbBlockReference = OdDbBlockReference
					.cast((OdDbObject)odDbObject);
				stringBuilder.append(this.getBlocktableRecordName(odDbBlockReference));
				stringBuilder.append("\n");
				Optional.ofNullable(odDbBlockReference.layer())
					.ifPresent(layerName -> {
						stringBuilder.append(this.getStringInfo("\u2261 Ebene:", layerName));
						stringBuilder.append("\n");
					});
				stringBuilder.append(this.getPositionInfo(odDbBlockReference));
				stringBuilder.append(this.getAngleDegreesInfo(odDbBlockReference));
				stringBuilder.append(this.getScaleFactorsInfo(odDbBlockReference));
				stringBuilder.append("\n");
				// Model info is appended only if the support resolves one; the dialog support
				// resolves only references that are not erased.
				Optional.ofNullable(this.getOdaInformationPluginSupport().getIfcaDatabaseObject(odDbObject))
					.map(this::getIfcaDatabaseObjectInfo)
					.ifPresent(stringBuilder::append);
			}
			catch (final Exception e) {
				OdErrorLogger.logThrowable(e);
			}
			return stringBuilder.toString();
		}
		return null;
	}

	private String getBlocktableRecordName(final OdDbBlockReference odDbBlockReference) {
		final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil
			.getBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
		// Without a block table record, the erased flag is shown in place of the name.
		return Optional.ofNullable(odDbBlockTableRecord)
			.map(odDbBlockTableRecord$ -> this.getStringInfo("OdDbBlockTableRecord:",
				odDbBlockTableRecord$.getName()))
			.orElseGet(() -> this.getBooleanInfo("isErased:", odDbBlockReference.isErased()));
	}

	/**
	 * <p>
	 * Liefert die Position zum OdDbBlockReference.&nbsp;
	 * </p>
	 * 
	 * @param odDbBlockReference
	 *            OdDbBlockReference mit Position
	 * @return <p>
	 *         x,y,z
	 *         </p>
	 * 
	 * @see #getStringInfo(String, String)
	 */
	private String getPositionInfo(final OdDbBlockReference odDbBlockReference) {
		final OdGePoint3d position = odDbBlockReference.position();
		// Two decimals per axis, for example "1.50 2.00 0.00".
		return this.getStringInfo("Position:",
			String.format("%.2f %.2f %.2f", position.getX(), position.getY(), position.getZ()));
	}

	private String getAngleDegreesInfo(final OdDbBlockReference odDbBlockReference) {
		// rotation() is in radians; pi/2 is shown as 90 degrees.
		final double andeg = Math.toDegrees(odDbBlockReference.rotation());
		return this.getDoubleInfo("Winkel[\u00B0]:", andeg);
	}

	/**
	 * <p>
	 * Liefert die Skalierungen zum OdDbBlockReference.&nbsp;
	 * </p>
	 * 
	 * @param odDbBlockReference
	 *            OdDbBlockReference, von dem Skalierungen ermittelt werden
	 * @return <p>
	 *         x-Skalierung, y-Skalierung, z-Skalierung
	 *         </p>
	 * 
	 * @see #getStringInfo(String, String)
	 */
	private String getScaleFactorsInfo(final OdDbBlockReference odDbBlockReference) {
		final OdGeScale3d odGeScale3d = odDbBlockReference.scaleFactors();
		return this.getStringInfo("Skalierung:", String.format("%.2f %.2f %.2f", odGeScale3d.getSx(),
			odGeScale3d.getSy(), odGeScale3d.getSz()));
	}

	private String getIfcaDatabaseObjectInfo(final IfcaDatabaseObject ifcaDatabaseObject) {
		// A new plugin is built on each call and the registered one is not reused.
		final IfcaDatabaseObjectInfoPlugin ifcaDatabaseObjectInfoPlugin =
			new IfcaDatabaseObjectInfoPlugin(this.getOdaInformationPluginSupport());
		return ifcaDatabaseObjectInfoPlugin.getGeneralInfo(ifcaDatabaseObject);
	}

	/**
	 * <p>
	 * Testet auf OdDbBlockReference.&nbsp;
	 * </p>
	 * 
	 * @return true, wenn odDbObject != null und OdDbObject#isKindOf(OdDbBlockReference.desc())
	 */
	@Override
	public boolean test(final Object odDbObject) {
		// isKindOf also accepts subclasses of OdDbBlockReference.
		return Objects.nonNull(odDbObject) && (odDbObject instanceof OdDbObject)
			&& ((OdDbObject)odDbObject).isKindOf(OdDbBlockReference.desc());
	}
}
