package de.daldavik.infocable.modules.searchx.ui.parameter;

import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.modules.searchx.ui.SearchXDatabaseListener;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Base panel for one search parameter. It is a titled pane with the standard dialog layout that
 * holds a database and exposes it. It hooks a listener on that database that runs
 * accept(database), so the pane reloads its own content. Subclasses fill the pane, implement
 * accept to load their lists, and implement get to hand back the current entries.
 */
public abstract class AbstractSearchXParameter<T> extends TitledPane implements IfcaDatabaseCompound, Consumer<IfcaDatabase>, Supplier<T> {

    private static final long serialVersionUID = 273872112947853786L;

    private final IfcaDatabase database;

    public AbstractSearchXParameter(JComponent titleComponent, IfcaDatabase database) {
        super(titleComponent, false);
        this.database = database;
        setLayout(DialogLayout.standard());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens in addNotify, not at construction, so the listener is added once
        // the pane joins a displayable hierarchy.
        addDatabaseListener();
    }

    private void addDatabaseListener() {
        SearchXDatabaseListener databaseListener = new SearchXDatabaseListener(database, () -> accept(database));
        database.addDatabaseListener(databaseListener);
    }

    @Override
    public IfcaDatabase getDatabase() {
        return database;
    }
}
