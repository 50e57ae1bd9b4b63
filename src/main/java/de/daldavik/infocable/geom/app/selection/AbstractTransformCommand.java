/*
 * Base for ribbon actions that start an edit tool described by an Editing value. The constructor
 * takes text, icons and tooltip from the Editing, then registers an enabled-state listener, asks
 * the subclass for its mouse monitor listener and, if the Editing is a favorite, adds the action
 * to Favorites. While the action is enabled it is registered with the command-line interpreter
 * under its command name, and it is removed when disabled.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.app.commands.CommandLineInterpreter;
import de.daldavik.core.app.commands.Favorites;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;

import java.awt.Component;

public abstract class AbstractTransformCommand extends RibbonAction implements CommandInterpreter {

    private static final long serialVersionUID = -3569634948043574135L;

    protected final Component component;
    private final Editing editing;
    private boolean favorite;

    public AbstractTransformCommand(Component component, Editing editing) {
        super(editing.getText(), editing.getIcon(ImgSize.SMALL), editing.getIcon(ImgSize.LARGE),
                editing.getTooltipText());
        this.component = component;
        this.editing = editing;

        // init calls the abstract getEditMouseMonitorListener from the constructor, so subclass
        // overrides run before the subclass's own fields are initialised.
        init();
    }

    private void init() {
        editCommandInit();
        getEditMouseMonitorListener();
        if (getEditing().isFavorite()) {
            Favorites.getInstance().addFunction(this);
        }
    }

    public Editing getEditing() {
        return editing;
    }

    protected abstract AbstractEditMouseMonitorListener getEditMouseMonitorListener();

    protected void editCommandInit() {
        // Reacts only to the enabled property: true adds this interpreter, and false removes it by
        // its command name.
        addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("enabled")) {
                if ((Boolean) evt.getNewValue()) {
                    CommandLineInterpreter.getInstance().addCommandInterpreter(this);
                } else {
                    CommandLineInterpreter.getInstance().removeCommandInterpreter(getCommand());
                }
            }
        });
    }

    @Override
    public String getCommand() {
        // Enum editings give their constant name and others their simple class name, both
        // lowercased with the default locale.
        if (editing instanceof TypeOfEditing) {
            return ((TypeOfEditing) editing).name().toLowerCase();
        }
        return editing.getClass().getSimpleName().toLowerCase();
    }

    @Override
    public RibbonAction getRibbonAction() {
        return this;
    }

    @Override
    public boolean isFavorite() {
        // Separate from Editing.isFavorite, which init reads; this flag starts false and changes
        // only through setFavorite.
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
