/*
 * Builds the employee management view: the base class gets a new PersonenPanel as the list and the
 * dialog branch. createTabbedPane adds one PersonenZuordnung tab wired back to this view.
 * Selection changes go to the base class and then to that tab, while refresh and setObject are
 * passed on to the list panel.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.personen;

import de.daldavik.core.ui.pane.tabbedpane.SplitTabbedPane;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractVerwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;

import java.util.Collection;

public class Personenverwaltung extends AbstractVerwaltung
{

	private static final long serialVersionUID = -4267687912960749631L;

	private static final String DIALOGBRANCH = "AccessControl/EmployeeManagement";

	private PersonenZuordnung personenZuordnung;

	public Personenverwaltung(NamePanel namePanel)
	{
		super(namePanel, new PersonenPanel(), DIALOGBRANCH);
	}

	@Override
	protected SplitTabbedPane createTabbedPane()
	{
		tabbedPane = new SplitTabbedPane(); // mit splitter
		personenZuordnung = new PersonenZuordnung(this);
		tabbedPane.addTab(RESOURCE.getString("0547a2cd-fcab-4f14-aed1-3a4de378399b"), personenZuordnung);
		return tabbedPane;
	}

	@Override
	public void tableSelectionChangedV(Object obj, String type, boolean setName)
	{
		super.tableSelectionChangedV(obj, type, setName);
		// personenZuordnung is assigned only in createTabbedPane and is null until that has run.
		personenZuordnung.tableSelectionChanged(obj);
	}

	@Override
	public void refreshSelectedV(Collection<Object[]> objects)
	{
		tablePanel.refreshSelection(objects);
	}

	@Override
	public void setObject(Object obj)
	{
		// The name panel is told to show the object as an employee before the list panel receives
		// it.
		namePanel.setName(obj, "MITARBEITER");
		tablePanel.setObject(obj);
	}

	@Override
	public void refreshV()
	{
		tablePanel.refresh();
	}
}
