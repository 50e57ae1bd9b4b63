/*
 * Builds a Swing JTable that lists signal paths grouped by patch port, in three columns (patch
 * port, signal path port, signal path) whose order is mirrored when leftToRight is false.
 * SignalpathsTableModel flattens a list of PatchPortTableSignalpaths into one row per
 * TableSignalpath, sorted with the given comparator inside each group. A patch port with no signal
 * path gets an EmptyTableSignalpath placeholder row. The renderers read neighbouring rows from the
 * model to blank repeated ports, color rows by validity and pick icons by signal path type. The
 * editor renames a signal path in place, after which the model notifies its NameChangeListeners;
 * selection queries report placeholder rows as their patch port.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.view.SwgNameFilter;
import de.daldavik.infocable.modules.connections.signalpaths.SignalpathMerger;
import de.daldavik.infocable.modules.connections.signalpaths.gui.SignalpathNameChanger.NameChangeListener;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.PatchPortTableSignalpaths;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.AbstractDocument;

public class SignalpathsTable {

    /**
     * Bundle found in the package path of SignalpathMerger under the base name signalpaths; it
     * supplies the three column headers and the placeholder name, each looked up by an opaque key.
     */
    private static final ResourceBundle RESOURCE =
            ResourceBundle.getBundle(FileUtil.getPackagePath(SignalpathMerger.class.getName()) + "/signalpaths");

    private final SignalpathPatchUI spUI;
    private final JTable table;
    private final SignalpathsTableModel tableModel;
    private final boolean showPatchPort = true;
    /**
     * Drives the header order, the model's column mapping, the renderers' component orientation
     * and the direction of the shift arrow icons.
     */
    private final boolean leftToRight;

    public SignalpathsTable(boolean leftToRight, SignalpathPatchUI ui, Comparator<TableSignalpath> comparator) {
        this.spUI = ui;
        this.leftToRight = leftToRight;

        String patchPort = RESOURCE.getString("35478aac-e6d0-40a4-8377-0454d5bc71ba");
        String signalpathPort = RESOURCE.getString("4e3407e3-1beb-4636-a13c-9841b5ab7260");
        String signalpath = RESOURCE.getString("fa2ee871-e8ee-4f02-9684-aae86263ebca");

        // The header is reversed for right-to-left, while the model's getColumnIndex mirrors the
        // index so that logical column 0 stays patch port, 1 signal path port and 2 signal path;
        // for example, with leftToRight false, view column 0 maps to 3 - 1 - 0 = 2, the signal
        // path.
        String[] header = leftToRight ? new String[]{patchPort, signalpathPort, signalpath} : new String[]{signalpath, signalpathPort, patchPort};
        this.tableModel = new SignalpathsTableModel(header, comparator, leftToRight);
        this.table = new JTable(tableModel);
        // JTable client property that stops an open edit when the table loses focus, so typed text
        // is passed to setValueAt rather than left pending in the editor.
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // Defaults are chosen by column class: the signal path column reports TableSignalpath and
        // both port columns report InstanceNodePort.
        this.table.setDefaultRenderer(TableSignalpath.class, new SignalpathRenderer());
        this.table.setDefaultRenderer(InstanceNodePort.class, new TransitPortRenderer());
        // Both port columns share one class, so the patch port column, view index 0 or 2 depending
        // on direction, gets its own renderer set directly on the column, overriding the type
        // default.
        this.table.getColumnModel().getColumn(leftToRight ? 0 : 2).setCellRenderer(new
                PatchPortRenderer());
        // Only cells the model reports editable reach this editor, which means the signal path
        // column of rows that are not placeholders.
        this.table.setDefaultEditor(TableSignalpath.class, new SignalpathEditor());
        // Columns keep the order in which they were built, so the mirrored layout stays as the
        // header defines it.
        this.table.getTableHeader().setReorderingAllowed(false);

    }

    public void addListener(ListSelectionListener l) {
        this.table.getSelectionModel().addListSelectionListener(l);
    }

    public void removeListener(ListSelectionListener l) {
        this.table.getSelectionModel().removeListSelectionListener(l);
    }

    public void addListener(NameChangeListener l) {
        this.tableModel.addListener(l);
    }

    public void removeListener(NameChangeListener l) {
        this.tableModel.removeListener(l);
    }

    public JTable getTable() {
        return table;
    }

    public SignalpathsTableModel getTableModel() {
        return this.tableModel;
    }

    /**
     * Placeholder rows come back from getAllSelectedObjects as their InstanceNodePort, so they are
     * left out here and appear in getSelectedPorts instead.
     */
    public List<TableSignalpath> getSelectedSignalpaths() {
        return getAllSelectedObjects().stream()
                .filter(o -> o instanceof TableSignalpath)
                .map(o -> (TableSignalpath) o)
                .collect(Collectors.toList());
    }

    public List<TableSignalpath> getAllSignalpaths() {
        return getAllObjects().stream()
                .filter(o -> o instanceof TableSignalpath)
                .map(o -> (TableSignalpath) o)
                .collect(Collectors.toList());
    }

    public List<InstanceNodePort> getSelectedPorts() {
        return getAllSelectedObjects().stream()
                .filter(o -> o instanceof InstanceNodePort)
                .map(o -> (InstanceNodePort) o)
                .collect(Collectors.toList());
    }

    /**
     * Each view row is converted to a model row; without a row sorter JTable returns the same
     * index. A placeholder row is reported as its patch port rather than as the dummy signal path,
     * so callers get a port object.
     */
    public List<Object> getAllSelectedObjects() {
        List<Object> selected = new ArrayList<>(2);
        for (int r : this.table.getSelectedRows()) {
            TableSignalpath val = this.tableModel.getValueAt(this.table.convertRowIndexToModel(r));
            if (val instanceof EmptyTableSignalpath) {
                selected.add(val.getPatchPort());
            } else {
                selected.add(val);
            }
        }
        return selected;
    }

    /**
     * Walks every model row in model order, mapping placeholders to their patch port just as
     * getAllSelectedObjects does.
     */
    public List<Object> getAllObjects() {
        List<Object> objects = new ArrayList<>(2);
        for (int r = 0; r < this.tableModel.getRowCount(); r++) {
            TableSignalpath val = this.tableModel.getValueAt(r);
            if (val instanceof EmptyTableSignalpath) {
                objects.add(val.getPatchPort());
            } else {
                objects.add(val);
            }
        }
        return objects;
    }

    /**
     * Adds to the current selection without clearing it. Matching is by equals on the
     * RenameableSignalpath, so when one signal path appears under several patch ports, every such
     * row is selected.
     */
    public void selectSignalpath(RenameableSignalpath signalpath) {
        List<Integer> toSelect = new LinkedList<>();
        for (int r = 0; r < this.table.getRowCount(); r++) {
            TableSignalpath val = tableModel.getValueAt(this.table.convertRowIndexToModel(r));
            if (signalpath.equals(val.getSignalpath())) {
                toSelect.add(r);
            }
        }
        toSelect.forEach(r -> table.addRowSelectionInterval(r, r));
    }

    /**
     * Edits only the name of a signal path; the text field gets a SwgNameFilter as its document
     * filter, so typed text passes through that filter.
     */
    static class SignalpathEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 3072645574917361854L;

        public SignalpathEditor() {
            super(new JTextField());
            init();
        }

        private void init() {
            JTextField jTextField = (JTextField) getComponent();
            ((AbstractDocument) jTextField.getDocument()).setDocumentFilter(new SwgNameFilter(jTextField, 100));
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                     int row, int column) {
            // The field is filled with the name string instead of the TableSignalpath; on commit
            // DefaultCellEditor hands back the field's text, which is why setValueAt expects a
            // String.
            String textValue = ((TableSignalpath) value).getSignalpath().getName();
            return super.getTableCellEditorComponent(table, textValue, isSelected, row, column);
        }
    }

    /**
     * Template for all cell renderers here: subclasses supply text, icon and an optional
     * background, getComponent applies them to the label from DefaultTableCellRenderer, and the
     * outer method sets the orientation.
     */
    private abstract class TableSignalpathRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = -5206897067685437539L;

        /**
         * A separate stock renderer that is never recolored. DefaultTableCellRenderer keeps any
         * background set on it as its unselected background for later cells, so only this
         * untouched instance still reports the default color and border for a cell.
         */
        protected DefaultTableCellRenderer referenceRender;

        public TableSignalpathRenderer() {
            this.referenceRender = new DefaultTableCellRenderer();
        }

        protected abstract String getText(Object value, int row, int column);

        protected abstract Icon getIcon(Object value, int row, int column);

        protected abstract Color getBackgroundColor(Object value, int row, int column);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean
                hasFocus, int row, int column) {
            Component comp = getComponent(table, value, isSelected, hasFocus, row, column);
            // The orientation follows the table direction, so icon and text sit on the mirrored
            // side in right-to-left tables.
            ComponentOrientation orient =
                    SignalpathsTable.this.leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT;
            comp.setComponentOrientation(orient);
            return comp;
        }

        protected Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setText(getText(value, row, column));
            label.setIcon(getIcon(value, row, column));

            // without an own color the background of the reference renderer is used
            Color bg = getBackgroundColor(value, row, column);
            // Selected cells keep the selection background applied by super. Unselected cells
            // always get an explicit background, because a color set for an earlier row would
            // otherwise stick to this shared label.
            if (!isSelected) {
                if (bg == null) {
                    JLabel refComp =
                            (JLabel) referenceRender.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                    row, column);
                    bg = refComp.getBackground();
                }
                label.setBackground(bg);
            }
            return label;
        }

        /**
         * With no explicit tooltip the cell text is shown; blank text yields null, so no empty
         * tooltip pops up. HTML text from getText is shown as HTML here too.
         */
        @Override
        public String getToolTipText() {
            return Optional.ofNullable(super.getToolTipText())
                    .orElseGet(
                            () -> Optional.ofNullable(getText())
                                    .filter(text -> text.trim().length() > 0)
                                    .orElse(null)
                    );
        }
    }

    /**
     * Renders the signal path column, with its name, a type icon and a validity background.
     */
    private class SignalpathRenderer extends TableSignalpathRenderer {

        private static final long serialVersionUID = -6252656769530027935L;

        private SignalpathRenderer() {
            super();
        }

        @Override
        protected Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                         int column) {
            // Passes false for isSelected so the validity color is applied even on selected rows.
            // Selection is then shown only by a one-pixel border in the reference renderer's
            // background darkened; that background is the selection color when the cell is
            // selected.
            JLabel label = (JLabel) super.getComponent(table, value, false, hasFocus, row, column);
            // The placeholder text is centered; real names start at the leading edge, which
            // follows the orientation.
            if (value instanceof EmptyTableSignalpath) {
                label.setHorizontalAlignment(CENTER);
            } else {
                label.setHorizontalAlignment(LEADING);
            }
            // The reference renderer is asked with the real selection state, so unselected cells
            // get the table's normal border and selected ones take their border color from the
            // selection background.
            JLabel refComp =
                    (JLabel) referenceRender.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                            row, column);
            if (isSelected) {
                label.setBorder(BorderFactory.createLineBorder(refComp.getBackground().darker(), 1));
            } else {
                label.setBorder(refComp.getBorder());
            }
            return label;
        }

        @Override
        protected String getText(Object value, int row, int column) {
            String text = null;
            // For an ExistingTableSignalpath whose existing entry has a replacing value, HTML
            // shows the current name followed by the name of existing.getExisting() struck through
            // in parentheses, for example "B (A)" with A crossed out.
            RenameableSignalpath signalpath = value != null ? ((TableSignalpath) value).getSignalpath() : null;
            if (signalpath != null) {
                text = signalpath.getName();
                if (value instanceof TableSignalpath.ExistingTableSignalpath) {
                    ExistingSignalpath existing = ((TableSignalpath.ExistingTableSignalpath) value).getExisting();
                    if (existing.getReplacing() != null) {
                        text = "<html>" + text + " (<s>" + existing.getExisting().getName() + "</s>)</html>";
                    }
                }
            }
            return text;
        }

        @Override
        protected Icon getIcon(Object value, int row, int column) {
            // Placeholders have no icon; they are excluded before the switch even though their
            // type is ADDITIONAL. ADDITIONAL with a negative id gets the plus icon, otherwise a
            // shift-plus arrow pointing with the table direction. REPLACING gets a plain arrow
            // with the direction. Any other type gets an arrow against the direction only for an
            // existing entry flagged isOnNewPpv.
            Icon icon = null;
            ImgSize imgSize = ImgSize.SMALL;
            if (!(value instanceof EmptyTableSignalpath)) {
                switch (((TableSignalpath) value).getSignalpathType()) {
                case ADDITIONAL:
                    if (((TableSignalpath) value).getSignalpath().getId() < 0) {
                        icon = IfcaImg.getIcon(IconName.PLUS, imgSize);
                    } else {
                        icon = SignalpathsTable.this.leftToRight ? IfcaImg.getIcon(IconName.SHIFT_RIGHT_PLUS, imgSize) :
                                IfcaImg.getIcon(IconName.SHIFT_LEFT_PLUS, imgSize);
                    }
                    break;
                case REPLACING:
                    icon = SignalpathsTable.this.leftToRight ? IfcaImg.getIcon(IconName.SHIFT_RIGHT, imgSize) :
                            IfcaImg.getIcon(IconName.SHIFT_LEFT, imgSize);
                    break;
                default:
                    if (value instanceof TableSignalpath.ExistingTableSignalpath
                            && ((TableSignalpath.ExistingTableSignalpath) value).isOnNewPpv()) {
                        icon = SignalpathsTable.this.leftToRight ? IfcaImg.getIcon(IconName.SHIFT_LEFT, imgSize) :
                                IfcaImg.getIcon(IconName.SHIFT_RIGHT, imgSize);
                    } else {
                        icon = null;
                    }
                    break;
                }
            }
            return icon;
        }

        @Override
        protected Color getBackgroundColor(Object value, int row, int column) {
            // Colors come from the SignalpathPatchUI; a placeholder is never valid, so it always
            // gets the invalid color.
            return ((TableSignalpath) value).isValid() ?
                    SignalpathsTable.this.spUI.getValidColor() : SignalpathsTable.this.spUI.getInValidColor();
        }

        /**
         * Same fallback as the base class: the label text when no tooltip is set, null when the
         * text is blank.
         */
        @Override
        public String getToolTipText() {
            return Optional.ofNullable(super.getToolTipText())
                    .orElseGet(
                            () -> Optional.ofNullable(getText())
                                    .filter(text -> text.trim().length() > 0)
                                    .orElse(null)
                    );
        }
    }

    /**
     * Shared base for the two port columns: the text is the UI's extended port name and the icon
     * is the port's own icon. When getPort returns null the cell is blank with no icon, which
     * subclasses use to hide repeated ports.
     */
    abstract class PortRenderer extends TableSignalpathRenderer {

        private static final long serialVersionUID = -4568979882366427859L;

        PortRenderer() {
            super();
        }

        protected abstract PortInstance getPort(Object value, int row, int column);

        @Override
        protected String getText(Object value, int row, int column) {
            PortInstance port = value != null ? getPort(value, row, column) : null;
            return port != null ? SignalpathsTable.this.spUI.getExtendedPortName(port) : null;
        }

        @Override
        protected Icon getIcon(Object value, int row, int column) {
            PortInstance port = value != null ? getPort(value, row, column) : null;
            return port != null ? IfcaImg.getIcon(port, ImgSize.SMALL) : null;
        }

        @Override
        protected Color getBackgroundColor(Object value, int row, int column) {
            // Returning null makes the base renderer use the reference renderer's background.
            return null; // default color should be useful.
        }
    }

    /**
     * Renders the patch port, only in the first row of its group
     */
    class PatchPortRenderer extends PortRenderer {

        private static final long serialVersionUID = -8519324546466482256L;

        PatchPortRenderer() {
            super();
        }

        @Override
        protected PortInstance getPort(Object value, int row, int column) {
            // Compares with the previous model row; the row index is used as a model index without
            // conversion.
            PortInstance port = ((InstanceNodePort) value).getPort();

            TableSignalpath prevValue = row > 0 ? tableModel.getValueAt(row - 1) : null;
            // Shows the port only on the first row of its group. For example, if rows 0 to 2 share
            // patch port P and row 3 has Q, P appears in row 0, rows 1 and 2 are blank, and Q
            // appears in row 3.
            boolean showPort = prevValue == null || !prevValue.getPatchPort().getPort().equals(port);

            return showPort ? port : null;
        }
    }

    /**
     * Renders the signalpath port, unless it equals the patch port or the port of the previous row
     */
    class TransitPortRenderer extends PortRenderer {

        private static final long serialVersionUID = -4673406175633396125L;

        TransitPortRenderer() {
            super();
        }

        @Override
        protected PortInstance getPort(Object value, int row, int column) {
            TableSignalpath signalpath = tableModel.getValueAt(row);

            PortInstance port = ((InstanceNodePort) value).getPort();
            PortInstance otherPort =
                    signalpath.getPatchPort() != null ? signalpath.getPatchPort().getPort() : null;
            // Hidden when it equals the row's own patch port. A placeholder passes the same port
            // twice to its parent constructor, so this hides the port column of placeholder rows.
            boolean showPort = otherPort == null || !otherPort.equals(port);

            // For real rows the port is also hidden when the previous row shows the same signal
            // path port, so consecutive paths through one port show it once.
            if (showPort && !(signalpath instanceof EmptyTableSignalpath)) {
                TableSignalpath prevValue = row > 0 ? tableModel.getValueAt(row - 1) : null;
                showPort = prevValue == null
                        || prevValue.getSignalpathPort() == null
                        || !prevValue.getSignalpathPort().getPort().equals(port);
            }
            return showPort ? port : null;
        }
    }

    /**
     * Placeholder row for a patch port that has no signal path. It carries a dummy signal path
     * with id Long.MIN_VALUE and a name from the bundle; it is never valid and the model never
     * lets it be edited.
     */
    private static class EmptyTableSignalpath extends TableSignalpath {
        private final RenameableSignalpath dummy =
                new RenameableSignalpath(new SignalPath(Long.MIN_VALUE, RESOURCE.getString("1cd89aa2-6f59-4ffe-b58f-662cdd46b2fb")));

        private EmptyTableSignalpath(InstanceNodePort port) {
            super(port, port);
        }

        @Override
        public SignalpathType getSignalpathType() {
            return SignalpathType.ADDITIONAL;
        }

        @Override
        public RenameableSignalpath getSignalpath() {
            return dummy;
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public boolean representsSameObject(TableSignalpath other) {
            // Two placeholders count as the same row when they are of the same class, have equal
            // patch ports and have equal dummy names, so setData keeps selection when a port still
            // has no signal path.
            boolean same = other.getClass() == getClass();
            if (same) {
                same = ((Object) other.getPatchPort()).equals(getPatchPort()) &&
                        other.getSignalpath().getName().equals(getSignalpath().getName());
            }
            return same;
        }
    }

    /**
     * Flattens grouped data into rows and maps table columns onto the three logical columns; it
     * also fires name changes for edits that come through setValueAt.
     */
    public static class SignalpathsTableModel extends AbstractTableModel implements SignalpathNameChanger {

        private static final long serialVersionUID = 3335437481848595300L;

        private final String[] header;
        private final boolean leftToRight;
        private final Comparator<TableSignalpath> comparator;
        /**
         * Null until the first setData; getRowCount treats that as zero rows.
         */
        private List<TableSignalpath> values;
        /**
         * Created on the first addListener; a LinkedHashSet notifies in the order of registration
         * and ignores a listener added twice.
         */
        private Collection<SignalpathNameChanger.NameChangeListener> listeners;

        public SignalpathsTableModel(String[] header, Comparator<TableSignalpath> comparator,
                                     boolean leftToRight) {
            super();
            this.header = header;
            this.leftToRight = leftToRight;
            this.comparator = comparator;
        }

        public void setData(List<PatchPortTableSignalpaths> portValues) {
            // Keeps the old rows so they can be compared with the new ones after values has been
            // replaced.
            List<TableSignalpath> oldValues = values != null ? values : Collections.emptyList();
            this.values = new ArrayList<>(2);
            portValues.forEach(
                    ps -> {
                        values.addAll(getValues(ps));
                    });

            // A full data change, which makes JTable clear its selection, is fired only when the
            // row count differs or some row no longer represents the same object. Otherwise every
            // cell is repainted in place; for example, 3 unchanged rows in 3 columns fire 9 cell
            // updates and the selection survives.
            boolean fireDataChanged = oldValues.size() != values.size();
            if (!fireDataChanged) {
                for (int i = 0; i < oldValues.size() && !fireDataChanged; i++) {
                    fireDataChanged = !oldValues.get(i).representsSameObject(this.values.get(i));
                }
            }
            if (fireDataChanged) {
                fireTableDataChanged();
            } else {
                // just repaint only
                for (int row = 0; row < getRowCount(); row++) {
                    for (int col = 0; col < getColumnCount(); col++) {
                        fireTableCellUpdated(row, col);
                    }
                }
            }
        }

        /**
         * Sorting happens inside one patch port only, so groups keep the order in which portValues
         * lists them.
         */
        private List<TableSignalpath> getValues(PatchPortTableSignalpaths portValues) {
            List<TableSignalpath> tsValues =
                    portValues.streamTableSignalpaths().sorted(comparator).collect(Collectors.toCollection(ArrayList::new));

            // add an empty line, for a PPort which has no available Signalpath
            if (tsValues.isEmpty()) {
                tsValues.add(new EmptyTableSignalpath(portValues.getPatchPort()));
            }
            return tsValues;
        }

        /**
         * Counts the rows of one patch port; the placeholder counts too, so a port with no signal
         * path gives 1.
         */
        public long getRowCount(InstanceNodePort patchPort) {
            return values.stream().filter(ts -> ((Object) ts.getPatchPort()).equals(patchPort)).count();
        }

        @Override
        public String getColumnName(int column) {
            // Columns past the header get an empty name.
            if (column < header.length) {
                return header[column];
            }
            return "";
        }

        @Override
        public int getRowCount() {
            return values != null ? values.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return header.length;
        }

        /**
         * Returns null for an index at or past the end, which the renderers treat as having no
         * previous row.
         */
        public TableSignalpath getValueAt(int rowIndex) {
            if (rowIndex < getRowCount()) {
                return values.get(rowIndex);
            }
            return null;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Converts the table's column to the logical column before choosing patch port, signal
            // path port or the whole row.
            int colIndex = getColumnIndex(columnIndex);

            TableSignalpath sp = getValueAt(rowIndex);
            Object value = null;
            switch (colIndex) {
            case 0:
                value = sp.getPatchPort();
                break;
            case 1:
                value = sp.getSignalpathPort();
                break;
            case 2:
                value = sp;
                break;
            }
            return value;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            Object value = getValueAt(rowIndex, columnIndex);
            // Only the signal path column of rows that are not placeholders can be edited.
            return value instanceof TableSignalpath && !(value instanceof EmptyTableSignalpath);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Empty text and an unchanged name are ignored; renaming "A" to "A" fires nothing.
            // Otherwise the name is changed on the shared RenameableSignalpath, the cell is
            // repainted and the listeners are told.
            if (aValue instanceof String && ((String) aValue).length() > 0) {
                TableSignalpath value = getValueAt(rowIndex);
                RenameableSignalpath sp = value.getSignalpath();
                if (sp != null && !sp.getName().equals(aValue)) {
                    sp.setName((String) aValue);
                    fireTableCellUpdated(rowIndex, columnIndex);
                    fireNameChanged(value);
                }
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            int colIndex = getColumnIndex(columnIndex);

            Class<?> clazz;
            // Decided by the logical column, so in mirrored order the JTable defaults still pick
            // the right renderer and editor.
            if (colIndex == 2) {
                clazz = TableSignalpath.class;
            } else {
                clazz = InstanceNodePort.class;
            }
            return clazz;
        }

        private int getColumnIndex(int columnIndex) {
            // Mirrors for right-to-left. With a two-column header every index is shifted up by
            // one, so the patch port column is skipped: left-to-right column 0 becomes 1 and
            // column 1 becomes 2; right-to-left column 0 becomes 2 and column 1 becomes 1.
            int index = leftToRight ? columnIndex : getColumnCount() - 1 - columnIndex;
            if (getColumnCount() == 2) {
                index ++;
            }
            return index;
        }

        @Override
        public void addListener(NameChangeListener l) {
            if (listeners == null) {
                listeners = new LinkedHashSet<>();
            }
            listeners.add(l);
        }

        @Override
        public void removeListener(NameChangeListener l) {
            if (listeners != null) {
                listeners.remove(l);
            }
        }

        protected void fireNameChanged(TableSignalpath value) {
            if (this.listeners != null) {
                // Each listener gets this model as the source together with the renamed signal
                // path.
                this.listeners.forEach(l -> l.nameChanged(this, value.getSignalpath()));
            }
        }
    }
}
