package de.daldavik.infocable.modules.zutrittskontrolle.event;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.IfcaWriteAccess;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.Periods;
import de.daldavik.infocable.modules.zutrittskontrolle.view.WeekdaysDialog;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZuordnungsTableCellRenderer;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZutTable;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ZutrittskontrollePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe.SchliessgruppenPanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.SchluesselPanel;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The support the access control works with in the program: its database, the place chosen as tree
 * selection (a {@link Locality}, whose floor or building restricts the access table), the icons of
 * its keys, the write right and the listeners its events go to.
 */
public class AccessControlSupportImpl implements AccessControlSupport, IfcaWriteAccess {

	/**
	 * The icons of the keys the views ask for; any other key is an icon name, any other object is
	 * looked up as the program's icons are.
	 */
	private static final Map<String, Object> ICONS = Map.ofEntries(
			Map.entry(ZutrittskontrollePanel.KEY_LOCK_ICON, "catalog/schloss"),
			Map.entry(NamePanel.KEY_SCHLOSS_ICON, "catalog/schloss"),
			Map.entry(WeekdaysDialog.KEY_LOCK_ICON, "catalog/schloss"),
			Map.entry(ZutrittskontrollePanel.KEY_KEY_ICON, "catalog/schluessel"),
			Map.entry(NamePanel.KEY_SCHLUESSEL_ICON, "catalog/schluessel"),
			Map.entry(ZutrittskontrollePanel.KEY_LOCKGROUP_ICON, IconName.GROUPS),
			Map.entry(NamePanel.KEY_GROUP_ICON, IconName.GROUPS),
			Map.entry(ZuordnungsTableCellRenderer.KEY_GROUP_ICON, IconName.GROUPS),
			Map.entry(ZutrittskontrollePanel.KEY_EMPLOYEE_ICON, IconName.CONTACT),
			Map.entry(NamePanel.KEY_CONTACT_ICON, IconName.CONTACT),
			Map.entry(ZuordnungsTableCellRenderer.KEY_CONTACT_ICON, IconName.CONTACT),
			Map.entry(ZuordnungsTableCellRenderer.KEY_AREA_ICON, Area.class),
			Map.entry(ZuordnungsTableCellRenderer.KEY_BUILDING_ICON, Building.class),
			Map.entry(ZuordnungsTableCellRenderer.KEY_FLOOR_ICON, Floor.class),
			Map.entry(ZuordnungsTableCellRenderer.KEY_ZONE_ICON, Zone.class),
			Map.entry(ZutTable.KEY_ALL_ICON, IconName.ALL),
			Map.entry(WeekdaysDialog.KEY_ADD_ICON, IconName.PLUS),
			Map.entry(WeekdaysDialog.KEY_NEW_ICON, IconName.NEW),
			Map.entry(WeekdaysDialog.KEY_DELETE_ICON, IconName.MINUS_RED),
			Map.entry(WeekdaysDialog.KEY_SAVE_ICON, IconName.SAVE),
			Map.entry(WeekdaysDialog.KEY_EDIT_ICON, IconName.NAME),
			Map.entry(Periods.KEY_NEWPERIOD_ICON, IconName.NEW),
			Map.entry(Periods.KEY_ADDROWAFTER_ICON, IconName.SHIFT_RIGHT_PLUS),
			Map.entry(Periods.KEY_ADDROWBEFORE_ICON, IconName.SHIFT_LEFT_PLUS),
			Map.entry(Periods.KEY_SPLIROW_ICON, IconName.DISASSEMBLE),
			Map.entry(Periods.KEY_MERGEROWS_ICON, IconName.COUPLER),
			Map.entry(Periods.KEY_DELETEROW_ICON, IconName.MINUS_RED),
			Map.entry(SchliessgruppenPanel.KEY_NEW_ICON, IconName.NEW),
			Map.entry(SchliessgruppenPanel.KEY_DELETE_ICON, IconName.MINUS_RED),
			Map.entry(AbstractZuordnung.KEY_LEFT_ICON, IconName.SHIFT_LEFT),
			Map.entry(AbstractZuordnung.KEY_RIGHT_ICON, IconName.SHIFT_RIGHT),
			Map.entry(AbstractZuordnung.KEY_CLEAR_ICON, IconName.UNDO_ALL),
			Map.entry(SchluesselPanel.KEY_NEW_ICON, IconName.NEW),
			Map.entry(SchluesselPanel.KEY_COPY_ICON, IconName.COPY),
			Map.entry(SchluesselPanel.KEY_DELETE_ICON, IconName.MINUS_RED),
			Map.entry(SchluesselPanel.KEY_SAVE_ICON, IconName.SAVE),
			Map.entry(SchluesselPanel.KEY_CANCEL_ICON, IconName.UNDO));

	/**
	 * Stored as given.
	 */
	private final IfcaDatabase database;

	/**
	 * Listeners may be added or removed while an event is being sent. Each forEach walks a
	 * snapshot, so a listener added during an event is not called for that event.
	 */
	private final Collection<AccessControlListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Null until setTreeSelection is called. Any object may be stored; getConstraint restricts
	 * only for a Locality.
	 */
	private Object treeSelection;

	public AccessControlSupportImpl(IfcaDatabase database) {
		this.database = database;
	}

	@Override
	public IfcaDatabase getDatabase() {
		return database;
	}

	@Override
	public Icon getIcon(Object selection, Dimension maxSize) {
		// A key not in the map is passed on unchanged. The views' key constants must be distinct,
		// since Map.ofEntries throws on a duplicate key when the class is loaded. A null selection
		// throws here, because such maps reject null lookups.
		return IfcaImg.getIconByObject(ICONS.getOrDefault(selection, selection), maxSize);
	}

	/**
	 * Writing needs the write right on the project and the licence, as everywhere in the program.
	 */
	@Override
	public boolean canReadWrite() {
		return hasWriteAccess();
	}

	/**
	 * The restriction of the access table (TMP_ZUTRITT) to a place: its floor, else its building,
	 * else the whole project; nothing (an empty table) for anything that is no place.
	 */
	@Override
	public String getConstraint(Object object) {
		// Null is no Locality either, so null also gives null.
		if (!(object instanceof Locality)) {
			return null;
		}
		Locality locality = (Locality) object;
		// The floor wins when both ids are set; for example, floor 7 in building 3 gives
		// "ETG_ID=7". An id of 0 or below counts as unset, and "1=1" holds for every row.
		if (locality.getEtgId() > 0) {
			return "ETG_ID=" + locality.getEtgId();
		}
		return locality.getGebId() > 0 ? "GEB_ID=" + locality.getGebId() : "1=1";
	}

	@Override
	public Object getTreeSelection() {
		return treeSelection;
	}

	/**
	 * Chooses the place the access table shows and tells the listeners.
	 */
	public void setTreeSelection(Object treeSelection) {
		// The selection is stored before the listeners are called, so a listener reading
		// getTreeSelection sees the new value. Listeners are called in registration order on the
		// calling thread. An exception from one stops the rest.
		this.treeSelection = treeSelection;
		listeners.forEach(l -> l.treeSelectionChanged(treeSelection));
	}

	@Override
	public void fireTableSelectionChanged(Object object) {
		// No state is kept; the event only goes to the listeners.
		listeners.forEach(l -> l.tableSelectionChanged(object));
	}

	@Override
	public void fireTableDataChanged(JComponent component) {
		listeners.forEach(l -> l.tableDataChanged(component));
	}

	@Override
	public Optional<Collection<AccessControlListener>> getAccessControlListener() {
		// Always present, and it is the live collection, so callers register and remove listeners
		// through it.
		return Optional.of(listeners);
	}

}
