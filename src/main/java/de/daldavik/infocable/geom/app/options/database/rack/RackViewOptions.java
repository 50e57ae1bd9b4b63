/*
 * Keeps the rack scene's view settings in one shared instance. Four boolean flags live in fields,
 * two more are delegated to the catalog and instance attachment option singletons, and a nested
 * text options object covers labels. Every setter stores its value and then fires a property
 * change under one of the PROPERTY_ names. loadOptions and saveOptions map each flag to a profile
 * entry named optionKey plus a fixed suffix. They handle the booleans first and then pass the same
 * database, application name and key on to the text options.
 */
package de.daldavik.infocable.geom.app.options.database.rack;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.options.database.rack.attachment.RackAttachmentShowCatalogOption;
import de.daldavik.infocable.geom.app.options.database.rack.attachment.RackAttachmentShowInstanceOption;
import de.daldavik.infocable.geom.app.options.database.text.RackTextOptions;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RackViewOptions
        extends AbstractSceneDatabaseOptions
{

    /* ----------------------------- constants ---------------------------- */

    /**
     * Property names sent with the property change events of these options.
     */
    public static final String PROPERTY_CAN_ADD_RACKS = RackViewOptions.class.getName() + "#CAN_ADD_RACKS";
    /**
     * Each property name is the fully qualified class name plus a suffix, which keeps it distinct
     * from names built the same way by other options classes.
     */
    public static final String PROPERTY_FITVIEW = RackViewOptions.class.getName() + "#FITVIEW";

    public static final String PROPERTY_SHOWPATCHES = RackViewOptions.class.getName() + "#SHOWPATCHES";
    public static final String PROPERTY_SHOWPATCHES_HOVER = RackViewOptions.class.getName() + "#SHOWPATCHESHOVER";

    /* --------------------------- attributes ----------------------------- */

    private boolean addRacks = false;
    /**
     * Before any load, fitView is the only flag that starts true. A load then replaces all four
     * from the profile.
     */
    private boolean fitView = true;
    private boolean showPatches = false;
    private boolean showPatchesHover = false;

    /**
     * Field initializers run after the superclass constructor has finished, so getApplicationName
     * and getSceneType are called on an object whose superclass state is already set. Being final,
     * these text options stay the same object for the life of the singleton.
     */
    private final RackTextOptions rackTextOptions = new RackTextOptions(getApplicationName(), getSceneType());

    /* --------------------------- constructors --------------------------- */

    private RackViewOptions()
    {
        // The constructor is private, so the holder below creates the only instance. It is built
        // for the current application name and the Rack scene type.
        super(Version.getCurrentVersion().getAppName(), SceneType.Rack);
    }
    /* ---------------------------- accessors ----------------------------- */

    public static RackViewOptions getInstance()
    {
        // The instance is built on the first call, when the holder class is initialized, and the
        // JVM performs that initialization only once.
        return RackViewOptionsHolder.INSTANCE;
    }

    /* --------------------------- inner classes -------------------------- */

    private static class RackViewOptionsHolder
    {
        private static final RackViewOptions INSTANCE = new RackViewOptions();
    }
    /* ---------------------------- accessors ----------------------------- */

    public RackTextOptions getRackTextOptions()
    {
        return rackTextOptions;
    }

    //<editor-fold defaultstate="collapsed" desc="+-  addRacks  -+">

    public boolean addRacks()
    {
        return addRacks;
    }

    public void setAddRacks(boolean newValue)
    {
        boolean oldValue = addRacks;
        addRacks = newValue;
        // The field is updated before the event fires, so a listener that reads addRacks() sees
        // the new value. The other three setters below follow the same order.
        firePropertyChange(PROPERTY_CAN_ADD_RACKS, oldValue, newValue);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  fitView  -+">

    public boolean fitView()
    {
        return fitView;
    }

    public void fitView(boolean newValue)
    {
        boolean oldValue = fitView;
        fitView = newValue;
        firePropertyChange(PROPERTY_FITVIEW, oldValue, newValue);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  showPatches  -+">

    public boolean showPatches()
    {
        return showPatches;
    }

    public void showPatches(boolean newValue)
    {
        boolean oldValue = showPatches;
        showPatches = newValue;
        firePropertyChange(PROPERTY_SHOWPATCHES, oldValue, newValue);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  showPatchesHover  -+">

    public boolean showPatchesHover()
    {
        return showPatchesHover;
    }

    public void showPatchesHover(boolean newValue)
    {
        boolean oldValue = showPatchesHover;
        showPatchesHover = newValue;
        firePropertyChange(PROPERTY_SHOWPATCHES_HOVER, oldValue, newValue);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  RackAttachmentShowInstance  -+">

    public boolean isAttachmentShowInstanceOption()
    {
        // This value is not stored in this class. It is read from and written to the attachment
        // option singleton, so every user of that singleton shares it.
        return RackAttachmentShowInstanceOption.getInstance().getValue();
    }

    public void setAttachmentShowInstanceOption(boolean newValue)
    {
        // Setting the value triggers that option's own listener, which switches the matching
        // attachment layer in the open net views.
        RackAttachmentShowInstanceOption.getInstance().setValue(newValue);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  RackAttachmentShowCatalog  -+">

    public boolean isAttachmentShowCatalogOption()
    {
        return RackAttachmentShowCatalogOption.getInstance().getValue();
    }

    public void setAttachmentShowCatalogOption(boolean newValue)
    {
        RackAttachmentShowCatalogOption.getInstance().setValue(newValue);
    }
    //</editor-fold>

    public void loadOptions(Database database,
                            String applicationName,
                            String optionKey)
    {
        // The booleans load first. A SQLException there is logged and swallowed inside
        // loadBooleanOptions, so the text options still load afterwards.
        loadBooleanOptions(database, applicationName, optionKey);
        rackTextOptions.loadOptions(database, applicationName, optionKey);
    }

    private void loadBooleanOptions(Database database,
                                    String applicationName,
                                    String optionKey)
    {
        try
        {
            // Each value goes through its setter and fires its change as soon as it is read. If a
            // SQLException occurs partway, flags read before it keep their new values and later
            // flags stay unchanged.
            ProfileMethods profileMeth = ProfileMethods.getInstance(database);
            // Keys are optionKey plus a suffix; for example, optionKey "rack" gives
            // "rack.addRacks". addRacks and fitView pass true as the last argument, and the other
            // four pass false.
            setAddRacks(profileMeth.loadBooleanOption(optionKey + ".addRacks", applicationName, true));
            fitView(profileMeth.loadBooleanOption(optionKey + ".fitView", applicationName, true));
            showPatches(profileMeth.loadBooleanOption(optionKey + ".showPPVs", applicationName, false));
            showPatchesHover(profileMeth.loadBooleanOption(optionKey + ".showPPVsH", applicationName, false));

            // These values go into the attachment singletons, so loading them can also change
            // layer visibility in views that are already open.
            setAttachmentShowInstanceOption(profileMeth.loadBooleanOption(optionKey + ".showInstDoc", applicationName, false));
            setAttachmentShowCatalogOption(profileMeth.loadBooleanOption(optionKey + ".showCatDoc", applicationName, false));
        }
        catch(SQLException ex)
        {
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    public void saveOptions(Database database,
                            String applicationName,
                            String optionKey)
    {
        // The suffixes used here must match those in loadBooleanOptions, or saved values will not
        // be read back. The text options are saved even if the boolean save failed.
        saveBooleanOptions(database, applicationName, optionKey);
        rackTextOptions.saveOptions(database, applicationName, optionKey);
    }

    private void saveBooleanOptions(Database database,
                                    String applicationName,
                                    String optionKey)
    {
        try
        {
            // The entries are written one at a time, so if a SQLException occurs partway, the
            // earlier entries stay written. The error is logged and the method then returns
            // normally.
            ProfileMethods profileMeth = ProfileMethods.getInstance(database);
            profileMeth.saveBooleanOption(optionKey + ".addRacks", applicationName, addRacks());
            profileMeth.saveBooleanOption(optionKey + ".fitView", applicationName, fitView());
            profileMeth.saveBooleanOption(optionKey + ".showPPVs", applicationName, showPatches());
            profileMeth.saveBooleanOption(optionKey + ".showPPVsH", applicationName, showPatchesHover());

            profileMeth.saveBooleanOption(optionKey + ".showInstDoc", applicationName, isAttachmentShowInstanceOption());
            profileMeth.saveBooleanOption(optionKey + ".showCatDoc", applicationName, isAttachmentShowCatalogOption());

        }
        catch(SQLException ex)
        {
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
