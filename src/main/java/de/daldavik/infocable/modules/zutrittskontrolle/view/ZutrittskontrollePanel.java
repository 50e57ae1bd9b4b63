/*
 * Access-control screen: a name header above four tabs for lock, lock group, key and employee
 * management. Each tab view is registered as a listener of this panel, so database and planning
 * events reach all four views. The tab selected last is restored from app data and saved again
 * before exit. The header name follows the selected tab and its table selection. Selection and
 * data-change events are routed between the tabs: a selected object opens the tab for its type,
 * and a change in one assignment table refreshes the tabs it affects.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.pane.tabbedpane.TabbedPane;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlListener;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.view.personen.PersonenZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.personen.Personenverwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe.SchliessgruppenPanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe.SchliessgruppenZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe.Schliessgruppenverwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schloss.SchlossZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schloss.Schlossverwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.SchluesselPanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.SchluesselPersonenZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.SchluesselSchlossZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.Schluesselverwaltung;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZutrittskontrollePanel extends NamePanel implements ChangeListener, AccessControlListener {


	private static final long serialVersionUID = 1099809663354922832L;

	/**
	 * Icon keys that AccessControlSupport resolves for the four tab icons.
	 */
	public static final String KEY_LOCK_ICON = "ZutrittskontrollePanel.LockIcon";
	public static final String KEY_LOCKGROUP_ICON = "ZutrittskontrollePanel.LockGroupIcon";
	public static final String KEY_KEY_ICON = "ZutrittskontrollePanel.KeyIcon";
	public static final String KEY_EMPLOYEE_ICON = "ZutrittskontrollePanel.EmployeeIcon";

	private static final String DIALOGBRANCH = "AccessControl/Panel";
	/**
	 * Property holding the tag of the tab selected last; the tags below are stored as each tab's
	 * COMPONENT_KEY client property and are the values that get saved.
	 */
	private static final String KEY_STP = "tabbedPaneComponent";
	private static final String KEY_STP_SG = "LockGroupsManagement";
	private static final String KEY_STP_SO = "LockManagement";
	private static final String KEY_STP_SL = "KeyManagement";
	private static final String KEY_STP_PV = "EmployeeManagement";


	private final AppData appData = new DefaultAppData(DIALOGBRANCH);

	private Schliessgruppenverwaltung schliessgruppenverwaltung;
	private Schlossverwaltung schlossverwaltung;
	private Schluesselverwaltung schluesselverwaltung;
	private Personenverwaltung personenverwaltung;

	private TabbedPane tabbedPane;

	public ZutrittskontrollePanel() {
		super(new BorderLayout());
		init();
		initName();
	}

	private void init() {
		/*
		 * Header
		 */
		add(createNamePanel(), BorderLayout.NORTH);

		final AccessControlSupport support = AccessControlModule.getInstance().getSupport();


		/*
		 * Tab-Übersicht
		 */
		tabbedPane = new TabbedPane();
		// The listener is registered before the tabs are added and before the saved selection is
		// restored, so later selection changes also reach stateChanged.
		tabbedPane.addChangeListener(this);
		tabbedPane.setDragEnabled(false);
		/*
		 * Schlossverwaltung
		 */
		schlossverwaltung = new Schlossverwaltung(this);
		// The tag lets findByClientProperty locate this tab again and is what beforeExit saves.
		schlossverwaltung.putClientProperty(TabbedPane.COMPONENT_KEY, KEY_STP_SO);
		// Registration order decides notification order: lock, lock group, key, then employee
		// management.
		addZutrittskontrolleListener(schlossverwaltung);
		Icon icon = support.getIcon(ZutrittskontrollePanel.KEY_LOCK_ICON, ImgSize.SMALL.getSize());
		tabbedPane.addTab(RESOURCE.getString("0763e98b-e56a-464e-b4c5-bc074d9ab7be"), icon, schlossverwaltung);
		/*
		 * Schließgruppenverwaltung
		 */
		schliessgruppenverwaltung = new Schliessgruppenverwaltung(this);
		schliessgruppenverwaltung.putClientProperty(TabbedPane.COMPONENT_KEY, KEY_STP_SG);		
		addZutrittskontrolleListener(schliessgruppenverwaltung);
		icon = support.getIcon(ZutrittskontrollePanel.KEY_LOCKGROUP_ICON, ImgSize.SMALL.getSize());
		tabbedPane.addTab(RESOURCE.getString("ac99b79a-faa1-40bb-a83a-2b71a1344a2b"), icon, schliessgruppenverwaltung);
		/*
		 * Schlüsselverwaltung
		 */
		schluesselverwaltung = new Schluesselverwaltung(this);
		schluesselverwaltung.putClientProperty(TabbedPane.COMPONENT_KEY, KEY_STP_SL);
		addZutrittskontrolleListener(schluesselverwaltung);
		icon = support.getIcon(ZutrittskontrollePanel.KEY_KEY_ICON, ImgSize.SMALL.getSize());
		tabbedPane.addTab(RESOURCE.getString("d99c8804-ad3b-4c96-86dc-b8fbf9b7fa22"), icon, schluesselverwaltung);
		/*
		 * Personenverwaltung
		 */
		personenverwaltung = new Personenverwaltung(this);
		personenverwaltung.putClientProperty(TabbedPane.COMPONENT_KEY, KEY_STP_PV);
		addZutrittskontrolleListener(personenverwaltung);
		icon = support.getIcon(ZutrittskontrollePanel.KEY_EMPLOYEE_ICON, ImgSize.SMALL.getSize());
		tabbedPane.addTab(RESOURCE.getString("c05a1d5b-1c17-478e-84ea-27e9eb6430dd"), icon, personenverwaltung);

		final String tab = appData.getProperty(KEY_STP);
		if(tab != null) {
			// A negative index means the saved tag matches no tab, so the default selection stays.
			int index = tabbedPane.findByClientProperty(tab);
			if(index >= 0) tabbedPane.setSelectedIndex(index);
		}

		add(tabbedPane, BorderLayout.CENTER);

		Exit.addExitListener(new ExitListener() {

			@Override
			public void exit() {
			}

			@Override
			public void beforeExit() {
				// The cast holds because each of the four tabs is given a client property, which
				// only a JComponent has.
				final Component c = tabbedPane.getSelectedComponent();
				final Object o = ((JComponent)c).getClientProperty(TabbedPane.COMPONENT_KEY);
				if(o != null) appData.setProperty(KEY_STP, o.toString());
			}
		});
	}

	/**
	 * Sets the header to the selected tab's type with no object; called after construction and
	 * again after database or planning changes, when the earlier selection may no longer apply.
	 */
	private void initName() {
		final Component c = tabbedPane.getSelectedComponent();
		
		if(c.equals(schliessgruppenverwaltung)) setName(null, "SCHLIESSGRUPPE");
        else if(c.equals(schlossverwaltung)) setName(null, "SCHLOSS");
        else if(c.equals(schluesselverwaltung)) setName(null, "SCHLUESSEL");
        else if(c.equals(personenverwaltung)) setName(null, "MITARBEITER");
	}

	/**
	 * On a tab switch the header shows the row selected in the new tab's table, together with that
	 * tab's type key.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		final Object src = e.getSource();
		if(src.equals(tabbedPane)) {
			final Component c = tabbedPane.getSelectedComponent();
			if(c.equals(schliessgruppenverwaltung)) {
				final Object obj = schliessgruppenverwaltung.getTableSelectionV();
				setName(obj, "SCHLIESSGRUPPE");
			} else if(c.equals(schlossverwaltung)) {
				final Object obj = schlossverwaltung.getTableSelectionV();
				setName(obj, "SCHLOSS");
			} else if(c.equals(schluesselverwaltung)) {
				final Object obj = schluesselverwaltung.getTableSelectionV();
				setName(obj, "SCHLUESSEL");
			} else if(c.equals(personenverwaltung)) {
				final Object obj = personenverwaltung.getTableSelectionV();
				setName(obj, "MITARBEITER");
			}
		}
	}

	/**
	 * Opens the tab that fits the object's type and hands the object to it; null and any other
	 * type change nothing.
	 */
	@Override
	public void tableSelectionChanged(Object obj) {
		// GroupInstance is tested before the general Instance case, so a group always goes to lock
		// group management.
		if(obj instanceof GroupInstance) {
			schliessgruppenverwaltung.setObject(obj);
			tabbedPane.setSelectedComponent(schliessgruppenverwaltung);
		} else if(obj instanceof Contact) {
			personenverwaltung.setObject(obj);
			tabbedPane.setSelectedComponent(personenverwaltung);
		} else if(obj instanceof Instance) {
			Instance inst = (Instance)obj;
			// Saved instances, with an id above zero, are routed by the structure type of their
			// catalog object; a saved instance of any other type is ignored.
			if(inst.getId() > 0) {
				Structure st = ((Instance)obj).getCatalogObject().getStructure();
				if(st.isType("SCHLOSS")) { 
					schlossverwaltung.setObject(obj);
					tabbedPane.setSelectedComponent(schlossverwaltung);
				} else if(st.isType("SCHLUESSEL")) {
					schluesselverwaltung.setObject(obj);
					tabbedPane.setSelectedComponent(schluesselverwaltung);
				}
			} else {
				schluesselverwaltung.setObject(obj);
				tabbedPane.setSelectedComponent(schluesselverwaltung);
			}
		}
	}

	@Override
	public void databaseConnected(Database database) {
		// The tabs are told first, then the header is reset to the selected tab.
		fireDatabaseConnected(database);
		initName();
	}

	@Override
	public void setObject(Object o) {}

	@Override
	public void planningChanged() {
		firePlanningChanged();
		initName();
	}

	@Override
	public void treeSelectionChanged(Object node) {
		// Passing null matches none of the instanceof tests in tableSelectionChanged, so neither
		// tab nor header changes.
		tableSelectionChanged(null);
	}

	/**
	 * Maps the table that changed to the tabs that show the same data; null and unlisted
	 * components are ignored.
	 */
	@Override
	public void tableDataChanged(JComponent c) {
		if(c != null) {
			// Assignment tables hand over their last assignment so the target tab refreshes just
			// that selection, e.g. a key-to-person change updates the selected person.
			if(c instanceof SchluesselPersonenZuordnung) {
				personenverwaltung.refreshSelectedV(((AbstractZuordnung)c).getLetzeZuordnung());
			} else if(c instanceof SchluesselSchlossZuordnung) {
				schlossverwaltung.refreshSelectedV(((AbstractZuordnung)c).getLetzeZuordnung());
			} else if(c instanceof PersonenZuordnung || c instanceof SchlossZuordnung) {
				schluesselverwaltung.refreshSelectedV(((AbstractZuordnung)c).getLetzeZuordnung());
			} else if(c instanceof SchluesselPanel) {
				schlossverwaltung.refreshV();
				personenverwaltung.refreshV();
			} else if(c instanceof SchliessgruppenPanel || c instanceof SchliessgruppenZuordnung) {
				schluesselverwaltung.refreshV();
			}
		}
	}

	/**
	 * Created on the first registration; it holds each listener at most once and keeps them in the
	 * order they were added.
	 */
	private Collection<AccessControlListener> zkListener = null;

	public void addZutrittskontrolleListener(AccessControlListener zkl) {
		if(zkListener == null) zkListener = new ArrayList<AccessControlListener>(2);
		if(!zkListener.contains(zkl)) zkListener.add(zkl); 
	}

	public void removeZutrittskontrolleListener(AccessControlListener zkl) {
		// Removing when nothing was ever registered does nothing.
		if(zkListener != null) {
			zkListener.remove(zkl);
		}
	}

	/**
	 * Called before initName in planningChanged so each tab can update its own data before the
	 * header is reset.
	 */
	private void firePlanningChanged() {
		if(zkListener != null) {
			for(final AccessControlListener zkl : zkListener) {
				zkl.planningChanged();
			}
		}
	}

	private void fireDatabaseConnected(Database database) {
		if(zkListener != null) {
			for(AccessControlListener zkl : zkListener) {
				zkl.databaseConnected(database);
			}
		}
	}
}
