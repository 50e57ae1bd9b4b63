/*
 * Declares what the access control code needs from its host: the database, icons sized to a
 * maximum, a read/write flag, a constraint text per object, the current tree selection, listener
 * access, and firing of table selection and data changes.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.event;

import de.daldavik.infocable.database.IfcaDatabase;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface AccessControlSupport {

	public IfcaDatabase getDatabase();

	public Icon getIcon(Object selection, Dimension maxSize);

	public boolean canReadWrite();

	public String getConstraint(Object object);

	public Object getTreeSelection();

	public void fireTableSelectionChanged(Object object);

	public void fireTableDataChanged(JComponent component);

	public Optional<Collection<AccessControlListener>> getAccessControlListener();

}
