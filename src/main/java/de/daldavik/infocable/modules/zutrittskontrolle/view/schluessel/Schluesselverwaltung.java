/*
 * Manages keys together with their locks, assigned persons and access times in one dialog, built
 * on the base class AbstractVerwaltung and its hook methods. createTabbedPane builds four panels,
 * each given this dialog as its owner, and places them in a SplitTabbedPane whose layout is
 * restored from appData and written back on exit. Saving, copying and selection changes are passed
 * to the panels in a fixed order, and a save or copy stops at the first panel that fails.
 * Connecting to a database or changing the planning reloads the access times and creates the
 * InstanceNames object if it does not exist yet.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.pane.tabbedpane.SplitTabbedPane;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractVerwaltung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.NamePanel;
import de.daldavik.infocable.modules.zutrittskontrolle.view.Zutrittszeiten;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Dialog zur Verwaltung aller Schlüssel, Schlösser und deren Verwendung
 * 
 */
public class Schluesselverwaltung extends AbstractVerwaltung
{
    private static final long serialVersionUID = -8007072868779096747L;
    /**
     * appData key under which the split tab layout string is kept; it is read when the pane is
     * built and written by the exit listener.
     */
    private static final String KEY_STP = "SplitTabbedPane";
    /**
     * Client property values that name each panel inside the SplitTabbedPane, so that a stored
     * configuration string can refer to the panels.
     */
    private static final String KEY_STP_SD = "Schluesselverwaltung.STP.SD";
    private static final String KEY_STP_SS = "Schluesselverwaltung.STP.SS";
    private static final String KEY_STP_SP = "Schluesselverwaltung.STP.SP";
    private static final String KEY_STP_ZU = "Schluesselverwaltung.STP.ZU";
    /**
     * Passed to the base constructor as the dialog branch.
     */
    private static final String DIALOGBRANCH = "AccessControl/KeyManagement";

    private Zutrittszeiten zutrittszeiten;
    private SchluesselSchlossZuordnung schluesselSchlossZuordnung;
    private SchluesselPersonenZuordnung schluesselPersonenZuordnung;
    private SchluesselData schluesselData;
    /**
     * Stays null until databaseConnected or planningChanged creates it.
     */
    private InstanceNames instanceNames=null;
    
    public Schluesselverwaltung(NamePanel namePanel)
    {
        // Ueberschrift und Tabellenpanel fuer die Schlüssel
        super(namePanel, new SchluesselPanel(), DIALOGBRANCH);
    }

    /**
     * Creates the four panels, tags each one with its COMPONENT_KEY and adds them as tabs. The tab
     * order follows the order of the addTab calls: data, locks, persons, access times.
     */
    @Override
    protected SplitTabbedPane createTabbedPane()
    {
        tabbedPane = new SplitTabbedPane();

        // Schlüsseldaten

        // Panel zur Erfassung der Stammdaten des Schlüssels
        schluesselData = new SchluesselData(this);
        schluesselData.putClientProperty(SplitTabbedPane.COMPONENT_KEY,
                KEY_STP_SD);

        // Panel zur Zuordnung des Schlüssels zu Schlössern
        schluesselSchlossZuordnung = new SchluesselSchlossZuordnung(this);
        schluesselSchlossZuordnung.putClientProperty(
                SplitTabbedPane.COMPONENT_KEY, KEY_STP_SS);

        // Panel zur Zuordnung des Schlüssels zu Personen
        schluesselPersonenZuordnung = new SchluesselPersonenZuordnung(this);
        schluesselPersonenZuordnung.putClientProperty(
                SplitTabbedPane.COMPONENT_KEY, KEY_STP_SP);

        // Panel zur Zuordnung des Schlüssels zu Zutrittszeiten

        zutrittszeiten = new Zutrittszeiten(this);
        zutrittszeiten.putClientProperty(SplitTabbedPane.COMPONENT_KEY,
                KEY_STP_ZU);
        // Tab titles come from the resource bundle, looked up by key.
        tabbedPane.addTab(RESOURCE.getString("09cbc5c9-56ac-4db0-aa50-6b49e068326b"), schluesselData);
        tabbedPane.addTab(RESOURCE.getString("c0f5f525-b5c4-4375-8414-efc685a2fa79"),
                schluesselSchlossZuordnung);
        tabbedPane.addTab(RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe"),
                schluesselPersonenZuordnung);
        tabbedPane.addTab(RESOURCE.getString("2cbada92-dde1-4328-92b9-186588b33edb"), zutrittszeiten);

        // A saved layout is applied only if one exists, so on the first run the pane keeps its
        // default arrangement.
        String config = appData.getProperty(KEY_STP);
        if( config!=null ) {
            tabbedPane.setConfiguration(config);
        }
        // beforeExit stores the current layout under KEY_STP, and createTabbedPane reads it back
        // on the next start; exit does nothing.
        Exit.addExitListener(new ExitListener()
        {
            @Override
            public void beforeExit()
            {
                String config = tabbedPane.getConfiguration();
                appData.setProperty(KEY_STP, config);
            }

            @Override
            public void exit()
            {
            }
        });

        return tabbedPane;
    }

    /**
     * The null check covers calls to updateUI made before createTabbedPane has created the data
     * panel.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        if( schluesselData!=null )
        {
            // Applies the current look and feel to the data panel and all its child components
            // after the base class has updated itself.
            SwingUtilities.updateComponentTreeUI(schluesselData);
        }
    }

    /**
     * Returns null until databaseConnected or planningChanged has run.
     */
    protected InstanceNames getInstanceNames() {
       return instanceNames;
    }
    
    /**
     * Refreshes only the lock assignment panel for obj; the other panels keep their state.
     */
    protected void initSchluesselSchlossZuordnung(Object obj)
    {
        schluesselSchlossZuordnung.tableSelectionChanged(obj);
    }

    protected boolean saveName(Object obj)
    {
        return tablePanel.save(obj, false);
    }

    /**
     * Saves in a chain: key data first, then lock assignments, person assignments and access
     * times, each running only if all earlier steps returned true. For example, if the data save
     * returns true and the lock save returns false, persons and times are not saved and false is
     * returned. newKeys is passed to every step, so the later steps get the keys that the data
     * save adds to it.
     */
    @Override
    public boolean saveV(Object obj, List<Object> newKeys)
    {
        boolean bRet = schluesselData.save(obj, newKeys);
        if( bRet )
        {
            bRet = schluesselSchlossZuordnung.saveNeu(newKeys);
        }

        if( bRet )
        {
            bRet = schluesselPersonenZuordnung.saveNeu(newKeys);
        }

        if( bRet )
        {
            try
            {
                // An SQLException from the access times is logged and turned into a false result
                // instead of being passed on.
                bRet = zutrittszeiten.save(newKeys);
            } catch( SQLException e )
            {
                bRet = false;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null,
                        e);
            }
        }

        return bRet;
    }

    /**
     * The data panel gets the whole array, while the three assignment panels get only obj[1], so
     * the array needs at least two elements once the data copy succeeds. As in saveV, a false
     * result stops the remaining copies.
     */
    @Override
    public boolean copyV(Object[] obj)
    {
        boolean bRet = schluesselData.copy(obj);
        if( bRet )
        {
            bRet = schluesselSchlossZuordnung.copy(obj[1]);
        }
        if( bRet )
        {
            bRet = schluesselPersonenZuordnung.copy(obj[1]);
        }
        if( bRet )
        {
            try
            {
                bRet = zutrittszeiten.copy(obj[1]);
            } catch( SQLException e )
            {
                bRet = false;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null,
                        e);
            }
        }
        return bRet;

    }

    @Override
    public void showDataPanelV()
    {
        // Brings the key data tab to the front.
        tabbedPane.setSelectedComponent(schluesselData);
    }

    /**
     * After the base class update, both assignment panels see the new selection before the data
     * panel is filled or reset and the access times are loaded for the object's id.
     */
    @Override
    public void tableSelectionChangedV(Object obj, String type,
            boolean setName)
    {
        super.tableSelectionChangedV(obj, type, setName);
        schluesselSchlossZuordnung.tableSelectionChanged(obj);
        schluesselPersonenZuordnung.tableSelectionChanged(obj);
        // A null object or an id of 0 or below clears the data panel through initData instead of
        // loading an object.
        if( obj!=null && getObjectId(obj)>0 ){
            schluesselData.setObject(obj);
        } else {
            schluesselData.initData();
        }
        
        zutrittszeiten.initPeriods(getObjectId(obj));
    }

    @Override
    public void saveModifiedV()
    {
        schluesselData.saveModified();
    }

    /**
     * Creating a new key is enabled only when the data panel reports at least one product.
     */
    @Override
    public boolean canEnableNewV()
    {
        return schluesselData.getCountProducts() > 0;
    }

    /**
     * Reloads the time definitions for the new connection, and creates InstanceNames only on the
     * first call.
     */
    @Override
    public void databaseConnected(Database database)
    {
        super.databaseConnected(database);
        zutrittszeiten.initTimes();
        if (getInstanceNames() == null)
          instanceNames = new InstanceNames(RESOURCE.getString("0782e77e-126a-411c-8759-119c3f1072c1"));
    }

    /**
     * Same steps as databaseConnected, run when the planning changes.
     */
    @Override
    public void planningChanged()
    {
        super.planningChanged();
        zutrittszeiten.initTimes();
        if (getInstanceNames() == null)
          instanceNames = new InstanceNames(RESOURCE.getString("0782e77e-126a-411c-8759-119c3f1072c1"));
    }

    @Override
    public void refreshSelectedV(Collection<Object[]> objects)
    {
        tablePanel.refreshSelection(objects);
    }

    @Override
    public void setObject(Object obj) {
        // Fills the name panel using the type string "SCHLUESSEL" before the table panel selects
        // the object.
        namePanel.setName(obj, "SCHLUESSEL");
        tablePanel.setObject(obj);
    }

    @Override
    public void refreshV() {
        tablePanel.refresh();
    }

    /**
     * The id of the product chosen in the data panel replaces the base class id; with no product,
     * the base value is returned unchanged.
     */
    @Override
    public long getCatalogIdV() {
        long id = super.getCatalogIdV();
        CatalogObject co = schluesselData.getProduct();
        if( co!=null ){
            id = co.getId();
        }
        return id;
    }
}
