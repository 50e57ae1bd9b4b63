/*
 * Lets the user pick an active state for the database from the states flagged for merging. check()
 * is the entry point: for a PLV planning with no active state, it asks with a two-option dialog
 * and, on the first option, builds and shows this modal dialog. setVisible fills the table from
 * USTATUS before the dialog opens, and selecting a row enables OK. OK stores the selection as the
 * database's active state and records SESSION in the static checkAction, which check() reads once
 * the dialog closes. Column widths are restored from appData and written back to it.
 */
package de.daldavik.infocable.modules.connections.state;

import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.gui.util.CancelButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog for selecting the active state from the states that allow merging.
 *
 */
public class ActiveState extends Dialog implements ActionListener, ListSelectionListener {
	private static final long serialVersionUID = -4869120733764767818L;

	/**
	 * The bundle is looked up under the name state at this class's package path, and every visible
	 * text comes from it by key.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(ActiveState.class.getName()) + "/state");

	/**
	 * Keys under which the two column widths are stored in appData; pack reads them and
	 * TableColumnPropertyChangeListener writes them.
	 */
	private static final String KEY_TC0WWIDTH = "ActiveStateTC0Width";
	private static final String KEY_TC1WIDTH = "ActiveStateTC1Width";
	private static final String DIALOGBRANCH = "actState";
	/**
	 * Column identifiers; pack looks up columns by these same objects, so they must stay the
	 * values the model was built with.
	 */
	private final Object[] headers = { "", RESOURCE.getString("550ac55e-514d-47e4-a703-f1ac51fb0d33") };
	protected JTable table;
	private JButton btnOK;
	private CancelButton btnCancel;

	/**
	 * Static, so the latest result is shared by all instances: the constructor resets it to
	 * NOTHING, setActState sets SESSION, and check() reads it after the modal dialog returns.
	 */
	private static StateCheckAction checkAction;

	static {
		checkAction = StateCheckAction.NOTHING;
	}

	public ActiveState(Component parent) {
		super(getWindow(parent), "ActiveStateDialog", 400);
		// Per-dialog store for the column widths that pack restores.
		appData = new DefaultAppData(DIALOGBRANCH);
		init();
		checkAction = StateCheckAction.NOTHING;
	}

	/**
	 * If the planning is of type PLV and no active state is set yet, the user is asked whether to set
	 * one now and, if so, the selection dialog is shown.
	 *
	 * @param parent  a GUI component used as parent to center the dialog
	 * @return {@link StateCheckAction#SESSION} if an active state was set in the dialog, otherwise
	 *         {@link StateCheckAction#NOTHING}
	 */
	public static StateCheckAction check(Component parent) {
		StateCheckAction checkState = StateCheckAction.NOTHING;
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		// Only a PLV planning without an active state needs a prompt; in any other case NOTHING is
		// returned without showing anything.
		if (db.getPlanning().getPlvTyp() == PlvTyp.PLV && db.getActiveState() == null) {
			Object[] options = { RESOURCE.getString("23409ac9-8075-43a1-9d37-79269fd5ab32"),
					RESOURCE.getString("9c17193f-60c1-4ab2-bdea-41e9fc6dfcc5") };

			int ret = JOptionPane.showOptionDialog(parent,
					RESOURCE.getString("7e526af5-db14-4196-8fbe-49ab7400cd47"),
					RESOURCE.getString("5627acfb-cec5-4091-a3d8-f19a23ea12ad"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			// Closing the option dialog yields -1 and the second option yields 1, so both leave
			// checkState at NOTHING.
			if (ret == 0) { // user chose the first option
				ActiveState as = new ActiveState(parent);
				// Because the dialog is modal, this call blocks until OK or Cancel hides it, so
				// the action read next already reflects the user's choice.
				as.setVisible(true);
				checkState = as.getCheckAction();
			}
		}
		return checkState;
	}

	private void init() {
		JPanel pa = new JPanel(new BorderLayout());
		setTitle(RESOURCE.getString("4a8bd026-b176-4593-af7f-322701f94ec4"));
		pa.setBorder(BorderFactory.createEmptyBorder());
		pa.add(createTablePanel(), BorderLayout.CENTER);
		pa.add(createButtonPanel(), BorderLayout.SOUTH);
		getContentPane().add(pa);
		setModal(true);
		pack();
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2, 60, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 60, 5, 60));
		btnOK = new JButton(RESOURCE.getString("20826f25-dccf-4cb6-a3a9-9112e1277a53"));
		btnOK.addActionListener(this);
		// OK stays disabled until valueChanged sees a selected row, which keeps getSelection from
		// running with nothing selected.
		btnOK.setEnabled(false);
		panel.add(btnOK);
		btnCancel = new CancelButton(RESOURCE.getString("2a3159d7-c64b-4bc3-ad65-3bdb59251d94"));
		btnCancel.addActionListener(this);
		panel.add(btnCancel);
		return panel;
	}

	private JPanel createTablePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Cells are read-only; the table only serves to choose a row.
		DefaultTableModel model = new DefaultTableModel(headers, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click acts like pressing OK, but only while OK is enabled, that is,
				// while a row is selected; the screen point is first shifted into table
				// coordinates.
				if (e.getClickCount() == 2 && btnOK.isEnabled()) {
					Point p = e.getLocationOnScreen();
					p.x = p.x - table.getLocationOnScreen().x;
					p.y = p.y - table.getLocationOnScreen().y;
					int row = table.rowAtPoint(p);
					int col = table.columnAtPoint(p);
					if (row >= 0 || col >= 0 || p.y >= 0) {
						btnOK.doClick();
					}
				}
			}
		});
		// Both columns share one renderer, which picks the Status text to show by column index.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn tc = table.getColumnModel().getColumn(i);
			tc.setCellRenderer(new ColumnTableCellRenderer());
		}
		JScrollPane scroll = new JScrollPane(table);
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public void pack() {
		// Widths are set after super.pack so that the packed dialog width is known for the second
		// column's default: with a width of 400, the second column defaults to 360 and the first
		// to 40.
		super.pack();
		TableColumn column = table.getColumn(headers[0]);
		int colWidth = appData.getInt(KEY_TC0WWIDTH, 40);
		column.setPreferredWidth(colWidth);
		// From now on, each width change of this column is saved under its key.
		column.addPropertyChangeListener(new TableColumnPropertyChangeListener(0));
		column = table.getColumn(headers[1]);
		colWidth = appData.getInt(KEY_TC1WIDTH, getWidth() - 40);
		column.setPreferredWidth(colWidth);
		column.addPropertyChangeListener(new TableColumnPropertyChangeListener(1));
	}

	@Override
	public void setVisible(boolean b) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		FlagMethods fm = FlagMethods.getInstance(db);
		// Lists only the states whose IS_ZUORD bitmask shares a bit with the merge flag, sorted by
		// US_KURZNAME.
		String sql = "select US_ID, US_KURZNAME, US_NAME from USTATUS where bitand(IS_ZUORD, {0}) > 0 order by 2";
		// The id is passed as a String so that MessageFormat inserts it verbatim; a number
		// argument would get locale grouping, e.g. 1200 would become 1,200 and break the SQL.
		Object[] params = { "" + BaseStatus.ENABLE_MERGE.getIsId() };
		sql = MessageFormat.format(sql, params);
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql);) {
			while (rs.next()) {
				Object[] row = new Object[2];
				// The same Status object goes into both columns; the renderer decides which of its
				// names each column shows, and getSelection reads it back from column 0.
				Status status = fm.getStatus(rs.getLong("US_ID"));
				row[0] = status;
				row[1] = status;
				model.addRow(row);
			}
			// The selection listener is attached only when the query succeeds; after an
			// SQLException the error is logged, the dialog still opens, and OK never becomes
			// enabled.
			table.getSelectionModel().addListSelectionListener(this);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		super.setVisible(b);
	}

	public Status getSelection() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int row = table.getSelectedRow();
		// Converts the view row to the model row before reading, so the result stays correct if
		// the table is sorted; a row must be selected, which OK's enabled state ensures.
		Status status = (Status) model.getValueAt(table.convertRowIndexToModel(row), 0);
		return status;
	}

	/**
	 * Writes the chosen Status as the database's active state and marks the outcome as SESSION for
	 * check().
	 */
	private void setActState() {
		Status actState = getSelection();
		try {
			ConnectionModule.getInstance().getConnectionSupport().getDatabase().setActiveState(actState);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		checkAction = StateCheckAction.SESSION;
	}

	public StateCheckAction getCheckAction() {
		return checkAction;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Cancel only hides the dialog, leaving checkAction at the NOTHING set by the constructor.
		if(o.equals(btnCancel))
			setVisible(false);
		else if(o.equals(btnOK)) {
			setActState();
			setVisible(false);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events sent while the selection is still changing are skipped; OK then follows whether
		// any row is selected.
		if(!e.getValueIsAdjusting()) {
			boolean enable = table.getSelectedRowCount() > 0;
			btnOK.setEnabled(enable);
		}
	}

	/**
	 * Saves a column's current width whenever that column fires a property change; colIndex picks
	 * which key is written.
	 */
	private class TableColumnPropertyChangeListener implements PropertyChangeListener {
		private final int colIndex;

		public TableColumnPropertyChangeListener(int colIndex) {
			this.colIndex = colIndex;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			TableColumn col = (TableColumn) evt.getSource();
			int colWidth = col.getWidth();
			String pKey = colIndex == 0 ? KEY_TC0WWIDTH : KEY_TC1WIDTH;
			appData.setInt(pKey, colWidth);
		}
	}

	/**
	 * Renders a Status as its short name in column 0 and its full name in column 1; any other
	 * value keeps the default text.
	 */
	private class ColumnTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 3830620554989908173L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Status) {
				Status status = (Status) value;
				switch (column) {
					case 0:
						setText(status.getShortName());
						break;
					case 1:
						setText(status.getName());
				}
			}
			return this;
		}

		@Override
		public String getToolTipText() {
			return Optional.ofNullable(super.getToolTipText())
					.orElseGet(() -> Optional.ofNullable(getText())
					.filter(text -> text.trim().length() > 0)
					.orElse(null));
		}
	}
}
