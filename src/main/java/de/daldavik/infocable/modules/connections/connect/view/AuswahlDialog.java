package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.gui.util.CancelButton;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog zur Auswahl von NetObjects.
 * 
 */
public class AuswahlDialog extends Dialog implements ActionListener, ListSelectionListener {

    private static final long serialVersionUID = -1340703109117575017L;
    public static final String KEY_APPLY_ICON = "AuswahlDialog.ApplyIcon";
    private final Object[] headers = {ConnectResourceUtil.getString("6dbbd36c-4c95-45df-a6d1-c1300879a614")};
    /**
     * -1 means cancelled or closed, and 0 means confirmed; only doGet sets 0. doModal returns this
     * value.
     */
    private int returnAction = -1;
    protected Icon icon_disabled;
    protected Icon icon_enabled;
    protected JLabel label;
    protected JTable table;
    protected JButton btnOK;
    protected CancelButton btnCancel;

    /**
     * Dialog, der jedem NetObject im JTable ein Icon zuweist (enabled/disabled).
     *
     * @param parent Component
     * @param key_disabled Object
     * @param key_enabled Object
     */
    public AuswahlDialog(Component parent, Object key_disabled, Object key_enabled) {
        super(getWindow(parent), ConnectResourceUtil.getString("89903b10-3c56-4ce3-8fe2-9035dacf2e67"), "AuswahlDialog", 400);
        this.icon_disabled = ConnectionModule.getInstance().getConnectionSupport().getIcon(key_disabled, ImgSize.SMALL.getSize());
        this.icon_enabled = ConnectionModule.getInstance().getConnectionSupport().getIcon(key_enabled, ImgSize.SMALL.getSize());
        init();
    }

    /**
     * Ordnet die Komponenten harmonisch an.
     */
    private void init() {
        // nicht schließen erlauben
        this.addWindowListener(new WindowAdapter() {
            // This listener is empty on purpose: together with DO_NOTHING_ON_CLOSE, the window
            // frame cannot close the dialog, so only OK or Cancel can end it.
            @Override
            public void windowClosing(WindowEvent e) {
                // nothing to do
            }
        });
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel pa = new JPanel(new BorderLayout(0, 5));
        pa.setBorder(BorderFactory.createEmptyBorder());
        pa.add(createLabelDialog(), BorderLayout.NORTH);
        pa.add(createTablePanel(), BorderLayout.CENTER);
        pa.add(createButtonPanel(), BorderLayout.SOUTH);
        // btnOK is only created inside createButtonPanel, so this line must stay after that call,
        // or the default button would be null.
        this.getRootPane().setDefaultButton(btnOK);
        getContentPane().add(pa);
        pack();
    }

    /**
     * JPanel mit der Überschrift des Dialogs (nur Lesen)
     *
     * @return JPanel
     */
    private JPanel createLabelDialog() {
        JPanel panel = new JPanel();
        label = new JLabel("");
        panel.add(label);
        return panel;
    }

    /**
     * Panel im mittleren Bereich des Dialogs mit der Tabelle.
     * 
     * @return JPanel
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // The model starts with no rows; the rows are added later in initModel.
        DefaultTableModel model = new DefaultTableModel(headers, 0) {
            private static final long serialVersionUID = 1L;

            /**
             * Kann bei dieser Tabelle niemals editierbar sein. Es soll
             * lediglich eine Informationsliste sein.
             *
             * @param row int
             * @param column int
             * @return boolean false
             */
            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are never edited, so a double click reaches the mouse listener as a
                // confirm action and does not start the editor.
                return false;
            }
        };
        this.table = new JTable(model);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Bei Einfachauswahl wird bei Doppelklicks mit linker Taste
                // die Auswahl bestätigt. Nur, wenn OK enabled ist.
                if (table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
                        && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1
                        && btnOK.isEnabled()) {
                    doGet();
                }
            }
        });
        table.getColumnModel().getColumn(0).setCellRenderer(new ColumnTableCellRenderer());
        JScrollPane scroll = new JScrollPane(this.table);
        panel.add(scroll, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Panel mit Buttons OK und Verwerfen am Südrand des Dialoges.
     * @return JPanel
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 25, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 25, 5, 25));
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        btnOK = new JButton(ConnectResourceUtil.getString("3738ff17-c9c6-417f-ab70-368d91e7d33a"));
        btnOK.setIcon(connSupp.getIcon(KEY_APPLY_ICON, ImgSize.SMALL.getSize()));
        btnOK.addActionListener(this);
        panel.add(btnOK);
        btnCancel = new CancelButton(ConnectResourceUtil.getString("8fb86b98-46cf-4ed3-80d2-8eb2d9744146"));
        btnCancel.setIcon(IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL));
        // nur weg mit dir
        btnCancel.addActionListener(this);
        panel.add(btnCancel);
        return panel;
    }

    @Override
    public int doModal() {
        // super.doModal blocks until setVisible(false), so returnAction holds the final choice
        // once it returns.
        super.doModal();
        return returnAction;
    }

    /**
     * Entspricht {@code setData(List&lt;NetObject&gt; list, String header, String label_text)},
     * aber setzt zusätzlich den Titel des Dialogs.
     *
     * @param list List&lt;NetObject&gt;
     * @param title String
     * @param header String
     * @param label_text String
     */
    public void setData(List<NetObject> list, String title, String header, String label_text) {
        this.setTitle(title);
        setData(list, header, label_text);
    }

    /**
     * Entspricht {@code setData(List&lt;NetObject&gt; list, String label_text)},
     * aber aktualisiert zusätzlich den Bezeichner der Spalte.
     *
     * @see #setData(List, String)
     *
     * @param list List&lt;NetObject&gt;
     * @param header String
     * @param label_text String
     */
    public void setData(List<NetObject> list, String header, String label_text) {
        // Only the header value is changed; the table header is not repainted at this point.
        table.getColumnModel().getColumn(0).setHeaderValue(header);
        setData(list, label_text);
    }

    /**
     * Hier werden Daten für den Dialog initialisiert.
     * @param list List&lt;NetObject&gt;
     * @param label_text String
     */
    public void setData(List<NetObject> list, String label_text) {
        this.label.setText(label_text);
        initModel(list);
    }

    /// <editor-fold desc="Zeilen in Tabelle einsetzen und Selection ..." >
    private void initModel(List<NetObject> list) {
        DefaultTableModel model = (DefaultTableModel) this.table.getModel();
        // Every row is wrapped as enabled, so the disabled icon branch in the renderer is never
        // reached with this data.
        list.stream().map(no -> {
            return new Object[]{new NetObjectAuswahl(no, true)};
        }).forEachOrdered(row_p -> {
            // Rows are appended to the model. Calling setData a second time adds to the old rows
            // and does not replace them.
            model.addRow(row_p);
        });
        // Änderungen im Table mitverfolgen, um Aktivierung OK zu steuern
        this.table.getSelectionModel().addListSelectionListener(this);
        // Nothing is selected right after loading, so OK starts disabled.
        enableOK();
    }

    /**
     * Selection gültig, setVisible(false). Der Aufrufer kann dann Auswahl aus
     * der table holen und die Aktion durchführen. Bei Cancel wird nichts
     * ausgeführt, {@code returnAction} bleibt unverändert.
     */
    private void doGet() {
        this.returnAction = 0;
        this.setVisible(false);
    }

    /**
     * Setzt den Auswahlmodus der Tabelle.
     *
     * @param selectionMode int
     */
    public void setSelectionMode(int selectionMode) {
        this.table.getSelectionModel().setSelectionMode(selectionMode);
    }

    /**
     * Holt die ausgewählten NetObjects aus der Tabelle.
     *
     * @return List&lt;NetObject&gt;
     */
    public List<NetObject> getSelection() {
        List<NetObject> list = new ArrayList<>(2);
        int[] rows = this.table.getSelectedRows();
        DefaultTableModel model = (DefaultTableModel) this.table.getModel();
        for (int row : rows) {
            // The view index is converted to a model index so that the correct row is returned
            // even when the table is sorted.
            NetObjectAuswahl noa = (NetObjectAuswahl) model.getValueAt(this.table.convertRowIndexToModel(row), 0);
            list.add(noa.getNetObject());
        }
        return list;
    }

    /** Sorgt dafür, dass der Bestätigen-Button bei disabled grau ist. 
     * @param enable boolean
     */
    protected void enableOK(boolean enable) {
        this.btnOK.setEnabled(enable);
    }

    /** Aktiviert OK, sobald mindestens eine Zeile ausgewählt ist. */
    private void enableOK() {
        boolean enable = this.table.getSelectedRowCount() > 0;
        enableOK(enable);
    }
    /// </editor-fold>

    /// <editor-fold desc="Listener">
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnOK)) {
            doGet();
        } else if (e.getSource().equals(btnCancel)) {
            this.setVisible(false);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored, and OK is only updated when the selection
        // has settled.
        if (!e.getValueIsAdjusting()) { // Auslösung nur bei Fertigstellung
            enableOK();
        }
    }
    /// </editor-fold>

    /**
     * Konfiguration der einzigen Spalte des Dialoges.
     */
    private class ColumnTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Calling super first sets the default colours and text; the lines below then override
            // the text with the NetObject name.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value instanceof NetObjectAuswahl) {
                NetObjectAuswahl noa = (NetObjectAuswahl) value;
                setValue(noa.getNetObject().getName());
                boolean enabled = noa.isEnabled();
                setEnabled(enabled);
                Icon icon;
                if (enabled) {
                    icon = AuswahlDialog.this.icon_enabled;
                } else {
                    icon = AuswahlDialog.this.icon_disabled;
                    // A disabled row never shows a focus border.
                    setBorder(noFocusBorder);
                }
                setIcon(icon);
            }
            return this;
        }

        /**
         * Ist kein Tooltip gesetzt, wird der Text der Zelle genommen,
         * sofern er nicht leer ist.
         *
         * @return String
         */
        @Override
        public String getToolTipText() {
            // When no tooltip is set, the cell text is used instead; text that is empty or only
            // whitespace gives null, which means no tooltip.
            return Optional.ofNullable(super.getToolTipText())
                    .orElseGet(
                            () -> Optional.ofNullable(getText())
                            .filter(text -> text.trim().length() > 0)
                            .orElse(null)
                    );
        }

    }

    /**
     * Eigene Klasse für die Bereitstellung eines NetObjects in der einzigen
     * Spalte des Dialoges.
     */
    public class NetObjectAuswahl {

        NetObject obj;
        boolean enabled;

        public NetObjectAuswahl(NetObject obj, boolean enabled) {
            this.obj = obj;
            this.enabled = enabled;
        }

        public NetObject getNetObject() {
            return this.obj;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }
}
