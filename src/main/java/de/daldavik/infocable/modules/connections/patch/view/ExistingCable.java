/*
 * Shows the existing cables of a connection in a combo box and the port pairs of the chosen cable
 * in a two-column table, one column per cable side. initCable fills the combo sorted by name and
 * selects the first cable, which rebuilds the table through the combo's action listener.
 * getSelection then reports the ports of the selected rows together with the chosen cable.
 * Registered CableListeners learn whether at least one port row is selected whenever the table
 * selection settles.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ExistingCable extends JPanel {

  private static final long serialVersionUID = -7354949350671977110L;
  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.
          getPackagePath(PatchDialog.class.getName()) + "/patch");
  /**
   * Column headers for the two cable sides: column 0 holds side 0 ports and column 1 holds side 1
   * ports.
   */
  private final Object[] headerPorts = {RESOURCE.getString("e278ffa8-6d72-473f-af72-2a4639e7cf28"), 
    RESOURCE.getString("806c8fc6-a332-438b-b59b-8b1799c1bc06")};
  private JComboBox<KKabel> cbCable;
  private JTable tablePorts;
  /**
   * Set by initCable and read by updatePortModel to decide how side 0 ports pair with side 1
   * ports.
   */
  private ConnType connType;
  /**
   * Created by the first addCableListener; while it is empty, removing and firing do nothing.
   */
  private Optional<Collection<CableListener>> cableListener = Optional.empty();

  public static interface CableListener {

    void portsSelected(boolean selected);
  }

  class SelectionHandler implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // Skips intermediate events during a drag selection, so listeners hear only the final state.
      if (!e.getValueIsAdjusting()) {
        DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
        int[] selectedRows = tablePorts.getSelectedRows();

        firePortsSelected(model.getRowCount() > 0
                && selectedRows.length > 0);
      }
    }
  }

  public ExistingCable() {
    init();
  }

  /**
   * Adds a listener once; the contains check ignores the same listener if it is added again.
   */
  public void addCableListener(CableListener l) {
    if (!cableListener.isPresent()) {
      cableListener = Optional.of(new ArrayList<>(2));
    }
    cableListener.ifPresent(listeners -> {
      if (!listeners.contains(l)) {
        listeners.add(l);
      }
    });
  }

  public void removeCableListener(CableListener l) {
    cableListener.ifPresent(listeners -> listeners.remove(l));
  }

  public void firePortsSelected(boolean selected) {
    cableListener.ifPresent(listeners -> {
      // Notifies from a copy, so a listener may add or remove listeners during the call without
      // disturbing the loop.
      CableListener[] copy = listeners.toArray(new CableListener[listeners.size()]);
      for (CableListener listener : copy) {
        listener.portsSelected(selected);
      }
    });
  }

  private void init() {

    setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 10));

    RiverLayout river = new RiverLayout(0, 0);
    river.setHgap(10);
    setLayout(river);

    JPanel cablePanel = new JPanel(new RiverLayout());

    cablePanel.add(new JLabel(RESOURCE.getString("c6df2b94-1d98-43b1-90a3-3f591fe7ca37")));

    // Keeps the combo at least 120 pixels wide, so short or empty lists still give a usable box.
    cbCable = new JComboBox<KKabel>() {

      private static final long serialVersionUID = 1L;

      @Override
      public Dimension getPreferredSize() {
        final int DEFAULT_WIDTH = 120;
        Dimension dim = super.getPreferredSize();

        if (dim.width < DEFAULT_WIDTH) {
          dim.width = DEFAULT_WIDTH;
        }
        return dim;
      }
    };

    // Every selection change in the cable combo rebuilds the port table.
    cbCable.addActionListener(e -> updatePortModel());
    cablePanel.add(cbCable);
    add("vtop", cablePanel);

    // Cells are read-only; the table is used only to pick rows.
    DefaultTableModel model = new DefaultTableModel(headerPorts, 0) {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };

    // Shared by both columns: a PortInstance cell shows its name, and the tooltip falls back to
    // the cell text, or to none when that text is blank.
    DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer() {

      private static final long serialVersionUID = 3364364345073060780L;

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (value instanceof PortInstance) {
          setText(((PortInstance) value).getName());
        }
        return this;
      }

      @Override
      public String getToolTipText() {
        return Optional.ofNullable(super.getToolTipText()).
                orElseGet(() -> Optional.ofNullable(getText()).
                filter(text -> text.trim().length() > 0).
                orElse(null));
      }
    };

    tablePorts = new JTable(model);
    tablePorts.getTableHeader().setReorderingAllowed(false);
    tablePorts.getSelectionModel().addListSelectionListener(new SelectionHandler());

    for (int i = 0; i < tablePorts.getColumnModel().getColumnCount(); i++) {
      TableColumn tc = tablePorts.getColumnModel().getColumn(i);

      tc.setCellRenderer(defaultTableCellRenderer);
    }
    JScrollPane scroll = new JScrollPane(tablePorts);
    scroll.setPreferredSize(new Dimension(300, 120));
    add(scroll);
  }

  private void clearPortModel() {
    DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
    int i;

    // Removes rows from the last one down until the model is empty.
    while ((i = model.getRowCount()) > 0) {
      model.removeRow(i - 1);
    }
  }

  public void clearData() {
    cbCable.removeAllItems();
    clearPortModel();
  }

  /**
   * Sorts the passed list in place by name before it becomes the model. connType is assigned first
   * because selecting index 0 triggers updatePortModel, which reads it; an empty list selects
   * nothing.
   */
  public void initCable(ConnType connType, List<KKabel> list) {
    this.connType = connType;
    Collections.sort(list, (o1, o2) -> o1.getName().compareTo(o2.getName()));
    cbCable.setModel(new DefaultComboBoxModel<>(list.toArray(new KKabel[list.size()])));

    if (cbCable.getModel().getSize() > 0) {
      cbCable.setSelectedIndex(0);
    }
  }

  /**
   * Clears both lists and fills them in step, so index i of pl0 and pl1 is the port pair of the
   * i-th selected row; view indices are mapped to model indices before reading. Returns the chosen
   * cable, or null if there is none.
   */
  public KKabel getSelection(List<PortInstance> pl0, List<PortInstance> pl1) {
    DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();
    int[] rows = tablePorts.getSelectedRows();
    PortInstance poi;

    pl0.clear();
    pl1.clear();

    for (int row = 0; row < rows.length; row++) {
      poi = (PortInstance) model.getValueAt(tablePorts.convertRowIndexToModel(rows[row]), 0);
      pl0.add(poi);
      poi = (PortInstance) model.getValueAt(tablePorts.convertRowIndexToModel(rows[row]), 1);
      pl1.add(poi);
    }

    return (KKabel) cbCable.getSelectedItem();
  }

  private void updatePortModel() {
    PortInstance poi0, poi1;
    clearPortModel();
    KKabel kkabel = (KKabel) cbCable.getSelectedItem();

    if (kkabel != null) {
      DefaultTableModel model = (DefaultTableModel) tablePorts.getModel();

      // Adds one row per side 1 port. With ConnType.T1N every row pairs the first side 0 port with
      // the i-th side 1 port, so A with B1, B2, B3 gives the rows A-B1, A-B2, A-B3. Any other type
      // pairs the i-th ports of both sides, so side 0 needs at least as many ports as side 1.
      for (int i = 0; i < kkabel.getPois(1).size(); i++) {
        PortInstance[] rowData = new PortInstance[2];

        poi0 = kkabel.getPois(0).get(0);
        poi1 = kkabel.getPois(1).get(i);

        if (!connType.equals(ConnType.T1N)) {
          poi0 = kkabel.getPois(0).get(i);
        }
        rowData[0] = poi0;
        rowData[1] = poi1;

        model.addRow(rowData);
      }
    }
  }
}
