/*
 * Prepares drawing databases for net views. After the base factory's shared setup, it loads symbol
 * blocks for the predefined geopins. It also takes the fill mode from the net visualisation option
 * instead of always filling. Symbol names are looked up in the Ifca database by each
 * PredefinedGeopins key. Each name found is passed to a net instance handle factory that works in
 * the same memory transaction as the rest of the setup.
 */
package de.daldavik.infocable.geom.oda.model.factories;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.model.constants.PredefinedGeopins;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Factory to create {@link OdDbDatabase}
 * instances required for {@link SceneType#Net}
 * views.
 *
 */
public class OdaNetViewOdDbDatabaseFactory
extends AbstractOdDbDatabaseFactory {

    public OdaNetViewOdDbDatabaseFactory(final IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase, SceneType.Net);
    }

    @Override
    void initOdDbDatabase(OdDbDatabase odDbDatabase, OdaMemoryTransaction odaMemoryTransaction) throws Exception {
        // Base setup runs first, so linetypes, layers and fill settings are in place before any
        // symbol blocks are requested.
        super.initOdDbDatabase(odDbDatabase, odaMemoryTransaction);
        addGeopinSymbols(odaMemoryTransaction, odDbDatabase);
    }

    @Override
    boolean getFillMode() {
        // The fill mode follows the current selection state of the Filling option at the time the
        // database is built.
        return VisualizeNetOptions.Filling.isSelected();
    }

    private void addGeopinSymbols(final OdaMemoryTransaction odaMemoryTransaction, final OdDbDatabase odaNetDatabase) throws SQLException, IOException {
        final OdaNetInstanceOdDbHandleFactory odaNetInstanceOdDbHandleFactory = new OdaNetInstanceOdDbHandleFactory(odaMemoryTransaction);
        for (final String geopinSymbolName : selectGeopinSymbolNames()) {
            // The returned block record is ignored here; each symbol is requested for the top
            // point of view with the net view size used for missing symbols.
            odaNetInstanceOdDbHandleFactory.getDXFSymbolBlockTableRecord(odaNetDatabase, PointOfView.TOP, geopinSymbolName, MissingSymbolSize.NetViewSize);
        }
    }

    private Iterable<String> selectGeopinSymbolNames() throws SQLException {
        final List<String> symbolNames = new ArrayList<>(2);
        final DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
        for (final PredefinedGeopins predefinedGeopin : PredefinedGeopins.values()) {
            // A geopin without a symbol entry yields null and is skipped, so the list may hold
            // fewer names than there are geopins, or none at all.
            Optional.ofNullable(dxfCellsDatabaseMethods.selectSymbolFromKtSymbols(predefinedGeopin.getKtId()))
                    .ifPresent(symbolNames::add);
        }
        return symbolNames;
    }
}
