/*
 * A lock-group management view joins SchliessgruppenPanel, the group table, with one tab holding
 * SchliessgruppenZuordnung. Each selection change is forwarded to the assignment tab. New is
 * allowed only while that tab shows locks that can be added. setObject hands the object to the
 * name panel, typed as "SCHLIESSGRUPPE", and to the group table. Both refresh callbacks do
 * nothing.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe;

import de.daldavik.core.ui.pane.tabbedpane.SplitTabbedPane;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractVerwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;

import java.util.Collection;

public class Schliessgruppenverwaltung extends AbstractVerwaltung {

    private static final long serialVersionUID = -5402515874095889626L;
    private static final String DIALOGBRANCH = "AccessControl/LockGroupManagement";
    private SchliessgruppenZuordnung schliessgruppenZuordnung;

    public Schliessgruppenverwaltung(NamePanel namePanel) {
        super(namePanel, new SchliessgruppenPanel(), DIALOGBRANCH);
    }

    @Override
    protected SplitTabbedPane createTabbedPane() {
        tabbedPane = new SplitTabbedPane();
        schliessgruppenZuordnung = new SchliessgruppenZuordnung(this);
        tabbedPane.addTab(RESOURCE.getString("c0f5f525-b5c4-4375-8414-efc685a2fa79"), schliessgruppenZuordnung);
        return tabbedPane;
    }

    @Override
    public void refreshV() {
    }

    @Override
    public void tableSelectionChangedV(Object obj, String type, boolean setName) {
        super.tableSelectionChangedV(obj, type, setName);
        // Reloads both sides of the assignment for the newly selected group.
        schliessgruppenZuordnung.tableSelectionChanged(obj);
    }

    @Override
    public boolean canEnableNewV() {
        // The assignment is created in createTabbedPane, which must run before this is called.
        return schliessgruppenZuordnung.getCountLocks() > 0;
    }

    @Override
    public void refreshSelectedV(Collection<Object[]> objects) {
    }

    @Override
    public void setObject(Object obj) {
        namePanel.setName(obj, "SCHLIESSGRUPPE");
        tablePanel.setObject(obj);
    }

}
