/*
 * Builds a single shared Swing options page whose checkboxes mirror the net visualization flags in
 * VisualizeNetOptions and the stroke rendering setting. It also implements the ConfigOptionPane
 * hooks that save or reload those settings. Each checkbox is wired both ways. A user toggle pushes
 * the new value to its option on a later event-queue turn while the window is disabled. A change
 * reported by the option is copied back into the box with the forwarding listener detached.
 * setDatabase must be called before isOptionValid, apply or cancel, because those methods
 * dereference the stored database.
 */
package de.daldavik.infocable.geom.app.options.ui.net.visual;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.core.app.Version;
import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseCompound;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.geom.app.options.database.app.StrokeRenderingDatabaseOption;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WLANOptions;
import de.daldavik.infocable.geom.app.options.ui.net.visual.res.VisualOptionsPaneResourceUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class VisualNetOptionsPane
        extends JPanel
        implements ConfigOptionPane, DatabaseCompound<Database> {

    private static final long serialVersionUID = -2236685743254852768L;
    /**
     * Read by isOptionValid, apply and cancel; assigned only through setDatabase, which also hands
     * it on to the option holders.
     */
    private Database database;

    /**
     * Private so that the holder's instance is the only one; the whole UI is built here, at
     * construction time.
     */
    private VisualNetOptionsPane() {
        super(new BorderLayout());
        initUI();
    }

    public static VisualNetOptionsPane getInstance() {
        return VisualNetOptionsPaneHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the pane is created lazily
     * and exactly once by JVM class initialization.
     */
    private static class VisualNetOptionsPaneHolder {
        private static final VisualNetOptionsPane INSTANCE = new VisualNetOptionsPane();
    }

    /**
     * The option groups fill the center, and the small hint label sits along the bottom edge.
     */
    private void initUI() {
        add(BorderLayout.CENTER, createContentPanel());
        add(BorderLayout.SOUTH, createStatusLabelPanel());
    }

    /**
     * In RiverLayout constraints, "br" starts a new row and "hfill" stretches the component
     * horizontally, so the five titled groups stack full width.
     */
    private JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new RiverLayout());
        contentPanel.add("hfill", createEntireBuildingTitledPane());
        contentPanel.add("br hfill", createZonesTitledPane());
        contentPanel.add("br hfill", createTknTitledPane());
        contentPanel.add("br hfill", createSymbolTitledPane());
        contentPanel.add("br hfill", createGeometryTitledPane());
        return contentPanel;
    }

    private TitledPane createEntireBuildingTitledPane() {
        TitledPane titledPane = new TitledPane(VisualOptionsPaneResourceUtil.getString("a3c8cf73-3cab-472e-bd64-31f1eb165230"), false);

        titledPane.setLayout(new RiverLayout());
        titledPane.add("hfill", createEntireBuildingCheckBox());

        return titledPane;
    }

    /**
     * The group title and its single checkbox label are read from the same resource key, so both
     * show the same text.
     */
    private TitledPane createZonesTitledPane() {
        TitledPane titledPane = new TitledPane(VisualOptionsPaneResourceUtil.getString("ccc6b9fe-a435-404a-a415-5d10363510d6"), false);

        titledPane.setLayout(new RiverLayout());
        titledPane.add("hfill", createZonesCheckBox());

        return titledPane;
    }

    private JComponent createZonesCheckBox() {
        return createCheckBoxComponent("ccc6b9fe-a435-404a-a415-5d10363510d6", "infrastructure/zones.svg", VisualizeNetOptions.Zones);
    }

    /**
     * "tab" places the zone nodes box beside the inventory nodes box on the same row.
     */
    private TitledPane createTknTitledPane() {
        TitledPane titledPane = new TitledPane(VisualOptionsPaneResourceUtil.getString("48b04e19-c82f-4f56-bf17-9e3d10cf1ad0"), false);

        titledPane.setLayout(new RiverLayout());
        titledPane.add("hfill", createInventoryNodesCheckBox());
        titledPane.add("tab hfill", createZoneNodesCheckBox());

        return titledPane;
    }

    private JComponent createInventoryNodesCheckBox() {
        return createCheckBoxComponent("651f1eae-ee78-42f8-91f1-41eedbae243a", null, VisualizeNetOptions.InventoryNodes);
    }

    private JComponent createZoneNodesCheckBox() {
        return createCheckBoxComponent("cfcbbcc8-038d-42ad-a7c5-afcad9c93cf0", null, VisualizeNetOptions.ZoneNodes);
    }

    /**
     * Lays the four symbol boxes out as two rows of two: property point beside support node, then
     * pathway symbols beside virtual pathway.
     */
    private TitledPane createSymbolTitledPane() {
        TitledPane titledPane = new TitledPane(VisualOptionsPaneResourceUtil.getString("930e49c5-2ab6-4708-b130-794c8d85a024"), false);

        titledPane.setLayout(new RiverLayout());
        titledPane.add(createPropertyPointCheckBox());
        titledPane.add("tab hfill", createSupportNodeCheckBox());
        titledPane.add("br", createPathWaySymbolsCheckBox());
        titledPane.add("tab hfill", createVirtualPathWayCheckBox());

        return titledPane;
    }

    private TitledPane createGeometryTitledPane() {
        TitledPane titledPane = new TitledPane(VisualOptionsPaneResourceUtil.getString("d3655a59-0a58-4aac-b3f4-29b925d0cfa6"), false);

        titledPane.setLayout(new RiverLayout());
        titledPane.add("hfill", createStrokeRenderingCheckBox());
        titledPane.add("tab hfill", createFillShapeCheckBox());

        return titledPane;
    }

    private JPanel createStatusLabelPanel() {
        JPanel labelPanel = new JPanel(new RiverLayout());
        labelPanel.add(createStatusLabel());
        return labelPanel;
    }

    private JLabel createStatusLabel() {
        JLabel jLabel = new JLabel(VisualOptionsPaneResourceUtil.getString("ec7ef49d-1f39-447b-846d-3eed3380b26f"));

        Font font = jLabel.getFont();
        // Keeps the label's font family but makes it plain and one point smaller, for example 12
        // becomes 11.
        jLabel.setFont(new Font(font.getName(), Font.PLAIN, font.getSize() - 1));

        return jLabel;
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    /**
     * Objects.equals treats two nulls as equal, so setting the same database again, including
     * null, does not re-propagate it to the three option holders.
     */
    public void setDatabase(Database database) {
        if (!Objects.equals(this.database, database)) {
            this.database = database;
            VisualizeNetOptions.setDatabase(database);
            WLANOptions.getInstance().setDatabase(database);
            StrokeRenderingDatabaseOption.getInstance().setDatabase(database);
        }
    }

    @Override
    public String getName() {
        return VisualOptionsPaneResourceUtil.getString("449d5765-82d9-40f5-87b4-afa15dda938c");
    }

    public JComponent getPane() {
        return this;
    }

    /**
     * Requires setDatabase to have been called first; a null database fails here rather than
     * returning false.
     */
    public boolean isOptionValid() {
        return getDatabase().isConnected();
    }

    /**
     * Persists both the visualization flags and the stroke rendering choice, keyed by the current
     * application name and an empty third argument.
     */
    public void apply() {
        VisualizeNetOptions.saveOptions(getDatabase(), Version.getCurrentVersion().getAppName(), "");
        StrokeRenderingDatabaseOption.getInstance().saveOptions(getDatabase(), Version.getCurrentVersion().getAppName(), "");
    }

    /**
     * Reloads both groups of settings with the same keys used by apply, so toggles made since the
     * last save are replaced by the stored values.
     */
    public void cancel() {
        VisualizeNetOptions.loadOptions(getDatabase(), Version.getCurrentVersion().getAppName(), "");
        StrokeRenderingDatabaseOption.getInstance().loadOptions(getDatabase(), Version.getCurrentVersion().getAppName(), "");
    }

    private JComponent createEntireBuildingCheckBox() {
        return createCheckBoxComponent("ac711f4e-5d53-4b75-b49a-8162de7ed6b3", null, VisualizeNetOptions.EntireBuilding);
    }

    private JComponent createSupportNodeCheckBox() {
        return createCheckBoxComponent("62aa75f0-79ce-4205-aeed-4617c0c8aafc", "node/nodest.svg", VisualizeNetOptions.SupportNode);
    }

    private JComponent createPropertyPointCheckBox() {
        return createCheckBoxComponent("0587fafc-442e-4c79-86d7-c0b09b044351", "node/property_point.svg", VisualizeNetOptions.PropertyPoint);
    }

    private JComponent createPathWaySymbolsCheckBox() {
        return createCheckBoxComponent("8085f228-1611-4120-9c12-b4127027b8bd", "node/tkn_o.svg", VisualizeNetOptions.PathWaySymbols);
    }

    private JComponent createVirtualPathWayCheckBox() {
        return createCheckBoxComponent("2e0b5105-c40f-4230-9283-51c66d78bca0", "node/virtual_path_way.svg", VisualizeNetOptions.VirtualPathWay);
    }

    private JComponent createFillShapeCheckBox() {
        return createCheckBoxComponent("d76dfba6-4c56-4e58-9cd4-d74f5fb411ac", null, VisualizeNetOptions.Filling);
    }

    /**
     * Unlike the other boxes, this one tracks StrokeRenderingOption: it starts selected only when
     * rendering is RENDER_STROKE_ON, and it hands the Boolean state to setStrokeRendering.
     */
    private JComponent createStrokeRenderingCheckBox() {
        JCheckBox checkBox = new JCheckBox(null, null,
                StrokeRenderingOption.getInstance().getStrokeRendering() == StrokeRendering.RENDER_STROKE_ON);
        JLabel checkBoxLabel = createNodeCheckBoxLabel("07c5e412-35ed-49ec-a065-b827af24ff79", null);

        ItemListener itemListener = createItemListener(StrokeRenderingOption.getInstance()::setStrokeRendering);
        checkBox.addItemListener(itemListener);

        addToggleMouseListener(checkBoxLabel, checkBox);

        // Changes made to the option elsewhere are copied back into the box, with a wait cursor
        // shown while the copy runs.
        StrokeRenderingOption.getInstance().addItemListener(evt -> {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Detaching first stops setSelected from firing the forwarding listener, which would
            // otherwise schedule a redundant set and briefly disable the window.
            checkBox.removeItemListener(itemListener);
            checkBox.setSelected(evt.getStateChange() == ItemEvent.SELECTED);
            checkBox.addItemListener(itemListener);
            setCursor(Cursor.getDefaultCursor());
        });

        return createNodeCheckBoxPanel(checkBoxLabel, checkBox);
    }

    /**
     * Shared builder for the VisualizeNetOptions boxes: resource key for the label, an optional
     * icon path (null means no icon), and the option the box mirrors in both directions.
     */
    private JComponent createCheckBoxComponent(String labelResourceKey, String iconName, VisualizeNetOptions visualizeOption) {
        JCheckBox checkBox = new JCheckBox(null, null, visualizeOption.isSelected());
        JLabel checkBoxLabel = createNodeCheckBoxLabel(labelResourceKey, iconName);

        ItemListener itemListener = createItemListener(visualizeOption::setSelected);
        checkBox.addItemListener(itemListener);

        addToggleMouseListener(checkBoxLabel, checkBox);

        visualizeOption.addItemListener(evt -> {
            // The listener is removed around setSelected so that syncing from the option does not
            // write the same value back to the option.
            checkBox.removeItemListener(itemListener);
            checkBox.setSelected(evt.getStateChange() == ItemEvent.SELECTED);
            checkBox.addItemListener(itemListener);
        });

        return createNodeCheckBoxPanel(checkBoxLabel, checkBox);
    }

    private JLabel createNodeCheckBoxLabel(String resourceKey, String iconName) {
        // A null icon name maps to a null Icon, which gives a text-only label; otherwise the icon
        // is loaded at ImgSize.SMALL.
        Icon icon = Optional.ofNullable(iconName).map(name -> ImgUtil.createIcon(name, ImgSize.SMALL.getSize())).orElse(null);
        return new JLabel(VisualOptionsPaneResourceUtil.getString(resourceKey), icon, SwingUtilities.LEFT);
    }

    /**
     * Wraps a setter so that a checkbox change immediately shows the wait cursor and disables the
     * enclosing window. The setter itself runs in a later invokeLater task, with true for SELECTED
     * and false for DESELECTED. The window and cursor are restored only after the setter returns.
     */
    private ItemListener createItemListener(Consumer<Boolean> consumer) {
        return evt -> {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            WindowUtil.disableWindowAncestor(this);
            SwingUtilities.invokeLater(() -> {
                consumer.accept(evt.getStateChange() == ItemEvent.SELECTED);
                WindowUtil.enableWindowAncestor(this);
                setCursor(Cursor.getDefaultCursor());
            });
        };
    }

    /**
     * Lets the text label act as part of the checkbox. Flipping the selection through setSelected
     * fires the box's item listener, so the option update follows the same path as a direct click.
     */
    private static void addToggleMouseListener(final JLabel checkBoxLabel, final JCheckBox checkBox) {
        checkBoxLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 0) {
                    checkBox.setSelected(!checkBox.isSelected());
                }
            }
        });
    }

    private static JPanel createNodeCheckBoxPanel(JLabel nodeCheckBoxLabel, JCheckBox nodeCheckBox) {
        // Left alignment with zero gaps puts the checkbox directly before its label.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(nodeCheckBox);
        panel.add(nodeCheckBoxLabel);

        return panel;
    }
}
