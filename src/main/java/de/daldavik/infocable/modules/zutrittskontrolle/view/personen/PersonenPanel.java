/*
 * Sets up the employee list table: one localized column title and a dialog branch go to the base
 * class, and init then supplies the type, statement key, column names and other settings the base
 * works from. Both filter hooks return true, so no object is excluded.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.personen;

import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractTablePanel;

public class PersonenPanel extends AbstractTablePanel
{
	private static final long serialVersionUID = 5580417665269794206L;

	public PersonenPanel()
	{
		super(new Object[] { RESOURCE.getString("4a463098-6c34-4746-a662-9e8b7c992282") },
				"AccessControl/EmployeePanel");
		init();
	}

	private void init()
	{
		setZKSType("SCHLUESSEL");
		setTooltip(RESOURCE.getString("1929e883-9600-4dba-8b41-b76cb6ce5187"));
		setStmt("SEL_APARTNER");
		setTablePanelUA("KeyUA");
		setTableType("MITARBEITER");
		setTableColumns(new String[] { "AP_ID", "AP_NAME" });
	}

	@Override
	protected boolean includeObject(Object obj)
	{
		return true;
	}

	@Override
	protected boolean checkUnterart(Object obj)
	{
		return true;
	}
}
