/*
 * Supplies the symbol view's information dialog with a plugin that turns a picked drawing object
 * into the matching database model object. It resolves only block references that are not erased.
 * Their block table record is tested in turn as a catalog object, slot, port and pin record, and
 * the matching lookup class fetches the object by the id read from the record. Lookup failures are
 * logged and reported as null, so the dialog gets no object rather than an exception.
 */
package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;
import de.daldavik.infocable.geom.oda.view.event.info.ui.AbstractOdDbDatabaseInfoDialog;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;

import javax.swing.JComponent;

class SymbolViewOdDbDatabaseInfoDialog extends AbstractOdDbDatabaseInfoDialog implements SymbolViewOdDbBlockTableRecords {
	
	private static final long serialVersionUID = 1063719177247478892L;

	/**
	 * Symbol view the dialog belongs to; every lookup takes its database from it.
	 */
	private final JOdaSymbolView jOdaSymbolView;
	
	SymbolViewOdDbDatabaseInfoDialog(JOdaSymbolView jOdaSymbolView) {
		super(jOdaSymbolView);
		this.jOdaSymbolView = jOdaSymbolView;
	}

	@Override
	@SuppressWarnings("serial")
	protected <T extends JComponent & OdDbDatabaseCompound> AbstractOdaInformationPluginSupport createOdaInformationPluginSupport(T odDbdatabaseViewComponent) {
		return new AbstractOdaInformationPluginSupport(odDbdatabaseViewComponent) {
			@Override
			public IfcaDatabaseObject getIfcaDatabaseObject(Object object) {
				// Anything other than a live block reference, including null, ends at the null
				// return below.
				if (object instanceof OdDbBlockReference && ! ((OdDbBlockReference) object).isErased()) {
					try {
						return SymbolViewOdDbDatabaseInfoDialog.this.getIfcaDatabaseObject((OdDbBlockReference) object);
					}
					catch(SQLException | RuntimeException ex) {
						// SQL and runtime failures are only logged; the method then falls through
						// to return null.
						OdErrorLogger.logThrowable(ex);
					}
				}
				return null;
			}
		};
	}
	
	private IfcaDatabaseObject getIfcaDatabaseObject(OdDbBlockReference odDbBlockReference) throws SQLException {
		OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForRead);
		// The tests run in this fixed order and the first match wins, so a record that passes more
		// than one predicate is resolved as the earlier kind.
		if (predicateCatalogObjectRecord().test(odDbBlockTableRecord)) {
			return getCatalogObject(odDbBlockTableRecord);
		}
		else if (predicateSlotRecord().test(odDbBlockTableRecord)) {
			return getSlot(odDbBlockTableRecord);
		}
		else if (predicatePortRecord().test(odDbBlockTableRecord)) {
			return getPort(odDbBlockTableRecord);
		}
		else if (predicatePinRecord().test(odDbBlockTableRecord)) {
			return getPin(odDbBlockTableRecord);
		}
		// Records of none of the four kinds give no database object.
		return null;
	}
	
	private CatalogObject getCatalogObject(OdDbBlockTableRecord catalogBlockTableRecord) throws SQLException {
		CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(jOdaSymbolView.getDatabase());
		return catalogObjectMethods.getCatalogObject(getId(catalogBlockTableRecord));
	}
	
	private Slot getSlot(OdDbBlockTableRecord slotBlockTableRecord) throws SQLException {
		SlotMethods slotMethods = SlotMethods.getInstance(jOdaSymbolView.getDatabase());
		return slotMethods.getSlot(getId(slotBlockTableRecord));
	}
	
	private Port getPort(OdDbBlockTableRecord portBlockTableRecord) throws SQLException {
		PortMethods portMethods = PortMethods.getInstance(jOdaSymbolView.getDatabase());
		return portMethods.getPort(getId(portBlockTableRecord));
	}
	
	/**
	 * Pins have no lookup class of their own here; they are fetched through the port methods by
	 * the record's id.
	 */
	private Pin getPin(OdDbBlockTableRecord pinBlockTableRecord) throws SQLException {
		PortMethods portMethods = PortMethods.getInstance(jOdaSymbolView.getDatabase());
		return portMethods.getPinById(getId(pinBlockTableRecord));
	}
}
