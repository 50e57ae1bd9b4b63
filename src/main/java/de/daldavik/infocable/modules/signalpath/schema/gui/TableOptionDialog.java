/*
 * Presents a read-only, single-column table in a scroll pane with Get and Close buttons below, and
 * reports how the dialog was left. doModal resets the result to closed, shows the dialog modally
 * and returns once it is hidden. The Get button, a double click and the Close button each set the
 * result first and then hide the dialog. Moving or resizing stores the bounds in app data under
 * one key; pack restores them when they still overlap a screen and otherwise centres the dialog.
 * The constructor builds everything through the overridable createContent and createTable, which
 * also set the table field the other methods use.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * This class is a simple one column table dialog box with two buttons.
 */
public class TableOptionDialog extends JDialog 
        implements ActionListener, ListSelectionListener {

    /** SVUID.*/
    private static final long serialVersionUID = 1500191490720585877L;
    
    /**
     * Resource bundle.
     */
    private static final ResourceBundle RESOURCE = 
                ResourceBundle.getBundle(FileUtil.getPackagePath(TableOptionDialog.class.getName())
                + "/resources");
    
    /** Let's store the dialogs state into the app data. */
    private final AppData appData;
    
    /**
     * Return value is one of {@link JOptionPane#CANCEL_OPTION}, 
     * {@link JOptionPane#OK_OPTION} or {@link JOptionPane#CLOSED_OPTION}.
     */
    private int returnAction = JOptionPane.CLOSED_OPTION;
    
    /**
     * If this value is {@code true}, the &quot;Get&quot;-button is disabled 
     * while no row is selected, and &quot;Get&quot; without a selection 
     * counts as cancel.
     */
    private boolean needSelect = false;
    
    /** The table itself. */
    protected JTable table;
    /** The &quot;Get&quot;-button. */
    protected JButton btnGet;
    /** The &quot;Close&quot;-button. */
    protected JButton btnClose;
    
    
    public boolean isNeedSelect() {
        return needSelect;
    }

    /**
     * Only stores the flag; the Get button's enabled state changes at the next selection event,
     * and doCmdGet reads the flag when Get is used.
     */
    public void setNeedSelect(boolean needSelect) {
        this.needSelect = needSelect;
    }

    /**
     * Standard constructor.
     * 
     * @param parent the parent window
     * @param title the title
     * @param branch a branch identifier for this dialogs data in the app data
     */
    public TableOptionDialog(Window parent, String title, String branch) {
        // The dialog starts non-modal; doModal switches it to modal just before showing it.
        super(parent, title);
        
        this.appData = new DefaultAppData(branch);
        
        // init calls the overridable createContent, so a subclass override runs before that
        // subclass's own field initializers and constructor body.
        init();
    }
    
    /**
     * Returns the named icon's small image first and its large image second, for use with
     * setIconImages.
     */
    public static ArrayList<Image> createIconImages(IconName name) {
        ArrayList<Image> images = new ArrayList<>(2);
        images.add(ImgUtil.getImage(IfcaImg.getIcon(name, ImgSize.SMALL)));
        images.add(ImgUtil.getImage(IfcaImg.getIcon(name, ImgSize.LARGE)));
        return images;
    }
    
    /**
     * Simple init method.
     */
    private void init() {
        
        JPanel pa = new JPanel(new BorderLayout());
        pa.setBorder(BorderFactory.createEmptyBorder());
        
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
        southPanel.add(createGetButton());
        southPanel.add(createCloseButton());
        
        pa.add(createContent(), BorderLayout.CENTER);
        pa.add(southPanel, BorderLayout.SOUTH);
        getContentPane().add(pa);
        
        WindowAdapter wa = new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        };
        addWindowStateListener(wa);
        
        // Both moves and resizes write the current bounds to the same key, so the last position
        // and size are what the next pack restores.
        ComponentAdapter ca = new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                Rectangle bounds = getBounds();
                
                appData.setRectangle("bounds", bounds);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                Rectangle bounds = getBounds();
                
                appData.setRectangle("bounds", bounds);
            }
        };
        addComponentListener(ca);

        // Runs the overridden pack, which sizes the dialog and then restores or centres it.
        pack();
    }
    
    @Override
    public void pack() {
        super.pack();
        
        // Null when nothing has been stored yet, which leads straight to centring.
        Rectangle rect = appData.getRectangle("bounds", null);
        boolean winSet = false;
        if (rect != null) {
            GraphicsDevice[] gds = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getScreenDevices();

            // Union of the bounds of all screen devices, so a saved rectangle on any monitor
            // counts as visible.
            Area	area = new Area();

            for (GraphicsDevice gd : gds) {

                area.add(new Area(gd.getDefaultConfiguration().getBounds()));
            }
            // Any overlap is enough; a window that is only partly on screen is still restored at
            // its saved place.
            if (area.intersects(rect)) {

                Rectangle r = getBounds();				

                // Keeps the saved position and width but the freshly packed height; for a saved
                // (100, 100, 400, 300) and a packed height of 260, the dialog ends at (100, 100,
                // 400, 260).
                setBounds(rect.x, rect.y, rect.width, r.height);
                winSet = true;
            }
        }
        
        if (!winSet) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            Rectangle r = getBounds();

            // Centres on the default screen size: on 1920x1080 with a 270x260 dialog, x = 960 -
            // 135 = 825 and y = 540 - 130 = 410.
            int x = (screenSize.width / 2) - (r.width / 2);
            int y = (screenSize.height / 2) - (r.height / 2);

            setBounds(x, y, r.width, r.height);
        }
    }
         
    /**
     * Delegates to the table, which createTable must already have built.
     */
    public void setSelectionMode(int selectionMode) {
        table.setSelectionMode(selectionMode);
    }
    
    /**
     * Creates the close button.
     * 
     * @return a new {@link JButton}
     */
    private JButton createCloseButton() {
        // Created once; later calls return the same button, which has this dialog as its action
        // listener.
        if (btnClose == null) {
            btnClose = new JButton();
            btnClose.setToolTipText(RESOURCE.getString("e16c0a22-dd12-4b58-80f2-01fd57fd9282"));
            btnClose.setText(RESOURCE.getString("8e2e1be5-a203-43dc-ba9b-df55e1342d04"));
            btnClose.setFocusPainted(false);
            btnClose.setRolloverEnabled(true);
            btnClose.setBorderPainted(false);
            btnClose.setRequestFocusEnabled(false);
            btnClose.addActionListener(this);
        }
        return btnClose;
    }
    
    /**
     * Creates the get button.
     * 
     * @return a new {@link JButton}
     */
    private JButton createGetButton() {
        // Lazily built like the close button; the Get button starts enabled even when needSelect
        // is true, until the first selection event updates it.
        if (btnGet == null) {
            btnGet = new JButton();
            btnGet.setToolTipText(RESOURCE.getString("06a5601f-611b-4207-aba6-2d56d574ae54"));
            btnGet.setText(RESOURCE.getString("b414825c-cc6d-436a-b97d-78a6bfb72773"));
            btnGet.setFocusPainted(false);
            btnGet.setRolloverEnabled(true);
            btnGet.setBorderPainted(false);
            btnGet.setRequestFocusEnabled(false);
            btnGet.addActionListener(this);
        }
        return btnGet;
    }
    
    /**
     * Simple panel.
     * 
     * @return a new panel
     */
    protected JPanel createContent() {
        JPanel panel = new JPanel(new RiverLayout());
        
        // Passes an empty header, so the single column has no title text.
        panel.add("hfill vfill", createTable(""));
        
        return panel;
    }
    
    /**
     * Creates the table.
     * 
     * @param header the column header
     * @return a new scroll pane
     */
    protected JScrollPane createTable(String header) {
        DefaultTableModel	model = new DefaultTableModel(new Object[] {header}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell is editable, so a double click on a row is free to trigger Get instead
                // of starting an edit.
                return false;
            }
        };

        table = new JTable(model);
        
        table.setShowHorizontalLines(false);
        
        table.getSelectionModel().addListSelectionListener(this);
        
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double click counts, and only while Get is enabled, so with
                // needSelect set and no row selected it does nothing.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1
                        && btnGet.isEnabled()) {
                    doCmdGet();
                }
            }
            
        });
        
        table.getSelectionModel().addListSelectionListener(this);
        
        JScrollPane	sListScroll = new JScrollPane(table);
        
        sListScroll.setPreferredSize(new Dimension(250, 200));
        
        return sListScroll;
    }
    
    /**
     * Clears the table model.
     */
    protected void clearModel() {
        DefaultTableModel model = (DefaultTableModel)table.getModel();

        // Removes the last row until none remain; with three rows it removes index 2, then 1, then
        // 0, so no remaining row shifts.
        for (int i; (i = model.getRowCount()) > 0; model.removeRow(i - 1)) {
            ;
        }
    }
    
    /**
     * Sets the return value according to the selection and makes the dialog 
     * invisible. 
     */
    private void doCmdGet() {
        // Without needSelect, Get reports OK even when no row is selected.
        if (needSelect && table.getSelectedRowCount() <= 0) {
            returnAction = JOptionPane.CANCEL_OPTION;
        } else {
            returnAction = JOptionPane.OK_OPTION;
        }
        
        // Hiding the dialog ends the blocking setVisible call in doModal, which then returns the
        // value just set.
        setVisible(false);
    }
    
    /**
     * Shows the dialog modal and returns, when the dialog is made invisible.
     * 
     * @return one of {@link JOptionPane#CANCEL_OPTION}, 
     * {@link JOptionPane#OK_OPTION} or {@link JOptionPane#CLOSED_OPTION}
     */
    public int doModal() {
        // Modality must be set before showing, so that setVisible blocks until the dialog is
        // hidden.
        this.setModal(true);
        
        // Reset for each showing, so hiding the dialog through its window decoration, which a
        // JDialog does by default, leaves CLOSED_OPTION.
        returnAction = JOptionPane.CLOSED_OPTION;
        
        this.setVisible(true);
        
        return returnAction;
    }
    
    //--------------------------------------------------------------------------
    // ActionListener Interface
    //--------------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        final Object	o = e.getSource();
        
        // Both buttons register this dialog, so the event source tells them apart; Close always
        // reports cancel.
        if (o.equals(btnClose)) {
            returnAction = JOptionPane.CANCEL_OPTION;
            setVisible(false);
        } else if (o.equals(btnGet)) {
            doCmdGet();
        }
    }

    //--------------------------------------------------------------------------
    // ListSelectionListener Interface
    //--------------------------------------------------------------------------

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (needSelect) {
            // Skips intermediate events while a selection is still being dragged and acts only on
            // the final one.
            if (!e.getValueIsAdjusting()) {
                final int row = table.getSelectedRow();
                
                // getSelectedRow is -1 with no selection, which disables Get.
                btnGet.setEnabled(row >= 0);
            }
        }
    }
}
