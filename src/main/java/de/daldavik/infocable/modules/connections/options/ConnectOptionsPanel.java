/*
 * Shows and edits the connection-assistant options: four plausibility checkboxes and one info
 * checkbox, each tied to one bit of an integer mask, plus a patch-cable allowance field and
 * unique-name settings. The mask lives in the inner Options object and is mirrored in the shared
 * PlausiMaskUtil. A checkbox click flips the bit in Options and publishes the new mask under that
 * mask's name, and the matching property listener copies the published mask back and resyncs the
 * checkbox. loadOptions pulls the mask, allowance and unique-name options from the connected
 * database once per project, apply writes them back, and cancel forces a reload.
 */
package de.daldavik.infocable.modules.connections.options;

import de.daldavik.cafm.ui.text.DoubleTextField;
import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.profile.UniqueNameOptions;
import de.daldavik.infocable.model.profile.UniqueNameType;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.disconnect.view.WarehouseBox;
import de.daldavik.infocable.modules.infocable.AllowanceOptionPane;
import de.daldavik.infocable.modules.infocable.UniqueNameOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Die Klasse <code>ConnectOptionsPanel</code> ist ein JPanel zur Anzeige der Optionen für Verbindungen.
 *
 */
public class ConnectOptionsPanel extends JPanel implements ConfigOptionPane, ConnectOptions {

    private static final long serialVersionUID = -8240724638425206084L;
    /**
     * static ResourceBundle
     * <p>
     * Resource "connectOptions" im Paketverzeichnis dieser Klasse.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ConnectOptionsPanel.class.getName()) + "/connectOptions");
    /**
     * Each plausibility checkbox is selected exactly when all bits of its PlausiMask are set in
     * options.plausi; cbMaxAbgriff follows PORTABGRIFF the same way.
     */
    private JCheckBox cbMinLaenge;
    private JCheckBox cbSex;
    private JCheckBox cbPorttyp;
    private JCheckBox cbProtokoll;
    private JCheckBox cbMaxAbgriff;
    /**
     * The allowance is entered in metres; commitEdit stores it in millimetres in AllowanceOptions.
     */
    private DoubleTextField txtAufschlag;
    /**
     * Filled lazily from the UniqueNameOptions singleton; createUniqueName, run from init, fills
     * it before loadOptions and apply use the field directly.
     */
    private UniqueNameOptions uniqueNameOptions;
    /**
     * Holds the panel's working mask, the unpatch-tree flag and the project the options were last
     * loaded for.
     */
    private final ConnectOptionsPanel.Options options = new ConnectOptionsPanel.Options();
    private final ConnectOptionsPanel.ActionHandler actionHandler = new ConnectOptionsPanel.ActionHandler();

    public ConnectOptionsPanel() {
        init();
    }

    /**
     * Converts the field's metre value to millimetres, e.g. 1.5 m becomes 1500.0, which
     * getAufschlag then returns unchanged.
     */
    public void commitEdit() {
        // Eingabe in m, gespeichert in mm
        AllowanceOptions.getInstance().setPatchMM(txtAufschlag.getDoubleValue() * 1000.0);
    }

    private UniqueNameOptions getUniqueNameOptions() {
        if (uniqueNameOptions == null) {
            uniqueNameOptions = UniqueNameOptions.getInstance();
        }
        return uniqueNameOptions;
    }

    private JPanel createPlausi() {
        JPanel pPlausi = new JPanel();
        pPlausi.setLayout(new RiverLayout(5, 0));
        pPlausi.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("229adf9e-dac5-481e-9cd8-be9e0fd59573")));

        cbMinLaenge = new JCheckBox(RESOURCE.getString("0ecb3cd7-f732-49cc-8f33-6f7f4a7f061e"));
        cbMinLaenge.addActionListener(actionHandler);
        pPlausi.add(cbMinLaenge);

        cbSex = new JCheckBox(RESOURCE.getString("2a40bdcb-8174-4a3c-b433-14abd0fabaee"));
        cbSex.addActionListener(actionHandler);
        pPlausi.add("br", cbSex);

        cbPorttyp = new JCheckBox(RESOURCE.getString("0f3c05a3-90fa-44d0-8293-76f98f535795"));
        cbPorttyp.addActionListener(actionHandler);
        pPlausi.add("br", cbPorttyp);

        cbProtokoll = new JCheckBox(RESOURCE.getString("86d8af60-f595-435c-a4f1-2cf72c19a6af"));
        cbProtokoll.addActionListener(actionHandler);
        pPlausi.add("br", cbProtokoll);

        return pPlausi;
    }

    private JPanel createInfo() {
        JPanel pInfo = new JPanel();
        pInfo.setLayout(new RiverLayout(5, 0));
        pInfo.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("5c6d335f-2719-40a5-b56e-5da38d9fcd93")));

        cbMaxAbgriff = new JCheckBox(RESOURCE.getString("366405fd-87f3-4cf2-b499-c5c862f52b35"));
        cbMaxAbgriff.addActionListener(actionHandler);
        pInfo.add(cbMaxAbgriff);

        return pInfo;
    }

    private JPanel createPatchcable() {
        JPanel pKabel = new JPanel();
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        pKabel.setLayout(new RiverLayout(5, 0));
        pKabel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("3efb437c-764b-49f1-b054-704922f12f14")));
        pKabel.add(new JLabel(RESOURCE.getString("379eca4f-0929-42d7-9182-3c8270362c7a")));
        // The field comes from the AllowanceOptionPane bound to the connection module's current
        // database.
        txtAufschlag = AllowanceOptionPane.getInstance(db).createPatchOptionField();
        pKabel.add("vcenter hfill", txtAufschlag);
        return pKabel;
    }

    private JPanel createUniqueName() {
        JPanel uniqueNameOptionPanel = new JPanel();
        // Checkbox for the signal-path unique-name setting, built on the same options object that
        // isUniqueNameSwg reads.
        JCheckBox uniqueSwgNameCheckBox = UniqueNameOptionPane.createUniqueNameOptionCheckBox(UniqueNameType.SIGNALPATH, getUniqueNameOptions());

        uniqueNameOptionPanel.setLayout(new RiverLayout(5, 0));
        uniqueNameOptionPanel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("9fd4495a-3c6f-4117-a61b-a96115288b48")));

        uniqueNameOptionPanel.add(UniqueNameOptionPane.createCableNamesTitledPane(UniqueNameOptions.getInstance()));
        uniqueNameOptionPanel.add("br", uniqueSwgNameCheckBox);
        return uniqueNameOptionPanel;
    }

    /**
     * Builds the four titled sections top to bottom, then loads options before registering the
     * mask listeners, so the PROPERTY_PLAUSIMASK_ALL event fired by the first load does not reach
     * this panel; initItems sets the checkboxes directly instead.
     */
    private void init() {
        JPanel content = new JPanel();
        content.setLayout(new VerticalFlowLayout(true, false));

        content.add(createPlausi());
        content.add(createInfo());
        content.add(createPatchcable());
        content.add(createUniqueName());
        add(content);
        loadOptions();
        addPropertyChangeListener();
    }

    /**
     * One listener per mask name resyncs its checkbox when that single bit is published; the
     * PROPERTY_PLAUSIMASK_ALL listener resyncs all five after a whole mask is published, as
     * loadProfile does.
     */
    private void addPropertyChangeListener() {

        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMask.LAENGE.name(),
                evt -> updatePlausi(cbMinLaenge, PlausiMask.LAENGE.getValue()));
        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMask.SEX.name(),
                evt -> updatePlausi(cbSex, PlausiMask.SEX.getValue()));
        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMask.PT.name(),
                evt -> updatePlausi(cbPorttyp, PlausiMask.PT.getValue()));
        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMask.PR.name(),
                evt -> updatePlausi(cbProtokoll, PlausiMask.PR.getValue()));
        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMask.PORTABGRIFF.name(),
                evt -> updatePlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF.getValue()));
        PlausiMaskUtil.getInstance().addPropertyChangeListener(PlausiMaskUtil.PROPERTY_PLAUSIMASK_ALL, evt -> updatePlausiAll());

    }

    /**
     * Each call re-reads the shared mask, so all five checkboxes end up reflecting the same value.
     */
    private void updatePlausiAll() {
        updatePlausi(cbMinLaenge, PlausiMask.LAENGE.getValue());
        updatePlausi(cbSex, PlausiMask.SEX.getValue());
        updatePlausi(cbPorttyp, PlausiMask.PT.getValue());
        updatePlausi(cbProtokoll, PlausiMask.PR.getValue());
        updatePlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF.getValue());
    }

    /**
     * Copies the shared mask into options before testing the bit, so a mask published elsewhere
     * also replaces the value apply later saves; while PlausiMaskUtil is marked invalid this
     * copies the all-bits mask 255 and every checkbox turns selected.
     */
    private void updatePlausi(JCheckBox cb, int plausi_mask) {
        options.setPlausi(PlausiMaskUtil.getInstance().getPlausi());
        initPlausi(cb, plausi_mask);
    }

    /**
     * Selected only when every bit of plausi_mask is set: with plausi 207, mask 64 gives 207 & 64
     * = 64 and selects, while mask 16 gives 0 and clears.
     */
    private void initPlausi(JCheckBox cb, int plausi_mask) {
        cb.setSelected((plausi_mask == (options.getPlausi() & plausi_mask)));
    }

    /**
     * Stored as 1 or 0; isUnpatchTree treats any value above zero as true.
     */
    public void setUnpatchTree(boolean upTree) {
        options.setUnpatchTree(upTree ? 1 : 0);
    }

    @Override
    public void setStateValues() {
    }

    private void initItems() {
        initPlausi(cbMinLaenge, PlausiMask.LAENGE.getValue());
        initPlausi(cbSex, PlausiMask.SEX.getValue());
        initPlausi(cbPorttyp, PlausiMask.PT.getValue());
        initPlausi(cbProtokoll, PlausiMask.PR.getValue());
        initPlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF.getValue());
    }

    @Override
    public int getPlausi() {
        return options.getPlausi();
    }

    @Override
    public boolean isStorePK() {
        return false;
    }

    @Override
    public de.daldavik.infocable.model.infrastructure.Warehouse getWarehouse() {
        // Returns the WarehouseBox selection only if one exists and its id is above zero; no
        // selection, or an id of zero or below, gives null.
        return Optional.ofNullable(WarehouseBox.getInstance().getSelectedItem())
                .map(de.daldavik.infocable.model.infrastructure.Warehouse.class::cast)
                .filter(warehouse -> warehouse.getId() > 0)
                .orElse(null);
    }

    @Override
    public boolean isUnpatchTree() {
        return options.getUnpatchTree() > 0;
    }

    @Override
    public void setStorePK(boolean store) {
    }

    @Override
    public double getAufschlag() {
        // Millimetres, as stored by commitEdit or loaded by loadOptions.
        return AllowanceOptions.getInstance().getPatchMM();
    }

    @Override
    public boolean isUniqueNameKK() {
        return getUniqueNameOptions().isCheckUniqueName(UniqueNameType.PREFABRICATED_CABLE);
    }

    @Override
    public boolean isUniqueNameSwg() {
        return getUniqueNameOptions().isCheckUniqueName(UniqueNameType.SIGNALPATH);
    }

    @Override
    public String getName() {
        return null;
    }

    public JComponent getPane() {
        return this;
    }

    public boolean isOptionValid() {
        return false;
    }

    /**
     * Writes the mask, the allowance and the unique-name options to the current database in that
     * order; an SQLException in one step skips the later ones and is only logged.
     */
    public void apply() {
        try {
            options.saveSettings2DB();
            AllowanceOptions.getInstance().saveOptions(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
            uniqueNameOptions.saveOptions(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clearing the project makes loadOptions reload even when the database project is unchanged,
     * replacing unsaved edits with the stored values.
     */
    public void cancel() {
        options.setProject(null);
        loadOptions();
    }

    /**
     * Does nothing without a database connection, or when the options were already loaded for the
     * database's current project.
     */
    public void loadOptions() {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        if (db.isConnected()) {
            Project project = options.getProject();
            if (project == null || !project.equals(db.getProject())) {
                try {
                    options.loadProfile();
                    AllowanceOptions.getInstance().loadOptions(db);
                    uniqueNameOptions.loadOptions(db);
                    initItems();
                    // Recorded only after every load succeeds, so an exception keeps the previous
                    // project and the next call tries again.
                    options.setProject(db.getProject());
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Routes a checkbox click to savePlausi with the mask that checkbox stands for; sources other
     * than the five checkboxes are ignored.
     */
    private class ActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();

            if (o.equals(cbMinLaenge)) {
                options.savePlausi(cbMinLaenge, PlausiMask.LAENGE);
            } else if (o.equals(cbSex)) {
                options.savePlausi(cbSex, PlausiMask.SEX);
            } else if (o.equals(cbPorttyp)) {
                options.savePlausi(cbPorttyp, PlausiMask.PT);
            } else if (o.equals(cbProtokoll)) {
                options.savePlausi(cbProtokoll, PlausiMask.PR);
            } else if (o.equals(cbMaxAbgriff)) {
                options.savePlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF);
            }
        }
    }

    /**
     * Keys of the profile options; in this class only PF_PLAUSI is read and written, always under
     * the profile "DEFAULT".
     */
    public enum OptionName {

        PF_PLAUSI("ng->plausi"),
        PF_STOREPK("ng->bKtiLager"),
        PF_UNPATCHTREE("bUnpatchTree"),
        PF_KKAUFSCHLAG("ng->kkAufschlag"),
        // Optionen fuer das Verfahren zur Eindeutigmachung von Namen
        PF_UNIQUENAMEKK("ngEindeutNamKKab"),
        PF_UNIQUENAMESWG("ngEindeutNamSwg");

        private final String variable;

        OptionName(String variable) {
            this.variable = variable;
        }

        public String getVariable() {
            return variable;
        }
    }

    public class Options {

        private int plausi;
        private int unpatchTree = 1;
        /**
         * Stays null until the first successful load; loadOptions compares it with the database
         * project to decide whether to reload.
         */
        private Project project = null;

        public Options() {
            createOptions();
        }

        private void createOptions() {
            // Default mask 1 | 2 | 4 | 8 | 64 | 128 = 207: every check is on except LTINURH and
            // KTINURV.
            plausi = (PlausiMask.LAENGE.getValue() | PlausiMask.SEX.getValue() | PlausiMask.PT.getValue()
                    | PlausiMask.PR.getValue() | PlausiMask.TYPWAHL.getValue() | PlausiMask.PORTABGRIFF.getValue());
            unpatchTree = 1;
        }

        public Project getProject() {
            return project;
        }

        public void setProject(Project project) {
            this.project = project;
        }

        public int getUnpatchTree() {
            return unpatchTree;
        }

        public void setUnpatchTree(int unpatchTree) {
            this.unpatchTree = unpatchTree;
        }

        public int getPlausi() {
            return plausi;
        }

        public void setPlausi(int plausi) {
            this.plausi = plausi;
        }

        /**
         * Sets or clears the mask's bits to match the checkbox, e.g. unticking SEX turns 207 into
         * 207 & ~2 = 205, then publishes the whole mask under the mask's name;
         * PropertyChangeSupport fires nothing if PlausiMaskUtil already held the same value.
         */
        private void savePlausi(JCheckBox cb, PlausiMask plausi_mask) {
            int selected = cb.isSelected() ? 1 : 0;
            if (selected != 0) {
                plausi |= plausi_mask.getValue();
            } else {
                plausi &= ~plausi_mask.getValue();
            }
            PlausiMaskUtil.getInstance().accept(plausi_mask.name(), plausi);
        }

        /**
         * Reads the mask of profile DEFAULT and publishes it whole under PROPERTY_PLAUSIMASK_ALL,
         * which the panel's listener answers by resyncing all five checkboxes.
         */
        void loadProfile() throws Exception {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            ProfileMethods pm = ProfileMethods.getInstance(db);
            String profile = "DEFAULT";
            plausi = pm.loadIntOption(OptionName.PF_PLAUSI.getVariable(), profile, plausi);
            PlausiMaskUtil.getInstance().accept(PlausiMaskUtil.PROPERTY_PLAUSIMASK_ALL, plausi);
        }

        /**
         * Writes only the mask; unpatchTree and the other OptionName keys are not saved here.
         */
        private void saveSettings2DB() throws SQLException {

            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            ProfileMethods pm = ProfileMethods.getInstance(db);
            final String profile = "DEFAULT";
            pm.saveIntOption(OptionName.PF_PLAUSI.getVariable(), profile, plausi);
        }
    }

}
