/*
 * Builds the allowance options page: one field for patch cables and an absolute and a relative
 * field for cables, each bound both ways to the shared AllowanceOptions singleton. Typing in a
 * field writes the value into AllowanceOptions and saves it through ProfileMethods under a fixed
 * key with "DEFAULT". A property change from AllowanceOptions, such as after a reload, writes the
 * new value back into the field. The pane is a lazily created singleton; its options load at
 * construction if the database is connected and again on each later connect. Fields are enabled
 * only with an open planning and WRITE right, and enabling them reloads the options through
 * cancel.
 */
package de.daldavik.infocable.modules.infocable;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.ui.text.DoubleTextField;
import de.daldavik.cafm.ui.text.IntegerTextField;
import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.ifca.core.ui.JTextComponentUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Container;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

public class AllowanceOptionPane implements ConfigOptionPane {

    private static final Logger LOG = Logger.getLogger(AllowanceOptionPane.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(AllowanceOptionPane.class.getName()) + "/options");

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static AllowanceOptionPane allowanceOptionPane;
    private final IfcaDatabase ifcaDatabase;
    /**
     * Built on the first getPane call and reused afterwards.
     */
    private JPanel optionPane;

    private AllowanceOptionPane(IfcaDatabase ifcadb) {
        ifcaDatabase = ifcadb;
        // When not yet connected, the listener registered below loads the options once the
        // database connects.
        if (ifcaDatabase.isConnected()) {
            loadOptions();
        }
        ifcaDatabase.addDatabaseListener(createDatabaseListener());
    }

    /**
     * Only the first call's database is used; later calls return the existing pane whatever
     * database they pass.
     */
    public static AllowanceOptionPane getInstance(IfcaDatabase ifcadb) {
        if (Objects.isNull(allowanceOptionPane)) {
            allowanceOptionPane = new AllowanceOptionPane(ifcadb);
        }
        return allowanceOptionPane;
    }

    private DatabaseListener createDatabaseListener() {
        return new DatabaseListener() {
            @Override
            public void databaseConnected(Database database) {
                loadOptions();
            }
        };
    }

    private void loadOptions() {
        try {
            // SQL failures are logged at SEVERE and not rethrown.
            AllowanceOptions.getInstance().loadOptions(ifcaDatabase);
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String getName() {
        return RESOURCE.getString("06ea4a12-7c2a-4b12-b711-4621422cfd0b");
    }

    /**
     * The field shows the patch allowance in metres, while AllowanceOptions keeps it in
     * millimetres; the scene view scale constants convert in each direction.
     */
    public DoubleTextField createPatchOptionField() {
        DoubleTextField patchDoubleTextField = new DoubleTextField(2, 0.0, 1_000_000.0);
        patchDoubleTextField.setColumns(10);
        patchDoubleTextField.setDoubleValue(AllowanceOptions.getInstance().getPatchMM() * SceneViewConstants.SCALE_MILLI_TO_METER);
        // Each edit is stored and saved at once, not held back until apply.
        addChangeListener(patchDoubleTextField, (doubleValue) -> {
            try {
                // convert to mm
                doubleValue = doubleValue * SceneViewConstants.SCALE_METER_TO_MILLI;
                AllowanceOptions.getInstance().setPatchMM(doubleValue);
                // Saves the value read back from AllowanceOptions, so whatever the setter kept is
                // what is written.
                getProfileMethods().saveDoubleOption("ng->kkAufschlag", "DEFAULT", AllowanceOptions.getInstance().getPatchMM());
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
        //  if profile changed
        addPropertyChangeListener(AllowanceOptions.PROPERTY_PATCH_MM, patchDoubleTextField,
                () -> AllowanceOptions.getInstance().getPatchMM() * SceneViewConstants.SCALE_MILLI_TO_METER);
        return patchDoubleTextField;
    }

    public DoubleTextField createAbsoluteOptionField() {
        DoubleTextField absoluteTextField = new DoubleTextField(2, 0.0, 1_000_000.0);
        absoluteTextField.setColumns(10);
        absoluteTextField.setDoubleValue(AllowanceOptions.getInstance().getAbsoluteM());
        // Same two-way binding as the patch field, but without conversion, since the absolute
        // allowance is kept in metres.
        addChangeListener(absoluteTextField, (doubleValue) -> {
            try {
                AllowanceOptions.getInstance().setAbsoluteM(doubleValue);
                getProfileMethods().saveDoubleOption("ng->KabAufschlagAbs", "DEFAULT", AllowanceOptions.getInstance().getAbsoluteM());
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
        //  if profile changed
        addPropertyChangeListener(AllowanceOptions.PROPERTY_ABSOLUTE_M, absoluteTextField,
                AllowanceOptions.getInstance()::getAbsoluteM);
        return absoluteTextField;
    }

    /**
     * Adapts the text change callback so the consumer receives the field's current double value.
     */
    private void addChangeListener(DoubleTextField doubleTextField, final Consumer<Double> doubleConsumer) {
        JTextComponentUtil.addChangeListener(doubleTextField, (ChangeEvent evt) -> doubleConsumer.accept(doubleTextField.getDoubleValue()));
    }

    private void addPropertyChangeListener(String propertyName, final DoubleTextField absoluteTextField, Supplier<Double> doubleSupplier) {
        AllowanceOptions.getInstance().addPropertyChangeListener(propertyName, (PropertyChangeEvent evt) -> {
            // The guard skips the write when the field already shows the value, as when the change
            // came from this field's own edit, so the field is not rewritten while the user types
            // and its change listener does not fire again.
            if (!Objects.equals(absoluteTextField.getDoubleValue(), doubleSupplier.get())) {
                absoluteTextField.setDoubleValue(doubleSupplier.get());
            }
        });
    }

    public IntegerTextField createRelavtiveOptionField() {
        IntegerTextField relativeTextField = new IntegerTextField(10, 0, 1_000);
        relativeTextField.setIntegerValue(AllowanceOptions.getInstance().getRelativePCT());

        //  if text field changed
        JTextComponentUtil.addChangeListener(relativeTextField, evt -> {
            try {
                AllowanceOptions.getInstance().setRelativePCT(relativeTextField.getIntegerValue());
                // The integer percentage is stored through saveDoubleOption, widened to a double.
                getProfileMethods().saveDoubleOption("ng->KabAufschlagRel", "DEFAULT", AllowanceOptions.getInstance().getRelativePCT());
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });

        //  if profile changed
        AllowanceOptions.getInstance().addPropertyChangeListener(AllowanceOptions.PROPERTY_RELATIVE_PCT, evt -> {
            // Same guard as the double fields, so an edit made in this field is not written back
            // into it.
            if (!Objects.equals(relativeTextField.getIntegerValue(), AllowanceOptions.getInstance().getRelativePCT())) {
                relativeTextField.setIntegerValue(AllowanceOptions.getInstance().getRelativePCT());
            }
        });
        return relativeTextField;
    }

    private ProfileMethods getProfileMethods() {
        // Looked up on each call rather than cached in a field.
        return ProfileMethods.getInstance(ifcaDatabase);
    }

    @Override
    public JComponent getPane() {
        // Because the panel is built once, the field listeners and planning listeners below are
        // registered only once for this pane.
        if (Objects.isNull(optionPane)) {
            optionPane = new JPanel(new RiverLayout());
            optionPane.add("hfill", createPatchCableOptionTitledPane());
            optionPane.add("br hfill", createCableOptionTitledPane());

            // Must run after both titled panes are added, since it walks the finished component
            // tree.
            equalizeDivider();
        }
        return optionPane;
    }

    private void equalizeDivider() {
        // collect all nested containers, then align the dividers of those using a DialogLayout
        List<Container> containers = new ArrayList<>(2);
        containers.add(optionPane);
        // The loop reads the size on each pass, so containers appended during the walk are visited
        // too, giving a breadth-first pass over every nested container. Example: optionPane, then
        // its two TitledPanes, then their DialogLayout panels, then the labels and fields inside,
        // which are Swing containers as well.
        for (int i = 0; i < containers.size(); i++) {
            containers.addAll(Arrays.stream(containers.get(i).getComponents())
                    .filter(Container.class::isInstance)
                    .map(Container.class::cast)
                    .collect(Collectors.toList()));
        }
        // Only the DialogLayout panels, here the patch panel and the cable panel, get their
        // dividers aligned with each other.
        DialogLayout.equalizeDivider(containers.stream()
                .filter(c -> c.getLayout() instanceof DialogLayout)
                .toArray(Container[]::new));
    }

    private TitledPane createPatchCableOptionTitledPane() {
        TitledPane titledPane = createTitledPane(IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL), RESOURCE.getString("fcf7aa52-8d38-4fcb-ab71-532fb88a9ba0"));
        titledPane.add(createPatchCableOptionPanel());
        return titledPane;
    }

    private JPanel createPatchCableOptionPanel() {
        JPanel panel = new JPanel(DialogLayout.standard());
        final DoubleTextField patchOptionField = createPatchOptionField();
        panel.add(new JLabel(RESOURCE.getString("6ea30928-67ff-47b9-894e-84a0b85e0afe")));
        panel.add(patchOptionField);
        // Sets the initial enabled state; the listener below recomputes it whenever the
        // "OprDatabase.Planning" property fires.
        setOptionsValid(patchOptionField);
        ifcaDatabase.addPropertyChangeListener("OprDatabase.Planning", evt -> {
            setOptionsValid(patchOptionField);
        });
        return panel;
    }

    private TitledPane createCableOptionTitledPane() {
        TitledPane titledPane = createTitledPane(IfcaImg.getIcon(IconName.KANAL, ImgSize.SMALL), RESOURCE.getString("4b94a626-5564-4a39-a212-690ffd6d68f1"));
        titledPane.add(createCableOptionPanel());
        return titledPane;
    }

    private JPanel createCableOptionPanel() {
        JPanel panel = new JPanel(DialogLayout.standard());
        final DoubleTextField absolute = createAbsoluteOptionField();
        final IntegerTextField relative = createRelavtiveOptionField();
        panel.add(new JLabel(RESOURCE.getString("f560ea57-be1e-4762-8720-07348d52535c")));
        panel.add(absolute);
        panel.add(new JLabel(RESOURCE.getString("7686e13d-0c72-4916-a0bb-39a2fb594440")));
        panel.add(relative);
        // Both cable fields share one enabled state.
        setOptionsValid(absolute, relative);
        ifcaDatabase.addPropertyChangeListener("OprDatabase.Planning", evt -> {
            setOptionsValid(absolute, relative);
        });
        return panel;
    }

    private TitledPane createTitledPane(Icon icon, String text) {
        TitledPane titledPane = new TitledPane(createTitleComponent(icon, text), true);
        // Left-aligned FlowLayout with zero gaps keeps the inner panel at its preferred size
        // against the left edge.
        titledPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        return titledPane;
    }

    private JComponent createTitleComponent(Icon icon, String text) {
        final JLabel jLabel = new JLabel(text);
        jLabel.setIcon(icon);
        return jLabel;
    }

    private void setOptionsValid(JComponent... jComponents) {
        // Short-circuit evaluation means getProject is called only while a planning is open.
        boolean enabled = ifcaDatabase.getPlanning() != null && ifcaDatabase.getProject().getProjectRight() == ProjectRight.WRITE;
        Arrays.stream(jComponents).forEach(t -> t.setEnabled(enabled));
        if (enabled) {
            // Reloading discards unapplied values, and the property listeners push the stored ones
            // into the fields. As each panel calls this, one planning change reloads once per
            // panel.
            cancel();
        }
    }

    @Override
    public boolean isOptionValid() {
        // Validity is decided entirely by AllowanceOptions.
        return AllowanceOptions.getInstance().isValid();
    }

    @Override
    public void apply() {
        try {
            // Saves the whole option set at once, in addition to the per-field saves made while
            // typing.
            AllowanceOptions.getInstance().saveOptions(ifcaDatabase);
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }

    @Override
    public void cancel() {
        try {
            // Reloads the stored values; the property listeners then update the fields.
            AllowanceOptions.getInstance().loadOptions(ifcaDatabase);
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, null, e);
        }
    }
}
