/*
 * Stores the craft-based visibility filter in one shared instance. It reuses the three integer
 * settings, the flag list and the item events of AbstractFlagVisOptions, with Craft as the flag
 * type. loadOptions reads the integers from fixed profile keys through the setters, then replaces
 * the flag list with crafts looked up from stored ids. saveOptions writes the integers back and
 * stores the ids of the non-null crafts in the list. All keys depend only on the application name
 * and these constants.
 */
package de.daldavik.infocable.geom.app.options.database.status;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.craft.Craft;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * This class collects options with respect to the visualisation of
 * objects according to craft flags.
 *
 * @see #isVisByFlag()
 */
public class CraftVisOptions
        extends AbstractFlagVisOptions<Craft>
{

    /* ----------------------------- constants ---------------------------- */
    /**
     * Key for ProfileMethods that is used to save and load the visibility
     * by craft.
     */
    private static final String NG_I_VIS_BY_GEWERKE = "ng->iVisByGewerke";

    /**
     * Key for ProfileMethods that is used to save and load the inverted
     * visibility by craft.
     */
    private static final String NG_I_VIS_BY_GEWERKE_INV = "ng->iVisByGewerkeInv";

    /**
     * Key for ProfileMethods that is used to save and load the visibility of
     * objects without craft.
     */
    private static final String NG_I_VIS_BY_GEWERKE_NO_C = "ng->iVisByGewerkeNoC";

    /**
     * Profile key for the ordered id list of the selected crafts, read with loadIds and written
     * with saveIds, apart from the three integer options.
     */
    private static final String NG_GEWERKE4VIS = "ng->gewerke4Vis";

    /* --------------------------- constructors --------------------------- */
    /**
     * Default Constructor.
     *
     */
    private CraftVisOptions()
    {
        // The simple class name serves as the option key, and Craft[]::new lets getSelectedObjects
        // return a typed Craft array instead of an Object array.
        super(CraftVisOptions.class.getSimpleName(), Craft[]::new);
    }

    public static CraftVisOptions getInstance()
    {
        // The single instance is created when the holder class is first initialized, on the first
        // call here.
        return GewerkeVisOptionsHolder.INSTANCE;
    }

    /* --------------------------- inner classes -------------------------- */
    private static class GewerkeVisOptionsHolder
    {
        private static final CraftVisOptions INSTANCE = new CraftVisOptions();
    }

    @Override
    public void loadOptions(Database database,
                            String applicationName,
                            String optionKey)
    {
        try
        {
            ProfileMethods profileMeth = ProfileMethods.getInstance(database);
            // Each setter fires an item event only when the value differs, so a load fires between
            // zero and three events. All of them fire before the flag list below is replaced, so
            // listeners still see the old crafts.
            setVisByFlag(profileMeth.loadIntOption(NG_I_VIS_BY_GEWERKE,
                                                   applicationName,
                                                   0));
            setVisByFlagInv(profileMeth.loadIntOption(NG_I_VIS_BY_GEWERKE_INV,
                                                      applicationName,
                                                      0));
            setVisByNoFlag(profileMeth.loadIntOption(NG_I_VIS_BY_GEWERKE_NO_C,
                                                     applicationName,
                                                     0));
            // The list is changed directly, not through addFlag4Vis, so this replacement fires no
            // item event. loadFlag4Vis runs after clear(), so if it throws, the list stays empty
            // while the three integers keep their loaded values.
            getFlag4Vis().clear();
            getFlag4Vis().addAll(loadFlag4Vis(profileMeth, applicationName));
        }
        catch(SQLException ex)
        {
            Logger.getLogger(CraftVisOptions.class.getName()).log(Level.SEVERE,
                                                                  ex.getLocalizedMessage(),
                                                                  ex);
        }
    }

    private List<Craft> loadFlag4Vis(ProfileMethods profileMeth,
                                     String applicationName) throws
            SQLException
    {
        List<Craft> gewerke = new ArrayList<>(2);
        // Order and duplicates from the profile are kept. For example, ids [3, 7] lead to
        // getCraft(3) and then getCraft(7), giving a two-element list. With no ids, FlagMethods is
        // never fetched and an empty list is returned.
        List<Long> gwIds = profileMeth.loadIds(applicationName,
                                               NG_GEWERKE4VIS);
        if(gwIds.size() > 0)
        {
            // Crafts are looked up in the same database that the profile methods were created for.
            FlagMethods flagMeth = FlagMethods.getInstance(profileMeth.
                    getDatabase());
            for(long gwId : gwIds)
            {
                gewerke.add(flagMeth.getCraft(gwId));
            }
        }
        return gewerke;
    }

    @Override
    public void saveOptions(Database database,
                            String applicationName,
                            String optionKey)
    {
        try
        {
            ProfileMethods profileMeth = ProfileMethods.getInstance(database);
            // The three integers are written before the id list, so a SQLException partway leaves
            // the earlier entries saved. It is logged here and not rethrown.
            profileMeth.saveIntOption(NG_I_VIS_BY_GEWERKE,
                                      applicationName,
                                      getVisByFlag());
            profileMeth.saveIntOption(NG_I_VIS_BY_GEWERKE_INV,
                                      applicationName,
                                      getVisByFlagInv());
            profileMeth.saveIntOption(NG_I_VIS_BY_GEWERKE_NO_C,
                                      applicationName,
                                      getVisByNoFlag());

            saveFlag4Vis(profileMeth, applicationName);
        }
        catch(SQLException ex)
        {
            Logger.getLogger(CraftVisOptions.class.getName()).log(Level.SEVERE,
                                                                  ex.getLocalizedMessage(),
                                                                  ex);
        }
    }

    private void saveFlag4Vis(ProfileMethods profileMeth,
                              String applicationName) throws SQLException
    {
        // Null entries are skipped, since getId is called on each one.
        List<Long> gwIds = getFlag4Vis()
                .stream()
                .filter(Objects::nonNull)
                .map(Craft::getId)
                .collect(Collectors.toList());
        // An empty flag list is passed on as an empty id list.
        profileMeth.saveIds(applicationName, NG_GEWERKE4VIS, gwIds);
    }

}
