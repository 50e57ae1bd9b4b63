package de.daldavik.ifca.core.ui.dialog;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.CommandLine;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This class represents a dialog where the user can choose between two cards
 * that have the size of either the full maximized dialog or just a menu in one
 * corner and is thus &quot;collapsed&quot;.<br>
 * To do this instantiate this class and define what you want to be shown in this
 * dialog.<br>
 * For this the following methods have to be implemented:<br>
 * {@link #createCollapsedComponent()}<br>
 * {@link #createExpandedComponent()}<br>
 * {@link #createNorthPanel()}<br>
 * {@link #createSouthPanel()}<br>
 * Because of the way the dialog handles the collapsed and expanded cards, those
 * methods may not contain any component.
 */
public abstract class CollapseExpandDialog {

    /**
     * The keys double as CardLayout card names and as AppData property keys, so renaming them
     * loses stored sizes and the last shown view.
     */
    public enum CollapseExpand {

        EXPANDED("Expanded"), // NON-NLS
        COLLAPSED("Collapsed"); // NON-NLS

        private final String key;

        CollapseExpand(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the <code>CollapseExpand</code> object that is associated with
         * the given key.
         *
         * @param key the key to get the object for
         *
         * @return the object associated with the key.
         */

        public static CollapseExpand get(String key) {
            // Returns null for an unknown or null key, so callers fall back to a default.
            CollapseExpand c = null;
            for (CollapseExpand v : values()) {
                if (c != null) {
                    break;
                }
                if (v.getKey().equals(key)) {
                    c = v;
                }
            }
            return c;

        }
    }

    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(CollapseExpandDialog.class.getName()) + "/expandcollapse");
    private static final String LAST_COMPONENT_KEY = "LastComponent";
    private AppData APPDATA;
    private Dimension defaultNonDefaultPanelSize;
    private CollapseExpand defaultPanel;
    private JDialog dialog;
    private JPanel menuPanel;
    private JPanel mainPanel;
    private Dimension panelSize;
    private Collection<Listener> listeners;

    public interface Listener {
        void collapsed(CollapseExpandDialog collapseExpandDialog);

        void expanded(CollapseExpandDialog collapseExpandDialog);
    }

    public CollapseExpandDialog(CollapseExpand defaultPanel, Dimension defaultCollapsedSize) {
        this(null, defaultPanel, defaultCollapsedSize);
    }

    public CollapseExpandDialog(Dimension defaultCollapsedSize) {
        this(null, CollapseExpand.EXPANDED, defaultCollapsedSize);
    }

    public CollapseExpandDialog(AppData appData, Dimension defaultCollapsedSize) {
        this(appData, CollapseExpand.EXPANDED, defaultCollapsedSize);
    }

    /**
     * Constructor storing the settings of the dialog.
     *
     * <br>
     * @param appData Call the dialog using the application data from the
     * application that it is called from
     * @param defaultPanel set whether the dialog will open in the
     * &quot;expanded&quot; or the &quot;collapsed&quot; view
     * @param defaultNonDefaultPanelSize set the size of the view that is not
     * the default one
     *
     * <br>
     */
    public CollapseExpandDialog(AppData appData, CollapseExpand defaultPanel, Dimension defaultNonDefaultPanelSize) {
        this.APPDATA = appData;
        this.defaultNonDefaultPanelSize = defaultNonDefaultPanelSize;
        // A null default view falls back to EXPANDED.
        this.defaultPanel = defaultPanel != null ? defaultPanel : CollapseExpand.EXPANDED;
    }

    /**
     * This method enables the &quot;expanded&quot; view of the dialog.
     *
     * <br>
     * @return a {@link Container} object that is shown to the user when the
     * dialog is in &quot;expanded&quot; view
     *
     * <br>
     */
    protected abstract Container createExpandedComponent();

    /**
     * This method enables the &quot;collapsed&quot; view of the dialog.
     *
     * <br>
     * @return a {@link Container} object that is shown to the user when the
     * dialog is in &quot;collapsed&quot; view
     *
     * <br>
     */
    protected abstract Container createCollapsedComponent();

    /**
     * This method returns a {@link Container} object e.g {@link JPanel} to be
     * placed in the at the south border of the content pane of the dialog.
     * <br>
     * @return a <code>JPanel</code> to be placed at the south border or
     * <code>null</code> if you don't want this feature
     */
    protected abstract Container createSouthPanel();

    /**
     * This method returns a {@link Container} object e.g {@link JPanel} to be
     * placed in the at the north border of the content pane of the dialog.
     * <br>
     * @return a <code>JPanel</code> to be placed at the north border or
     * <code>null</code> if you don't want this feature
     */
    protected abstract Container createNorthPanel();

    /**
     * This method creates the dialog in which all the collapse&quot;expand
     * components will be displayed.
     * <br>
     * @return a dialog with all needed attributes you need
     *
     * <br>
     */
    protected abstract JDialog createDialog();

    public void setAppData(AppData appData) {
        this.APPDATA = appData;
    }

    public AppData getAppData() {
        return APPDATA;
    }

    /**
     * Shows the dialog on the screen.
     * <br>
     * @param visible for <code>true</code> the dialog will be made visible for
     * <code>false</code> the dialog will be hidden
     *
     */
    public void setVisible(boolean visible) {
        if (visible) {
            getDialog().setVisible(true);

            // The owner is repainted after the dialog shows, deferred to the event queue so the
            // dialog's own painting comes first.
            SwingUtilities.invokeLater(() -> {
                Window owner = dialog.getOwner();
                if (owner != null) {
                    owner.repaint();
                }
            });
        } else if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    @Deprecated
    public void showDialog() {
        setVisible(true);
    }

    @Deprecated
    public void hideDialog() {
        setVisible(false);
    }

    /**
     *
     * @return the dialog created by <code>{@link #createDialog()}</code>
     *
     */
    protected JDialog getDialog() {
        // Built and initialized once on first request; initDialog also makes it visible.
        if (dialog == null) {
            dialog = createDialog();
            initDialog(dialog);
        }
        return dialog;
    }

    /**
     * Resets the dialog to the default panel size and view.
     */
    protected void resetCollapseExpand() {
        // AppData must be set before this is called.
        APPDATA.removeProperty(LAST_COMPONENT_KEY);
    }

    /**
     * This method triggers the change from the &quot;collapsed&quot; view to the
     * &quot;expanded&quot; view and the other way around.
     * <br>
     *
     * @param collapseExpand the view to switch to
     * @see CollapseExpand
     */
    protected void doExpandCollapse(CollapseExpand collapseExpand) {
        // The size before switching is kept so that returning to the default view can restore it.
        Dimension size = dialog.getSize();
        APPDATA.setProperty(LAST_COMPONENT_KEY, collapseExpand.getKey());
        showCard(collapseExpand);
        // The default view gets its remembered size, or its packed size when none is stored yet;
        // the other view uses its stored rectangle or the size given to the constructor.
        if (collapseExpand.equals(defaultPanel)) {
            if (panelSize == null) {
                dialog.pack();
            } else {


                dialog.setSize(panelSize);
            }
        } else {
            Rectangle rect = APPDATA.getRectangle(collapseExpand.getKey(), null);
            Dimension dim = defaultNonDefaultPanelSize;
            if (rect != null) {
                dim.setSize(rect.getWidth(), rect.getHeight());
            }
            dialog.setSize(dim);
            panelSize = dim;
        }
        // Overwrites the value set just above, so panelSize always holds the size of the view that
        // was left.
        panelSize = size;
    }

    private void showCard(CollapseExpand collapseExpand) {
        if (menuPanel != null) {
            CardLayout lm = (CardLayout) menuPanel.getLayout();
            lm.show(menuPanel, collapseExpand.getKey());
        }
        // Listeners are only told once the main cards exist.
        if (mainPanel != null) {
            CardLayout lm = (CardLayout) mainPanel.getLayout();
            lm.show(mainPanel, collapseExpand.getKey());
            fireCollapseExpanded(collapseExpand);
        }
    }

    private Component createExpandMenu() {
        JPanel c = new JPanel(new BorderLayout());
        RibbonAction action = new RibbonAction(CollapseExpand.EXPANDED.getKey(),
                IfcaImg.getIcon(IfcaIconType.COLLAPSE, ImgSize.SMALL), IfcaImg.getIcon(IfcaIconType.COLLAPSE, ImgSize.SMALL),
                RESOURCE.getString("815a8718-40d7-4d9c-b0fc-fc17413e06ee"));
        RibbonButton rtb = new RibbonButton(action);
        rtb.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        c.add(new JLabel(RESOURCE.getString("530d01e0-8a36-4dfd-9f56-40a2e8bb86cc")), BorderLayout.WEST);
        c.add(new JToolBar.Separator(), BorderLayout.CENTER);
        c.add(rtb, BorderLayout.EAST);
        // The button on the expanded card switches to COLLAPSED; the collapse menu does the
        // reverse.
        action.addActionListener(e -> doExpandCollapse(CollapseExpand.COLLAPSED));
        return c;
    }

    private Component createCollapseMenu() {
        JPanel c = new JPanel(new BorderLayout());
        RibbonAction action = new RibbonAction(CollapseExpand.COLLAPSED.getKey(),
                IfcaImg.getIcon(IfcaIconType.EXPAND, ImgSize.SMALL), IfcaImg.getIcon(IfcaIconType.EXPAND, ImgSize.SMALL),
                RESOURCE.getString("3ad87609-7514-4824-a294-51b0516a225d"));
        RibbonButton rtb = new RibbonButton(action);
        rtb.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        c.add(new JLabel(RESOURCE.getString("e4df3b8a-31a0-4b3a-be16-90b9949cdd6f")), BorderLayout.WEST);
        c.add(new JToolBar.Separator(), BorderLayout.CENTER);
        c.add(rtb, BorderLayout.EAST);
        action.addActionListener(e -> doExpandCollapse(CollapseExpand.EXPANDED));
        return c;
    }

    /** Constructs the dialog window and adds the components to the dialog.
     * The method gets the coordinates where the dialog will be located from
     * the {@link AppData}.
     * <br>
     * @param dialog the dialog to be modified
     *
     */
    private void initDialog(JDialog dialog) {
        // Listener is added before sizing so later moves and resizes get stored under the current
        // view's key.
        dialog.setType(Window.Type.UTILITY);
        dialog.addComponentListener(new ComponentResizeMoveListener());
        JMenuBar mb = new JMenuBar();
        menuPanel = new JPanel(new PageViewer());
        menuPanel.add(createExpandMenu(), CollapseExpand.EXPANDED.getKey());
        menuPanel.add(createCollapseMenu(), CollapseExpand.COLLAPSED.getKey());
        menuPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        mb.add(menuPanel);
        dialog.setJMenuBar(mb);

        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        mainPanel = new JPanel(new PageViewer());
        mainPanel.add(createExpandedComponent(), CollapseExpand.EXPANDED.getKey());
        mainPanel.add(createCollapsedComponent(), CollapseExpand.COLLAPSED.getKey());
        content.add(mainPanel, BorderLayout.CENTER);
        Container southPanel = createSouthPanel();
        if (southPanel != null) {
            content.add(southPanel, BorderLayout.SOUTH);
        }
        Container northPanel = createNorthPanel();
        if (northPanel != null) {
            content.add(northPanel, BorderLayout.NORTH);
        }



        // The view shown last, stored in AppData, wins over the default; an unknown stored key
        // falls back to the default.
        CollapseExpand e = CollapseExpand.get(APPDATA.getProperty(LAST_COMPONENT_KEY, defaultPanel.getKey()));
        if (e == null) {
            e = defaultPanel;
        }
        showCard(e);

        // Packing follows showCard because PageViewer sizes the panel to the visible card only.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());

        boolean resetWindow = false;
        try {
            // Failure to read the command line is treated as no reset.
            resetWindow = CommandLine.getInstance().hasOption("resetWindow");
        } catch (Exception ex) {
        }


        Rectangle rect = APPDATA.getRectangle(e.getKey(), null);
        // Stored bounds are only applied when they overlap some screen, so a window saved on a
        // detached monitor opens centered instead.
        if (rect != null && !resetWindow) {
            GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            Area area = new Area();

            for (GraphicsDevice gd : gds) {
                area.add(new Area(gd.getDefaultConfiguration().getBounds()));
            }
            if (area.intersects(rect)) {
                dialog.setBounds(rect);
            }
        }
        dialog.setVisible(true);

        SwingUtilities.invokeLater(() -> {
            Window owner = dialog.getOwner();
            if (owner != null) {
                owner.repaint();
            }
        });
    }

    public boolean dialogExists() {
        return Objects.nonNull(dialog);
    }

    public void addListener(Listener listener) {
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    protected void fireCollapseExpanded(CollapseExpand collapseExpand) {
        if (listeners != null) {
            if (collapseExpand.equals(CollapseExpand.COLLAPSED)) {
                listeners.forEach(listener -> listener.collapsed(CollapseExpandDialog.this));
            } else {
                listeners.forEach(listener -> listener.expanded(CollapseExpandDialog.this));
            }
        }
    }

    /**
     * Class saving the last coordinates of the dialog and store them in
     * {@link AppData}
     *
     */
    private class ComponentResizeMoveListener extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            setRectangle();
        }

        @Override
        public void componentMoved(ComponentEvent e) {
            setRectangle();
        }

        /**
         * This method gets the dimensions of the set dialog and stores the data in
         * {@link AppData}.
         * <br>
         *
         */
        private void setRectangle() {
            if (dialog != null) {
                Rectangle bounds = dialog.getBounds();
                // Bounds with negative x or y are not stored.
                if (bounds.x >= 0 && bounds.y >= 0) {
                    // Saved under the key of the view recorded as current, so each view keeps its
                    // own rectangle.
                    String key = APPDATA.getProperty(LAST_COMPONENT_KEY, defaultPanel.getKey());
                    APPDATA.setRectangle(key, bounds);
                }
            }
        }
    }

    /**
     * Card layout whose preferred size is that of the visible card plus insets, rather than the
     * largest card.
     */
    private static class PageViewer extends CardLayout {


        private static final long serialVersionUID = -2236821526115411471L;

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Component current = findCurrentComponent(parent);
            if (current != null) {
                Insets insets = parent.getInsets();
                Dimension pref = current.getPreferredSize();
                pref.width += (insets.left + insets.right);
                pref.height += (insets.top + insets.bottom);
                return pref;
            }
            return super.preferredLayoutSize(parent);
        }

        public Component findCurrentComponent(Container parent) {
            // Only the shown card is visible in a CardLayout, so the first visible child is the
            // current one.
            for (Component comp : parent.getComponents()) {
                if (comp.isVisible()) {
                    return comp;
                }
            }
            return null;
        }
    }
}
