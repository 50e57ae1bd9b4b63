package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbSymbolTableIterator;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * <p>
 * Vom jeweiligen Objekt abgeleitete Informationen.&nbsp;
 * </p>
 * 
 * 
 * 
 */
class OdDbBlockTableInfoPlugin extends AbstractOdDbObjectInfoPlugin {

	/**
	 * <p>
	 * Erstellt {@link OdDbBlockTableInfoPlugin OdDbBlockTableInfoPlugin}.
	 * </p>
	 * 
	 * @param odaInformationPluginSupport
	 *            zugehöriger OdaInformationPluginSupport
	 */
	OdDbBlockTableInfoPlugin(final AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super(odaInformationPluginSupport);
	}

	/**
	 * <p>
	 * Die Informationen enthalten alle OdDbBlockTableRecords.&nbsp;
	 * </p>
	 * 
	 * @return [class], [name] je OdDbBlockTableRecord<br>
	 *         null, wenn nicht {@link #test(Object) test()}
	 */
	@Override
	protected String getGeneralInfo(Object odDbObject) {
		if (this.test(odDbObject)) {
			final StringBuilder stringBuilder = new StringBuilder(2);
			try (final AutoCloseable odaMemoryTransaction = OdaMemoryTransaction
				.validateOdaMemoryTransaction()) {
				final OdDbBlockTable odDbBlockTable = OdDbBlockTable.cast((OdDbObject)odDbObject);
				// Runs start, done, getRecord and step until done, so an empty table gives an
				// empty string.
				final OdDbSymbolTableIterator odDbSymbolTableIterator = odDbBlockTable.newIterator();
				odDbSymbolTableIterator.start();
				while (!odDbSymbolTableIterator.done()) {
					// Reuses the parameter for the current record; short names come from the whole
					// support, so each record is described by whichever plugin accepts it.
					odDbObject = odDbSymbolTableIterator.getRecord();
					stringBuilder.append(String.format("\n%-25s %s\n",
						odDbObject.getClass().getSimpleName(),
						this.getOdaInformationPluginSupport().getShortName(odDbObject)));
					odDbSymbolTableIterator.step();
				}
			}
			catch (final Exception e) {
				// After an error the records read so far are still returned.
				OdErrorLogger.logThrowable(e);
			}
			return stringBuilder.toString();
		}
		return null;
	}

	/**
	 * <p>
	 * Testet auf OdDbBlockTable.&nbsp;
	 * </p>
	 * 
	 * @return true, wenn odDbObject != null und OdDbObject#isKindOf(OdDbBlockTable.desc())
	 */
	@Override
	public boolean test(final Object odDbObject) {
		return Objects.nonNull(odDbObject) && (odDbObject instanceof OdDbObject)
			&& ((OdDbObject)odDbObject).isKindOf(OdDbBlockTable.desc());
	}
}
