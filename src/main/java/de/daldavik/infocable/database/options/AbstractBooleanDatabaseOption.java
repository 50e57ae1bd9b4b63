/*
 * A persisted yes/no option: it keeps a selection flag, tells registered ItemListeners when the
 * flag changes, and reads or writes it in a database profile under the variable name that each
 * subclass supplies. Loading goes through setSelected, so a loaded value that differs from the
 * current one notifies listeners just as a user change would. Database and runtime failures in
 * loading or saving are logged rather than thrown, so a failed load leaves the flag as it was.
 */
package de.daldavik.infocable.database.options;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.event.EventListenerList;

/**
 * Database option which is {@link #isSelected() selected} or not.
 *
 */
public abstract class AbstractBooleanDatabaseOption extends AbstractDatabaseOptions implements ItemSelectable {
    
    /** Represents the selection state of this option. */
    private boolean selected;
   
    /**
     * Registry of item listeners; each add, remove and read locks on this object.
     */
    private final EventListenerList eventListenerList = new EventListenerList();
    
    /** Creates an option for the current application. */
    protected AbstractBooleanDatabaseOption(final String optionKey) {
        // Uses the application name of the currently running version.
        this(Version.getCurrentVersion().getAppName(), optionKey);
    }
    
    /** Creates an option for the specified application. */
    protected AbstractBooleanDatabaseOption(final String appName, final String optionKey) {
        super(appName, optionKey);
    }
    
    /** Returns whether the flag is selected. */
    public boolean isSelected() {
        return selected;
    }

    /** Sets the flag and notifies the item listeners on a change. */
    public void setSelected(final boolean selected) {
        // Notifies only on a real change; setting the same value again fires nothing.
        if(this.selected != selected) {
            this.selected = selected;
            fireItemStateChanged();
        }
    }
    
    // ******************************
    // interface java.awt.ItemSelectable
    // ******************************
    
    @Override
    public Object[] getSelectedObjects() {
        // A single-element array holding the Boolean state, so it is never empty, e.g. [false]
        // when deselected.
        return new Object[]{ isSelected() };
    }

    @Override
    public void addItemListener(final ItemListener l) {
        final ItemListener[] itemListeners = getItemListeners();
        // A listener equal to one already registered is not added again, so each listener is
        // notified at most once per change.
        if(Arrays.stream(itemListeners).noneMatch(itemListener -> Objects.equals(itemListener, l))) {
            synchronized(eventListenerList) {
                eventListenerList.add(ItemListener.class, l);
            }
        }
    }
    
    @Override
    public void removeItemListener(final ItemListener l) {
        synchronized(eventListenerList) {
            eventListenerList.remove(ItemListener.class, l);
        }
    }
    
    private void fireItemStateChanged() {
        // The event's item is the new Boolean value and its state change is SELECTED or DESELECTED
        // to match it.
        final ItemEvent itemEvent = new ItemEvent(this, 0, isSelected(), getStateChange());
        // Iterates a snapshot array, so a listener may add or remove listeners while being
        // notified.
        for(final ItemListener itemListener : getItemListeners()) {
            itemListener.itemStateChanged(itemEvent);
        }
    }
    
    private int getStateChange() {
        if(isSelected()) {
            return ItemEvent.SELECTED;
        } else {
            return ItemEvent.DESELECTED;
        }
    }
    
    private ItemListener[] getItemListeners() {
        synchronized(eventListenerList) {
            return eventListenerList.getListeners(ItemListener.class);
        }
    }
    
    // ******************************
    // class AbstractDatabaseOptions
    // ******************************
    
    @Override
    public void saveOptions(final Database database, final String application, final String key) {
        try {
            // The profile variable name comes from getPfVariableName, not from the key argument.
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            //...write to profile
            profileMethods.saveBooleanOption(getPfVariableName(), application, isSelected());
        } catch (SQLException | RuntimeException ex) {
            // Logs the failure and returns; the stored profile value is then unchanged.
            LoggingHandler.logThrowable(ex);
        }
    }

    @Override
    public void loadOptions(final Database database, final String application, final String optionKey) {
        // Options that do not override this load as deselected when the profile supplies no other
        // value.
        loadOptions(database, application, optionKey, false); // Standardwert ist false
    }

    /**
     * Lets subclasses choose the default value handed to loadBooleanOption.
     */
    protected void loadOptions(final Database database, final String application, final String optionKey, final boolean defaultValue) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            //...read from profile
            setSelected(profileMethods.loadBooleanOption(getPfVariableName(), application, defaultValue));
        } catch (SQLException | RuntimeException ex) {
            LoggingHandler.logThrowable(ex);
        }
    }
    
    /** Determines the profile variable name for the property in the database. */
    protected abstract String getPfVariableName();
    
}
