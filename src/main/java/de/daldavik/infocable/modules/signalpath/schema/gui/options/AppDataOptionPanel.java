package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.app.AppDataOptions;

import javax.swing.JPanel;

/**
 * Collects panels associated with options {@link AppDataOptions}.
 * 
 *
 * @param <T> the option type
 */
public abstract class AppDataOptionPanel<T extends AppDataOptions> extends JPanel {
	private static final long serialVersionUID = 9027566125484630371L;

    protected final AppData appData;

    private final T option;

    protected AppDataOptionPanel(AppData appData, T option) {
        this.appData = appData;
        this.option = option;
        // Runs before any subclass field initializer, so create() must assign its own components
        // and must not rely on subclass fields being set yet.
        create();
        init();
    }
    
    /**
     * Create the components of this panel. Components should be empty or have a default initialization.
     */
    protected abstract void create();
    
    /**
     * Initialize the components when the option changes.
     * 
     * @param option the option to show
     */
    protected abstract void initPanel(T option);

    protected void init() {
        initPanel(this.option);
        // The panel follows later changes to the option; the listener is never removed, so the
        // option keeps this panel reachable.
        option.addPropertyChangeListener(e -> this.initPanel(option));
    }

    public T getOption() {
        return option;
    }
    
    /**
     * Persists whatever the listeners last wrote into the option; nothing is read back from the
     * components here.
     */
    public void saveCurrentOptions() {
        getOption().saveOption(appData);
    }

}
