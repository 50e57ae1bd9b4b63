package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanel;

import java.awt.event.ItemEvent;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Stellt eine Auswahl für einen Lagerort namens {@link Warehouse} bereit.
 */
public final class WarehouseBox extends JComboBox<Warehouse>
{

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(Disconnect.class.getName()) + "/disconnect");
    /**
     * Lazily created singleton; getInstance has no synchronization, so it is meant to be called on
     * one thread, such as the Swing event thread.
     */
    private static WarehouseBox instance;

    /**
     * Erzeugt ein neues {@link WarehouseBox}.
     */
    private WarehouseBox()
    {
        initWarehouseBox();
    }

    private void initWarehouseBox()
    {
        setRenderer(new WarehouseBoxRenderer());
        selectWarehouses();
        // Lagerorte neu laden, sobald ein Planungsumfang gesetzt wird
        ConnectionModule.getInstance().getConnectionSupport().getDatabase()
                .addPropertyChangeListener(
                        "OprDatabase.Planning",
                        evt -> Optional.ofNullable(evt.getNewValue()).ifPresent(plv -> selectWarehouses()));
        // Registered after the first load, so the selection made while loading the stored value is
        // not written back to the profile.
        addItemListener(e -> saveWarehouse(e));
    }

    /**
     * Liefert das einzige {@link WarehouseBox}.
     *
     * @return Liefert ein {@link WarehouseBox} zur Auswahl eines {@link Warehouse Lagerortes}.
     */
    static public WarehouseBox getInstance()
    {
        // The first call builds the box, which loads warehouses and registers the planning
        // listener; this happens only once.
        if (Objects.isNull(WarehouseBox.instance))
        {
            WarehouseBox.instance = new WarehouseBox();
        }
        return WarehouseBox.instance;
    }

    /**
     * Selektiert aus der Auswahl anhand des im Profil gespeicherten Wert den zuletzt ausgewählte
     * {@link Warehouse Lagerort} wenn ein Planungumfang vorhanden ist.
     */
    private void selectWarehouses()
    {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ProfileMethods pm = ProfileMethods.getInstance(db);
        // Without a planning scope nothing is loaded and the current model stays unchanged.
        if (Objects.nonNull(db.getPlanning()))
        {
            try
            {
                String profile = "DEFAULT";
                // 0 is the default when no option is stored; it equals the id of the delete dummy,
                // so the dummy gets selected.
                long warehouseId = 0L;
                warehouseId = pm.loadLongOption(ConnectOptionsPanel.OptionName.PF_STOREPK.getVariable(), profile, warehouseId);
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                Structure structure = StructureMethods.getInstance(db).getStructure("LAGER");
                setModel(getComboBoxModel(instanceMethods.getInstances(structure).stream()
                        .map(Warehouse.class::cast).toArray(Warehouse[]::new)));
                // If no entry has the stored id, the selection is left as the new model sets it.
                for (int i = 0; i < getModel().getSize(); i++)
                {
                    long id = getModel().getElementAt(i).getId();
                    if (id == warehouseId)
                    {
                        setSelectedIndex(i);
                        break;
                    }
                }
            }
            catch (SQLException ex)
            {
                // On a database error the previous model stays in place.
                Logger.getLogger(WarehouseBox.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Speichert den letzen {@link Warehouse Lagerort} welchen der Nutzer ausgewählt hat.
     *
     * @param e {@link ItemEvent} mit dem ausgewählten Objekt.
     */
    private void saveWarehouse(ItemEvent e)
    {
        // Only selections are saved, not deselections; the dummy is a Warehouse too, so choosing
        // it stores id 0.
        if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof Warehouse)
        {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            ProfileMethods pm = ProfileMethods.getInstance(db);
            String profile = "DEFAULT";
            try
            {
                Warehouse warehouse = (Warehouse) e.getItem();
                pm.saveLongOption(ConnectOptionsPanel.OptionName.PF_STOREPK.getVariable(), profile, warehouse.getId());
            }
            catch (SQLException ex)
            {
                Logger.getLogger(WarehouseBox.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Versieht das anzuzeigende Model für das {@link WarehouseBox} mit einem Dummy für das Löschen
     * einer Auswahl.
     *
     * @param warehouses Auswahl aller {@link Warehouse}-Instanzen.
     * @return Liefert das Model für das {@link WarehouseBox} mit dem Dummy für das Löschen einer
     * Auswahl an erster Stelle.
     *
     * @throws SQLException Wenn das Katalogobjekt für den Dummy nicht geladen werden konnte.
     */
    private ComboBoxModel<Warehouse> getComboBoxModel(Warehouse... warehouses) throws SQLException
    {
        DefaultComboBoxModel<Warehouse> comboBoxModel = new DefaultComboBoxModel<>(warehouses);
        // The dummy always sits at index 0, ahead of the real warehouses.
        comboBoxModel.insertElementAt(getDeleteActionDummy(), 0);
        return comboBoxModel;
    }

    /**
     * Liefert einen Dummy-Eintrag für das Löschen der Auswahl.
     *
     * @return Liefert einen Dummy für das Löschen der Selektion.
     *
     * @throws SQLException Wenn das Katalogobjekt nicht geladen werden konnte.
     */
    private Warehouse getDeleteActionDummy() throws SQLException
    {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        CatalogObject catalogObject = CatalogObjectMethods.getInstance(db).getWarehouseCatalogObject();
        // Id 0 marks the delete entry; the renderer shows a delete icon for ids of 0 or less.
        return new Warehouse(0L, RESOURCE.getString("d9e64e53-f3ab-40c8-ab81-64a95890d108"), null, catalogObject);
    }

}
