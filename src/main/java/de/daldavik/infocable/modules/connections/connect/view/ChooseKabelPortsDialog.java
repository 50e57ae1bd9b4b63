/*
 * Shows two side-by-side, read-only port tables and lets the user pick ports from each, enabling
 * OK only when each table's selected row count matches the count required for it. The caller must
 * call initModels() to fill the tables and set the required counts before showing the dialog with
 * doModal(). After doModal() returns, getSelection() reads the picked ports back. Both button
 * clicks and selection changes go through this instance as its own listener.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.gui.util.CancelButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ChooseKabelPortsDialog extends Dialog implements ActionListener, ListSelectionListener
{
  private static final long                serialVersionUID = 4944932607045977135L;

  /**
   * One header row per table, indexed like tables; each inner array is the one-element
   * column-identifier array for that table's single column.
   */
  private final Object[][]                 headers          = {
      {ConnectResourceUtil.getString("275ddff9-2e4c-4f71-b71d-35bf32937f5a")},
      {ConnectResourceUtil.getString("8fc3a52d-3564-4cba-be2d-0835b9aa8ba9")} };
  /**
   * Stays -1 unless OK is pressed, so closing the window or cancelling both leave it at -1.
   */
  private int                              returnAction     = -1;
  private final JTable[]                   tables           = new JTable[2];
  private JButton                          btnOK;
  private CancelButton                     btnCancel;

  /**
   * Expected selection count per table, indexed like tables; valueChanged() reads it only after
   * initModels() has set it.
   */
  private int[]                            requiredPorts;

  public ChooseKabelPortsDialog(final Component parent)
  {
    super(Dialog.getWindow(parent),
        ConnectResourceUtil.getString("e8c33a4e-48c8-4e3a-8711-3f0cee69614f"), "ChooseKabelPortsDialog", 400);
    initUi();
  }

  private void initUi()
  {
    // Closing the window only hides the dialog and leaves returnAction untouched, so it counts as
    // a cancel.
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(final WindowEvent e)
      {
        setVisible(false);
      }
    });

    final JPanel pa = new JPanel(new BorderLayout());
    pa.setBorder(BorderFactory.createEmptyBorder());
    pa.add(createTablePanel(), BorderLayout.CENTER);
    pa.add(createButtonPanel(), BorderLayout.SOUTH); // Süd

    // This must follow createButtonPanel(), which assigns btnOK; Enter then triggers OK, but only
    // while OK is enabled.
    getRootPane().setDefaultButton(btnOK);
    getContentPane().add(pa);
    pack();
  }

  private JPanel createTablePanel()
  {
    final JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1/* rows */, 2/* cols */, 0, 0));

    // One renderer instance serves both tables and shows a Port by its name instead of its
    // toString().
    final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer()
    {
      private static final long serialVersionUID = 3364364345073060780L;

      @Override
      public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
          final boolean hasFocus, final int row, final int column)
      {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Port)
          setText(((Port) value).getName());
        return this;
      }

      @Override
      public String getToolTipText()
      {
        // Falls back to the cell text as tooltip, and to null (no tooltip) when that text is null
        // or blank, e.g. "  " gives no tooltip.
        return Optional.ofNullable(super.getToolTipText()).orElseGet(
            () -> Optional.ofNullable(getText()).filter(text -> text.trim().length() > 0).orElse(null));
      }
    };
    for (int i = 0; i < 2; i++)
    {
      final DefaultTableModel model = new DefaultTableModel(headers[i], 0)
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(final int row, final int column)
        {
          // all cells false
          return false;
        }
      };

      tables[i] = new JTable(model);
      final TableColumn tc = tables[i].getColumnModel().getColumn(0);
      tc.setCellRenderer(defaultTableCellRenderer);

      final JScrollPane sp = new JScrollPane(tables[i]);
      panel.add(sp);
    }

    return panel;
  }

  private JPanel createButtonPanel()
  {
    final JPanel panel = new JPanel();
    panel.setLayout(new GridLayout(1, 2, 60/* hgap */, 0/* vgap */));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 60, 5, 60));

    btnOK = new JButton(ConnectResourceUtil.getString("6252d2ef-c0ca-4189-bf21-72a27dd3e6c3"));
    btnOK.addActionListener(this);
    // Disabled until valueChanged() finds every table's selection count matches requiredPorts.
    btnOK.setEnabled(false);
    panel.add(btnOK);

    btnCancel = new CancelButton(ConnectResourceUtil.getString("01b5eb4c-1608-49f2-bcb7-b0542423f67f"));
    btnCancel.addActionListener(this);
    panel.add(btnCancel);

    return panel;
  }

  @Override
  public int doModal()
  {
    super.doModal();
    // 0 when OK was pressed, otherwise -1.
    return returnAction;
  }

  /**
   * kkPorts and requiredPorts must each hold at least two entries, index 0 for the left table and
   * 1 for the right.
   */
  public void initModels(final Collection<Port>[] kkPorts, final int[] requiredPorts)
  {
    this.requiredPorts = requiredPorts;

    for (int i = 0; i < 2; i++)
    {
      final DefaultTableModel model = (DefaultTableModel) tables[i].getModel();

      for (final Port port : kkPorts[i])
      {
        final Object[] row_p = new Object[1];
        row_p[0] = port;

        model.addRow(row_p);
      }

      // preset single row!
      if (kkPorts[i].size() == 1) tables[i].getSelectionModel().setSelectionInterval(0, 0);

      // The listener is added after the single-row preselection, so that preselection fires no
      // event; the OK state is evaluated once after both tables are filled.
      tables[i].getSelectionModel().addListSelectionListener(this);
    }
    // A synthetic, non-adjusting event makes valueChanged() compute the initial OK state, e.g.
    // enabling it at once when each table holds one preselected port and one is required.
    valueChanged(new ListSelectionEvent(this, 0, 0, false));
  }

  public List<Port>[] getSelection()
  {
    final List<Port>[] kkPorts = new List[2];

    for (int i = 0; i < 2; i++)
    {
      kkPorts[i] = new ArrayList<>(2);

      final int[] rows = tables[i].getSelectedRows();
      final DefaultTableModel model = (DefaultTableModel) tables[i].getModel();
      for (final int row : rows)
      {
        // Selected rows are view indices, so each is converted to a model index before the Port is
        // read.
        final Port port = (Port) model.getValueAt(tables[i].convertRowIndexToModel(row), 0);
        kkPorts[i].add(port);
      }
    }

    return kkPorts;
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    if (e.getSource().equals(btnOK))
    {
      returnAction = 0;
      setVisible(false);
    }
    else if (e.getSource().equals(btnCancel))
    {
      setVisible(false);
    }
  }

  @Override
  public void valueChanged(final ListSelectionEvent e)
  {
    // Adjusting events, such as those fired during a mouse drag, are skipped; only the final
    // selection is evaluated.
    if (!e.getValueIsAdjusting())
    {
      boolean enable = true;
      int i = 0;
      // Stops at the first table whose count differs. With requiredPorts {1, 2}, selecting 1 and 2
      // rows enables OK, while 1 and 1 disables it after checking index 1.
      while (enable && i < 2)
      {
        enable = tables[i].getSelectedRowCount() == requiredPorts[i];
        i++;
      }
      btnOK.setEnabled(enable);
    }
  }

}
