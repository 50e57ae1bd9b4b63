/*
 * Loads the WLAN antennas stored for the task's locality and turns each one into a scene object
 * under the given scene root. `perform` first queries the antennas through the select methods. If
 * there are any, it creates every antenna object inside one memory transaction. Afterwards it
 * invalidates the antenna display.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.SelectWlanAntennaMethods;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna.OdaWlanAntennaDisplay;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna.OdaWlanAntennaFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class OdaWlanAntennasLoaderTask extends AbstractOdaLocalityLoaderTask {
    
    /**
     * The simple class name serves as the task identifier handed to the base task.
     */
    static final String IDENTIFIER              =       OdaWlanAntennasLoaderTask.class.getSimpleName();
    
    
    public OdaWlanAntennasLoaderTask(IfcaDatabase ifcaDatabase, OdaNetViewRoot odaNetViewRoot) {
        super(IDENTIFIER, ifcaDatabase, odaNetViewRoot);
    }

    @Override
    public void perform() throws Throwable {
        List<WlanAntenna> wlanAntennas = getWlanAntennas();
        // An empty result skips opening a memory transaction at all.
        if (wlanAntennas.size() > 0) {
            addWlanAntennaToOdaDatabase((OdaIfcaSceneRootObject)getSceneRootObject(), wlanAntennas);
        }
        // This runs whether or not antennas were added, and only after the transaction in
        // `addWlanAntennaToOdaDatabase` has been closed.
        OdaWlanAntennaDisplay.getInstance().invalidateOdaWlanAntennas();
    }


    private List<WlanAntenna> getWlanAntennas() throws SQLException {
        SelectWlanAntennaMethods    selectWlanAntennaMethods    =   SelectWlanAntennaMethods.getInstance(getDatabase());
        // The query is keyed by the base task's instance object, which is the same one the
        // constructor's `odaNetViewRoot` setup supplies.
        return selectWlanAntennaMethods.getWlanAntennasAtLocality(getInstance());
    }


    private void addWlanAntennaToOdaDatabase(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Collection<WlanAntenna> wlanAntennas)
                                                                                                                    throws Throwable {
        // All antennas share one transaction, which try-with-resources closes even when a factory
        // call throws part way through the list.
        try(final OdaMemoryTransaction  odaMemoryTransaction        =   new OdaMemoryTransaction()) {
            OdaWlanAntennaFactory       odaWlanAntennaFactory       =   new OdaWlanAntennaFactory(odaMemoryTransaction);
            for (WlanAntenna wlanAntenna : wlanAntennas) {
                odaWlanAntennaFactory.createOdaNetObject(odaIfcaRootObject, wlanAntenna);
            }
        }
    }
    
    
}
