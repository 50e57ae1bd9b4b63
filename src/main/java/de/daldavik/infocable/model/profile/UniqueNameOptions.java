/*
 * Stores, for each UniqueNameType, whether unique names are to be checked, in a boolean array
 * indexed by the type's ordinal, and shares that state through one lazily created instance.
 * Loading reads each type's flag from the "DEFAULT" profile under the type's profile key and
 * applies it through the setter. The setter fires a property change named after the type's
 * structure type. Saving writes each flag back as 1 or 0, but only when the project allows
 * writing.
 */
package de.daldavik.infocable.model.profile;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.ProjectRight;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.Arrays;

public class UniqueNameOptions {

    /**
     * Sized to the enum, so adding a constant extends the array automatically; all flags start
     * false.
     */
    private final boolean [] isCheckUniqueName = new boolean[UniqueNameType.values().length];
    private transient PropertyChangeSupport propertyChangeSupport = null;

    private UniqueNameOptions() {};

    public static UniqueNameOptions getInstance(){
        return UniqueNameOptionsHolder.INSTANCE;
    }

    private static class UniqueNameOptionsHolder {
        private static final UniqueNameOptions INSTANCE = new UniqueNameOptions();
    }

    /**
     * A null type matches no constant and yields false instead of an index error.
     */
    public boolean isCheckUniqueName(UniqueNameType type){
    	return Arrays.stream(UniqueNameType.values()).filter(v->v.equals(type)).map(v->isCheckUniqueName[v.ordinal()]).findFirst().orElse(false);
    }

    /**
     * A null type matches no constant, so the call changes nothing and fires no event.
     */
    public void setCheckUniqueName(final UniqueNameType type, final boolean check){
        Arrays.stream(UniqueNameType.values()).filter(v->v.equals(type)).forEachOrdered(v->{
            final boolean oldValue = isCheckUniqueName[v.ordinal()];
            isCheckUniqueName[v.ordinal()] = check;
            firePropertyChanged(getPropertyName(type), oldValue, check);
        });
    }

    /**
     * Prefixes Class.toString, so CABLE gives "class
     * de.daldavik.infocable.model.profile.UniqueNameOptionsKABEL". SIGNALPATH, whose structure
     * type is empty, gets the bare class text.
     */
    public String getPropertyName(final UniqueNameType type){
        return UniqueNameOptions.class + type.getStructureType();
    }

    public boolean isValid() {
        return true;
    }

    public void loadOptions(IfcaDatabase db) throws SQLException {
        ProfileMethods methods = de.daldavik.infocable.database.methods.profile.ProfileMethods.getInstance(db);

        final String profile = "DEFAULT";

        // Passes false as the fallback argument for each type's profile key.
        for(int i=0;i<UniqueNameType.values().length;i++){
            final UniqueNameType type = UniqueNameType.values()[i];
            setCheckUniqueName(type,methods.loadBooleanOption(type.getProfileKey(), profile,false));
        }
    }

    public void saveOptions(IfcaDatabase db) throws SQLException {
        boolean enabled = db.getPlanning() != null && db.getProject().getProjectRight() == ProjectRight.WRITE;
        if (enabled && isValid()) {
            ProfileMethods methods = de.daldavik.infocable.database.methods.profile.ProfileMethods.getInstance(db);
            final String profile = "DEFAULT";

            // Index i equals the ordinal because values() returns the constants in declaration
            // order, so isCheckUniqueName[i] belongs to type.
            for(int i=0;i<UniqueNameType.values().length;i++){
                final UniqueNameType type = UniqueNameType.values()[i];
                methods.saveIntOption(type.getProfileKey(), profile, isCheckUniqueName[i]?1:0);
            }
        }
    }


    protected void firePropertyChanged(final String propertyName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener){
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        if(propertyChangeSupport != null){
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(String propertyName,PropertyChangeListener listener){
        if(propertyChangeSupport != null){
            propertyChangeSupport.removePropertyChangeListener(propertyName,listener);
        }
    }

    private void checkPropertyChangeSupport(){
        if(propertyChangeSupport == null){
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }
}
