/*
 * Abstract Swing panel for editing the time intervals of weekday entries that belong to a host
 * record, which subclasses supply, stored in the PERIOD and PERIOD_TIME tables. A weekday combo
 * box and an icon toolbar sit above a three-column table, and every cell of a row holds the same
 * Tage object, from which the renderers pick name, start or end. setTageTableData loads the host's
 * rows. initDaysCb then refills the combo with the weekday values not yet in the table, followed
 * by a last entry that opens WeekdaysDialog. The toolbar actions change table rows and write
 * through to the database in commit/start transaction pairs, leaving the host-link SQL to the
 * abstract hooks. After each change, the enable state of every action is recomputed from the
 * sorted intervals of the affected weekday.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Intervall;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Tage;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Uhrzeit;
import de.daldavik.lang.ctrl.ComboBoxListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Subclasses name the host through getHostId and supply the SQL that links periods and period
 * times to that host; the rest of the editing logic and SQL lives here.
 */
public abstract class Periods extends JPanel implements ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 600738742353945055L;
	public static final String KEY_NEWPERIOD_ICON = "Periods.NEWPERIOD_ICON";
	public static final String KEY_ADDROWAFTER_ICON = "Periods.ADDROWAFTER_ICON";
	public static final String KEY_ADDROWBEFORE_ICON = "Periods.ADDROWBEFORE_ICON";
	public static final String KEY_SPLIROW_ICON = "Periods.SPLIROW_ICON";
	public static final String KEY_MERGEROWS_ICON = "Periods.MERGEROWS_ICON";
	public static final String KEY_DELETEROW_ICON = "Periods.DELETEROW_ICON";
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");
	
	/**
	 * Column headers in the order the renderer switch expects: column 0 shows the name, 1 the
	 * start and 2 the end.
	 */
	private final Object[] headers = 
	{
		RESOURCE.getString("f6a0c39f-0c88-4626-b340-f5f2d05a3416"), RESOURCE.getString("979e152d-ac82-438d-b312-eff42c587e97"),
		RESOURCE.getString("a3951151-b933-4e58-981e-7ef0abbf4e48")
	};

	/**
	 * A Tage or Intervall whose id equals EMPTY_ID has not been stored yet; savePeriod and
	 * saveIntervall insert a new row for it, while saveIntervall updates an interval with any
	 * other id.
	 */
	public static final int EMPTY_ID = 0;
	/**
	 * Marks the last combo entry, built with the two-argument Tage constructor; choosing an entry
	 * whose WERT_ID is -1 opens the weekday dialog instead of selecting a day.
	 */
	public static final int FAKE_ID = -1;

	/**
	 * Toolbar actions; enableZtActions switches all six at once, each gated by write permission.
	 */
	private RibbonAction cmdNewTime;
	private RibbonAction cmdAddAfter;
	private RibbonAction cmdAddBefore;
	private RibbonAction cmdSplit;
	private RibbonAction cmdMerge;
	private RibbonAction cmdDelete;

	/**
	 * Protected so subclasses can reach the table; every row holds one Tage in all three columns.
	 */
	protected JTable table;
	private JComboBox<Tage> cbDays;
	
	/**
	 * Built on first use in EditWeekdays and kept, so its listener is registered only once.
	 */
	private WeekdaysDialog wdDialog = null;

	/**
	 * init only builds the components and calls none of the abstract hooks, but it already asks
	 * AccessControlModule for icons, so that module must be ready at construction.
	 */
	public Periods()
	{
		init();
	}
	
	private void init()
	{
		setLayout(new BorderLayout());
		add(createPeriodToolBarPanel(),BorderLayout.NORTH);
		add(createPeriodTable(),BorderLayout.CENTER);
	}

	/**
	 * Liefert den 'host', der auf die Zeiten verweist
	 * @return Primary Key des zugehörigen 'host'
	 */
	public abstract long getHostId();
	/**
	 * Returns an SQL fragment that is placed inside "p.PER_ID in (...)", so it must yield a list
	 * of PER_ID values or a subquery for them.
	 */
	public abstract String getPeriodSqlFilterByHostId(long host);
	public abstract String getPeriodSqlFilterByHostTable();
	/**
	 * Called right after a new PERIOD row is inserted, in the same transaction, to link it to the
	 * host.
	 */
	public abstract void savePeriodHost(long host,long perId) throws SQLException;
	/**
	 * Called before the PERIOD row itself is deleted, and only once no PERIOD_TIME row of it
	 * remains.
	 */
	public abstract void deletePeriodHost(long perId) throws SQLException;
	/**
	 * Called before a PERIOD_TIME row is deleted, so host-side references go first.
	 */
	public abstract void deletePeriodTimeHost(long petId) throws SQLException;
	public abstract void initPeriods(long host);
	public abstract void initTimes();
	/**
	 * Erstellt das ToolBar Panel für die Zeiten.
	 * @return ToolBar Panel
	 */
	private JPanel createPeriodToolBarPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout(10,0));
		((RiverLayout)panel.getLayout()).setExtraInsets(new Insets(5,10,0,0));
		panel.add(new JLabel(RESOURCE.getString("148d7b97-5fd2-4341-9844-1acbabdd0a79")));
		
		cbDays = new JComboBox<>();
		cbDays.setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list,Object value,int index,boolean isSelected,boolean cellHasFocus)
			{
				Component comp = super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
				if(value instanceof Tage)
					setText(((Tage)value).getName());
				return comp;
			}
			
		});
		// The -1 entry opens the dialog; any other weekday only recomputes the actions. Both are
		// deferred with invokeLater so they run after the combo has finished its own selection
		// handling.
		cbDays.addItemListener(e ->
		{
			if(e.getStateChange()==ItemEvent.SELECTED)
			{
				JComboBox<?> box = (JComboBox<?>)e.getSource();
				Tage tage = (Tage)box.getSelectedItem();
				if(tage.getWertId()==-1)
					SwingUtilities.invokeLater(new EditWeekdays());
				else
				{
					// New is allowed only when the chosen weekday has no interval in the table yet
					// and the host is already stored (id above zero).
					boolean enableNew = getCmdNewTimeState() && getHostId()>0;
					SwingUtilities.invokeLater(new EnableActions(enableNew,getCmdAddAfterState(),
					 getCmdAddBeforeState(),getCmdSplitState(),getCmdMergeState(),getCmdDeleteState()));
				}								
			}
		});
		panel.add(cbDays);
		
		panel.add(new JLabel(RESOURCE.getString("17015893-6779-4486-b459-69e26d2c9727")));
		panel.add(createPeriodToolBar());
		
		return panel;
	}

	/**
	 * Erstellt die ToolBar für die Zeiten.
	 * @return ToolBar
	 */
	private JToolBar createPeriodToolBar()
	{
		JToolBar tb = new JToolBar();

		// The access-control support supplies each icon by key in a small and a large size.
		AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		cmdNewTime = new RibbonAction("KeyNewTime",support.getIcon(KEY_NEWPERIOD_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_NEWPERIOD_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("5dcbee7f-e68c-4ac4-b43b-e2ff522a47dd"));
		cmdNewTime.addActionListener(this);
		RibbonButton btn = new RibbonButton(cmdNewTime);
		// Buttons show icons only; the action's resource text is not drawn on the button.
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);
		
		tb.addSeparator();
		
		cmdAddAfter = new RibbonAction("KeyAddAfter",support.getIcon(KEY_ADDROWAFTER_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_ADDROWAFTER_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("374eecd3-5436-4bb4-b0b1-a95133f69f9e"));
		cmdAddAfter.addActionListener(this);
		btn = new RibbonButton(cmdAddAfter);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);

		cmdAddBefore = new RibbonAction("KeyAddBefore",support.getIcon(KEY_ADDROWBEFORE_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_ADDROWBEFORE_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("6b09b8d9-7995-4c26-a2a0-d90fbacb3461"));
		cmdAddBefore.addActionListener(this);
		btn = new RibbonButton(cmdAddBefore);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);
		
		tb.addSeparator();
		
		cmdSplit = new RibbonAction("KeySplit",support.getIcon(KEY_SPLIROW_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_SPLIROW_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("3550b12c-8d98-4fbb-b90c-bbbb6a18fd2b"));
		cmdSplit.addActionListener(this);
		btn = new RibbonButton(cmdSplit);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);
		
		cmdMerge = new RibbonAction("KeyMerge",support.getIcon(KEY_MERGEROWS_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_MERGEROWS_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("6ef03fcf-7aa6-42de-bde1-2b1f59463d56"));
		cmdMerge.addActionListener(this);
		btn = new RibbonButton(cmdMerge);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);
		
		tb.addSeparator();

		cmdDelete = new RibbonAction("KeyDelete",support.getIcon(KEY_DELETEROW_ICON,ImgSize.SMALL.getSize()),
		 support.getIcon(KEY_DELETEROW_ICON,ImgSize.LARGE.getSize()),
		 RESOURCE.getString("7a4fa825-520f-4a0c-9b46-a3a9250c4c9f"));
		cmdDelete.addActionListener(this);
		btn = new RibbonButton(cmdDelete);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb.add(btn);
				
		tb.setFloatable(false);
		return tb;
	}

	/**
	 * Erstellt die Tabelle für die Zeiten.
	 * @return Tabelle (im ScrollPane)
	 */
	private JScrollPane createPeriodTable()
	{
		// The model starts empty and receives rows through addRow.
		DefaultTableModel model = new DefaultTableModel(headers,0);
		table = new JTable(model)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row,int column)
			{
				// The name column is never editable, and the time columns are editable only with
				// write permission from the access-control support.
				return AccessControlModule.getInstance().getSupport().canReadWrite() && column>0;
			}
			
			@Override
			public Component prepareEditor(TableCellEditor editor,int row,int column)
			{
				// The cast holds because only columns 1 and 2 are editable and both use a
				// PetSpinnerEditor.
				Component c = super.prepareEditor(editor,row,column);
				((PetSpinnerEditor)editor).addSpinnerEditorEventListener();
				return c;
			}
			
		};
		table.getSelectionModel().addListSelectionListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column 0 is sorted with TageComparator and toggled once to ascending. Because every cell
		// holds the whole Tage, the view ends up ordered by RFOLGE, then name, then start time.
		table.setAutoCreateRowSorter(true);
		@SuppressWarnings({ "unchecked" })
		TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>)table.getRowSorter();
		rowSorter.setComparator(0,new TageComparator());		
		table.getRowSorter().toggleSortOrder(0);
		TableColumn col = table.getColumnModel().getColumn(0);
		col.setCellRenderer(new TageTableCellRenderer());
		col = table.getColumnModel().getColumn(1);
		col.setCellRenderer(new TageTableCellRenderer());
		// Hour spinners allow 0 to 24 and minute spinners 0 to 59; the two editors differ only in
		// their boolean flag, true on the start column and false on the end column.
		col.setCellEditor(new PetSpinnerEditor(this,true,new SpinnerNumberModel(0,0,24,1),new SpinnerNumberModel(0,0,59,1)));
		col = table.getColumnModel().getColumn(2);
		col.setCellRenderer(new TageTableCellRenderer());
		col.setCellEditor(new PetSpinnerEditor(this,false,new SpinnerNumberModel(0,0,24,1),new SpinnerNumberModel(0,0,59,1)));
		// Adds three pixels to the default row height, presumably to make room for the spinner
		// editors.
		table.setRowHeight(table.getRowHeight()+3);

		return new JScrollPane(table);
	}
	
	/**
	 * Each requested state is ANDed with the connection's read-write permission; the combo box
	 * depends on that permission alone.
	 */
	private void enableZtActions(boolean enableNewTime,boolean enableAddAfter,boolean enableAddBefore,
	 boolean enableSplit,boolean enableMerge,boolean enableDel)
	{
		boolean rw = ConnectionModule.getInstance().getConnectionSupport().canReadWrite();
		cmdNewTime.setEnabled(rw && enableNewTime);
		cmdAddAfter.setEnabled(rw && enableAddAfter);
		cmdAddBefore.setEnabled(rw && enableAddBefore);
		cmdSplit.setEnabled(rw && enableSplit);
		cmdMerge.setEnabled(rw && enableMerge);
		cmdDelete.setEnabled(rw && enableDel);	
		cbDays.setEnabled(rw);
	}
	
	/**
	 * Converts the selected view row to its model index, because the sorter reorders rows. Returns
	 * null when nothing is selected.
	 */
	protected Tage getTableSelection()
	{
		Tage tage = null;
		int row = table.getSelectedRow();
		int count = table.getRowCount();
		if(count>0 && row>=0 && row<count)
		{
			DefaultTableModel model = getTableModel();
			tage = (Tage)model.getValueAt(table.convertRowIndexToModel(row),0);
		}
	
		return tage;
	}
	
	/**
	 * Collects the rows with the same WERT_ID as the given Tage that carry an interval, sorted by
	 * TageComparator and therefore by start time within the weekday. It returns null rather than
	 * an empty list when there are none, and callers test for null. Example: rows 08:00-12:00,
	 * 13:00-17:00 and an interval-less row of the same weekday give the first two.
	 */
	protected List<Tage> getSortedDayList(Tage tage)
	{
		DefaultTableModel model = getTableModel();
		List<Tage> days = null;
		for(int i=0;i<model.getRowCount();i++)
		{
			Tage tm = (Tage)model.getValueAt(i,0);
			if(tm.getWertId()==tage.getWertId())
			{
				Intervall iv = tm.getIntervall();
				if(iv!=null)
				{
					if(days==null)
						days = new ArrayList<>(2);
					days.add(tm);
				}
			}
		}
		if(days!=null)
			Collections.sort(days,new TageComparator());
		return days;
	}

	/**
	 * True when the weekday chosen in the combo has no intervals in the table.
	 */
	private boolean getCmdNewTimeState()
	{
		Tage tage = (Tage)cbDays.getSelectedItem();
		List<Tage> days = getSortedDayList(tage);
		return days==null;
	}

	/**
	 * Scans the sorted list from the end, so that at the match, successor holds the next interval.
	 * Add-after is enabled when the selected interval ends before MAX_UHRZEIT and the next
	 * interval starts strictly later. Example: 08:00-12:00 followed by 12:00-17:00 leaves no gap
	 * and disables it; followed by 13:00-17:00 it is enabled.
	 */
	private boolean getCmdAddAfterState()
	{
		Tage tage = getTableSelection();
		boolean enable = Objects.nonNull(tage);
		if(enable)
		{
			List<Tage> days = getSortedDayList(tage);
			enable = Objects.nonNull(days);
			if(enable)
			{
				Tage successor = null;
				for(int i=days.size()-1;i>=0;i--)
				{
					Tage tm = days.get(i);
					if(tm.equals(tage))
					{
						int ende = tm.getIntervall().getEnde().getTime();
						enable = ende<Uhrzeit.MAX_UHRZEIT.getTime() && 
							(successor==null || successor.getIntervall().getStart().getTime()>ende);
							break;
					}
					successor = tm;
				}
			}
		}
		return enable;
	}

	/**
	 * Mirror of getCmdAddAfterState. Scanning forward, ancesto holds the previous interval.
	 * Add-before is enabled when the selected interval starts after time 0 and the previous one
	 * ends strictly before that start.
	 */
	private boolean getCmdAddBeforeState()
	{
		Tage tage = getTableSelection();
		boolean enable = Objects.nonNull(tage);
		if(enable)
		{
			List<Tage> days = getSortedDayList(tage);
			enable = Objects.nonNull(days);
			if(enable)
			{				
				Tage ancesto = null;
				for(Tage tm : days)
				{
					if(tm.equals(tage))
					{
						int start = tm.getIntervall().getStart().getTime();
						enable = start>0 && (ancesto==null || ancesto.getIntervall().getEnde().getTime()<start);
							break;
					}
					ancesto = tm;
				}
			}
		}
		return enable;
	}

	/**
	 * Merge joins the selected interval with its successor, so it is disabled when the selected
	 * Tage is the last in its weekday's sorted list.
	 */
	private boolean getCmdMergeState()
	{
		Tage tage = getTableSelection();
		boolean enable = Objects.nonNull(tage);
		if(enable)
		{
			List<Tage> days = getSortedDayList(tage);
			enable = Objects.nonNull(days);
			if(enable)
			{
				Tage last = days.get(days.size()-1);
				enable = !tage.equals(last);
			}
		}
		return enable;
	}

	/**
	 * Split needs an interval spanning at least 2 in getTime units, so that the midpoint computed
	 * in splitTime differs from both ends.
	 */
	private boolean getCmdSplitState()
	{
		Tage tage = getTableSelection();
		boolean enable = Objects.nonNull(tage);
		if(enable)
		{
			Intervall iv = tage.getIntervall();
			enable = Objects.nonNull(iv);
			if(enable)
				enable = iv.getEnde().getTime()-iv.getStart().getTime()>=2;
		}
		return enable;
	}
	
	private boolean getCmdDeleteState()
	{
		return table.getSelectedRowCount()>0;
	}
	
	/**
	 * The same Tage goes into all three columns, so the renderers, the sorter and the editors all
	 * work on one shared object.
	 */
	private void addRow(Tage tage)
	{
		DefaultTableModel model = getTableModel();
		model.addRow(new Object[] {tage,tage,tage});
	}
	
	/**
	 * Finds the row by Tage.equals in the model, converts it to the view index, selects it and
	 * scrolls it into view; no match leaves the selection unchanged.
	 */
	private void setTableSelection(Tage toSelect)
	{
		DefaultTableModel model = getTableModel();
		for(int i=0;i<model.getRowCount();i++)
		{
			Tage tage = (Tage)model.getValueAt(i,0);
			if(toSelect.equals(tage))
			{
				int row = table.convertRowIndexToView(i);
				table.getSelectionModel().setSelectionInterval(row,row);
				table.scrollRectToVisible(table.getCellRect(row,0,true));
				break;
			}
		}
	}
	
	/**
	 * START_HOUR comes from nvl(..., -1), so a negative value means the period has no PERIOD_TIME
	 * row, and that Tage gets a null interval. The view is re-sorted after each added row.
	 */
	private void setTageModelData(ResultSet rs) throws SQLException
	{
		while(rs.next())
		{
			int per_id = rs.getInt("PER_ID");
			int pet_id = rs.getInt("PET_ID");
			int wert_id = rs.getInt("WERT_ID");
			int rfolge = rs.getInt("RFOLGE");
			int pet_sh = rs.getInt("START_HOUR");
			int pet_eh = rs.getInt("END_HOUR");
			int pet_sm = rs.getInt("START_MINUTE");
			int pet_em = rs.getInt("END_MINUTE");
			String name = rs.getString("NAME");
			Tage tage = new Tage(name,per_id,wert_id,rfolge);
			Intervall iv = null;
			if(pet_sh>=0)
				iv = new Intervall(pet_sh,pet_sm,pet_eh,pet_em,pet_id);
			tage.setIntervall(iv);
			addRow(tage);
			sort();
		}
	}

	/**
	 * Re-applies the current sort keys to the whole model and repaints.
	 */
	protected void sort()
	{
		@SuppressWarnings("unchecked")
		TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>)table.getRowSorter();
		rowSorter.sort();
		table.revalidate();
		table.repaint();		
	}
	
	private DefaultTableModel getTableModel()
	{
		return ((DefaultTableModel)table.getModel());
	}
	
	/**
	 * Carries action states computed at creation time to a later run on the event thread.
	 */
	private class EnableActions implements Runnable
	{
		boolean enableNewTime;
		boolean enableAddAfter;
		boolean enableAddBefore;
		boolean enableSplit;
		boolean enableMerge;
		boolean enableDelete;
		public EnableActions(boolean enableNewTime,boolean enableAddAfter,boolean enableAddBefore,
		 boolean enableSplit,boolean enableMerge,boolean enableDelete)
		{
			this.enableNewTime = enableNewTime;
			this.enableAddAfter = enableAddAfter;
			this.enableAddBefore = enableAddBefore;
			this.enableSplit = enableSplit;
			this.enableMerge = enableMerge;
			this.enableDelete = enableDelete;
		}
		@Override
		public void run()
		{
			enableZtActions(enableNewTime,enableAddAfter,enableAddBefore,enableSplit,enableMerge,enableDelete);
		}
	}
	
	/**
	 * The listener is detached while rows are removed, so that clearing does not fire a selection
	 * event per row, and is attached again afterwards. Rows are removed from the last one down to
	 * index 0. lsl may be null.
	 */
	public void clearModel(JTable table,ListSelectionListener lsl)
	{
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		if(lsl!=null)
			table.getSelectionModel().removeListSelectionListener(lsl);
		int i;
		while((i=model.getRowCount())>0)
			model.removeRow(i-1);
		if(lsl!=null)
			table.getSelectionModel().addListSelectionListener(lsl);
	}
	
	/**
	 * Lädt alle Zeiten des 'host' aus der Datenbank und trägt diese in die Tabelle ein.
	 */	
	protected void setTageTableData(long hostId)
	{
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		// %1$s takes the subclass's PER_ID filter and %2$s names the label column after the
		// default locale's language code. decode picks the label text when FEST is 1 and the raw
		// WERT otherwise. The outer joins keep periods without a label or without times, and nvl
		// marks the missing times.
		String sql = "select p.PER_ID,pt.PET_ID,p.WERT_ID,aw.RFOLGE,decode(aw.FEST,1,l.%2$s,aw.WERT) NAME,nvl(pt.START_HOUR, -1) START_HOUR,pt.END_HOUR,pt.START_MINUTE,pt.END_MINUTE " +
		"from LABEL l, ATTWERT aw, INFOCABLE.PERIOD_TIME~ pt, INFOCABLE.PERIOD~ p " +
		 "where p.PER_ID in (%1$s) and p.WERT_ID=aw.WERT_ID and aw.LABEL_ID=l.LABEL_ID(+) and p.PER_ID=pt.PER_ID(+) " +
		 "order by NAME, START_HOUR";
		sql = String.format(sql,getPeriodSqlFilterByHostId(hostId),Locale.getDefault().getLanguage());
		
		// Clearing with this as the listener suppresses selection-driven action updates while the
		// table is emptied.
		clearModel(table,this);
		
		try(Statement s = db.createStatement();ResultSet rs = s.executeQuery(db.prepareSql(sql)))
		{			
			setTageModelData(rs);
		}
		catch(SQLException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,e);
		}
		
		// The combo is rebuilt after loading, because it lists only weekdays not already present
		// in the table.
		initDaysCb();
		boolean enableNew = getCmdNewTimeState() && hostId>0;
		SwingUtilities.invokeLater(new EnableActions(enableNew,getCmdAddAfterState(),getCmdAddBeforeState(),getCmdSplitState(),
		 getCmdMergeState(),getCmdDeleteState()));
	}

	/**
	 * With a host id of zero or below, nothing is written and true is returned. With embedded
	 * false, pending work is committed first and the save runs in its own transaction; with
	 * embedded true, the caller owns the transaction and must commit or roll back, as splitTime
	 * does.
	 */
	protected boolean save(long hostId,Tage tage,boolean embedded) throws SQLException
	{
		boolean bRet = true;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		if(hostId>0)
		{
			if(!embedded)
			{
				db.commitTransaction();
				db.startTransaction();
			}
			try
			{
				savePeriod(hostId,tage);
				if(bRet)
					bRet = saveIntervall(tage);
			}
			catch(SQLException e)
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,e);
				bRet = false;
			}
			if(!embedded)
			{
				if(bRet)
					db.commitTransaction();
				else
					db.rollbackTransaction();					
			}
		}
		return bRet;
	}
	
	/**
	 * Only an unsaved Tage is written. It takes a key from the PERIOD key source, gets a PERIOD
	 * row and is linked to the host; an existing period is left unchanged.
	 */
	private void savePeriod(long hostId,Tage tage) throws SQLException
	{
		if(tage.getId()==EMPTY_ID)
		{
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			String sql = "insert into INFOCABLE.PERIOD~ (PER_ID,WERT_ID) values (%d,%d)";
			tage.setId((int)db.getPrimaryKey("PERIOD"));
			sql = String.format(sql,tage.getId(),tage.getWertId());
			db.execute(db.prepareSql(sql));
			savePeriodHost(hostId,tage.getId());
		}		
	}

	/**
	 * Inserts an unsaved interval under a new PERIOD_TIME key, or updates the existing row matched
	 * by PET_ID and PER_ID. The Tage must carry an interval and must already have its period id.
	 * Failures surface as SQLException, and the return value is always true.
	 */
	private boolean saveIntervall(Tage tage) throws SQLException
	{
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		
		Intervall iv = tage.getIntervall();
		String sql;
		if(iv.getId()==EMPTY_ID)
		{
			int pet_id = (int)db.getPrimaryKey("PERIOD_TIME");
			iv.setId(pet_id);
			sql = "insert into INFOCABLE.PERIOD_TIME~ (PET_ID,PER_ID,START_HOUR,START_MINUTE,END_HOUR,END_MINUTE) " +
			 "values (%1$d,%2$d,%3$d,%4$d,%5$d,%6$d)";
		}
		else
			sql = "update INFOCABLE.PERIOD_TIME~ set START_HOUR=%3$d,START_MINUTE=%4$d,END_HOUR=%5$d,END_MINUTE=%6$d " +
			 "where PET_ID=%1$d and PER_ID=%2$d";
		// Both templates use the same positional indices 1 to 6, so one argument list serves the
		// insert and the update.
		sql = String.format(sql,iv.getId(),tage.getId(),iv.getStart().getStunde(),iv.getStart().getMinute(),
		 iv.getEnde().getStunde(),iv.getEnde().getMinute());
		db.execute(db.prepareSql(sql));
		
		return true;
	}

	/**
	 * Stores one edited interval in its own transaction and, on success, refreshes the action
	 * states at once rather than through invokeLater.
	 */
	protected boolean saveEdit(Tage tage) throws SQLException
	{
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		db.commitTransaction();
		db.startTransaction();
		boolean bRet = saveIntervall(tage);
		if(bRet)
		{
			db.commitTransaction();
			enableZtActions(getCmdNewTimeState(),getCmdAddAfterState(),getCmdAddBeforeState(),getCmdSplitState(),
			 getCmdMergeState(),getCmdDeleteState());
		}
		else
			db.rollbackTransaction();
		return bRet;
	}
	
	/**
	 * Only rows with a stored id are deleted from the database, and only when the host is stored;
	 * otherwise the row is just removed from the table. The combo is refreshed so the weekday
	 * becomes selectable again once none of its rows remain. If the removed row was the last one,
	 * the selection moves to the new last row. An empty table leaves only New enabled.
	 */
	protected void deleteTage() throws SQLException
	{
		boolean bRet = true;
		int row = table.getSelectedRow();
		if(row>=0)
		{
			DefaultTableModel model = getTableModel();
			long hostId = getHostId();
			if(hostId>0)
			{
				Tage tage = (Tage)model.getValueAt(table.convertRowIndexToModel(row),0);
				if(tage.getId()>0)
					bRet = deletePeriod(tage,true);
			}
			if(bRet)
			{
				model.removeRow(table.convertRowIndexToModel(row));
				initDaysCb();
				if(model.getRowCount()>0)
				{
					if(row>=model.getRowCount())
						row = table.convertRowIndexToView(model.getRowCount()-1);
					table.getSelectionModel().setSelectionInterval(row,row);
				}
				else
					enableZtActions(true,false,false,false,false,false);
			}
		}
	}
	
	/**
	 * Deletes every stored row without opening its own transaction, so the caller controls commit
	 * or rollback. It stops at the first failure, but the table is cleared in every case.
	 */
	public boolean deletePeriods() throws SQLException
	{
		boolean bRet = true;
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		for(int i=0;bRet && i<model.getRowCount();i++)
		{
			Tage tage = (Tage)model.getValueAt(i,0);
			if(tage.getId()>0)
				bRet = deletePeriod(tage,false);
		}
		clearModel(table,this);
		return bRet;
	}
	
	/**
	 * Counts the PERIOD_TIME rows still stored for the period.
	 */
	private int countPerTime(Tage tage) throws SQLException
	{
		int cpt = 0;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String sql = String.format("select count(*) from INFOCABLE.PERIOD_TIME~ where PER_ID=%d",tage.getId());
		try(Statement s = db.createStatement();ResultSet rs = s.executeQuery(db.prepareSql(sql)))
		{
			if(rs.next())
				cpt = rs.getInt(1);
		}
		return cpt;
	}
	
	/**
	 * Rows created by add and split share their period's PER_ID, so the interval is deleted first,
	 * and the host link and PERIOD row are removed only when no interval of that period remains.
	 * The Tage must carry an interval, since its id is read. With singleTransaction, the work is
	 * committed or rolled back here.
	 */
	private boolean deletePeriod(Tage tage,boolean singleTransaction) throws SQLException
	{
		boolean bRet = true;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		if(singleTransaction)
		{
			db.commitTransaction();
			db.startTransaction();
		}
		try
		{
			deleteIntervall(tage.getIntervall().getId());
			int count = countPerTime(tage);
			if(count==0)
			{
				deletePeriodHost(tage.getId());
				String sql = String.format("delete INFOCABLE.PERIOD~ where PER_ID=%d",tage.getId());
				db.execute(db.prepareSql(sql));				
			}
		}
		catch(SQLException e)
		{
			bRet = false;
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,e);
		}
		if(singleTransaction)
		{
			if(bRet)
				db.commitTransaction();
			else
				db.rollbackTransaction();
		}
		return bRet;
	}

	/**
	 * The host-side references are removed before the PERIOD_TIME row.
	 */
	private void deleteIntervall(int pet_id) throws SQLException
	{
		deletePeriodTimeHost(pet_id);
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String sql = String.format("delete INFOCABLE.PERIOD_TIME~ where PET_ID=%1$d",pet_id);
		db.execute(db.prepareSql(sql));
	}
	
	/**
	 * Works on a copy of the combo entry. A weekday gets a standard interval only when it has none
	 * yet; otherwise an information dialog is shown. After saving, initDaysCb drops the weekday
	 * from the combo because it is now in use.
	 */
	private void newTime() throws SQLException
	{
		Tage tage = new Tage((Tage)cbDays.getSelectedItem());
		List<Tage> days = getSortedDayList(tage);
		if(days==null)
		{
			tage.setIntervall(Intervall.createStandardIntervall(false));
			addRow(tage);
			save(getHostId(),tage,false);
			initDaysCb();
			setTableSelection(tage);
		}
		else
		{
			JOptionPane.showMessageDialog(this,RESOURCE.getString("fc65b294-f9ca-4e6f-bec8-37e8e93e39d4"),
			 RESOURCE.getString("d5f2da58-e1e9-49f1-83fa-f4f4c837ddf1"),JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Fills the gap next to the selected interval. Appending runs from its end to the next
	 * interval's start, or to MAX_UHRZEIT when there is none; prepending runs from the previous
	 * interval's end, or from 0, to its start. Example: 08:00-12:00 followed by 13:00-17:00
	 * appends 12:00-13:00. When there is no gap, nothing is added. The new row copies the selected
	 * Tage and its period id.
	 */
	private void addTime(boolean append) throws SQLException
	{
		Tage tage = getTableSelection();
		if(tage!=null)
		{
			List<Tage> days = getSortedDayList(tage);
			if(days!=null)
			{
				int starttime = 0;
				int endtime = Uhrzeit.MAX_UHRZEIT.getTime();
				for(int i=0;i<days.size();i++)
				{
					Tage tm = days.get(i);
					if(tm.equals(tage))
					{
						Intervall iv = tm.getIntervall();
						Intervall ivNew = null;
						if(append)
						{
							if(i+1<days.size())
							{
								Tage tm1 = days.get(i+1);
								endtime = tm1.getIntervall().getStart().getTime();
							}
							if(endtime>iv.getEnde().getTime())
								ivNew = new Intervall(new Uhrzeit(iv.getEnde()),new Uhrzeit(endtime));
						}
						else
						{
							if(i>0)
							{
								Tage tm1 = days.get(i-1);
								starttime = tm1.getIntervall().getEnde().getTime();
							}
							if(starttime<iv.getStart().getTime())
								ivNew = new Intervall(new Uhrzeit(starttime),new Uhrzeit(iv.getStart()));
						}
						if(ivNew!=null)
						{
							Tage tage2 = new Tage(tage);
							tage2.setId(tage.getId());
							tage2.setIntervall(ivNew);
							addRow(tage2);
							save(getHostId(),tage2,false);
							setTableSelection(tage2);
						}
						break;
					}
				}
			}	
		}		
	}

	/**
	 * Halves the selected interval. A midpoint whose hour lies past the start hour is cut back to
	 * the full hour, so 08:00-11:00 splits at 09:00 instead of 09:30. If saving the second half
	 * fails, the original end is restored in memory, the row just appended is removed and null is
	 * returned; otherwise the new Tage is returned.
	 */
	protected Tage splitTime() throws SQLException
	{
		Tage tage = getTableSelection();
		Tage neuerTag = null;
		if(tage!=null)
		{
			Intervall iv = tage.getIntervall();
			if(iv!=null)
			{
				Uhrzeit start = iv.getStart();
				Uhrzeit ende = new Uhrzeit(iv.getEnde());
				int split = start.getTime()+(ende.getTime()-start.getTime())/2;
				Uhrzeit middle = new Uhrzeit(split);
				if(middle.getStunde()>iv.getStart().getStunde())
					middle.setMinute(0);
				// The first half is shortened and stored before the second half is created from
				// the saved end, both in one transaction.
				IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
				db.commitTransaction();
				db.startTransaction();
				iv.setEnde(middle);
				if(saveIntervall(tage))
				{
					iv = new Intervall(new Uhrzeit(middle),new Uhrzeit(ende));
					neuerTag = new Tage(tage);
					neuerTag.setId(tage.getId());
					neuerTag.setIntervall(iv);
					addRow(neuerTag);
					if(save(getHostId(),neuerTag,true))
						db.commitTransaction();
					else
					{
						db.rollbackTransaction();
						tage.getIntervall().setEnde(ende);
						getTableModel().removeRow(getTableModel().getRowCount()-1);
						neuerTag = null;
					}
					enableZtActions(getCmdNewTimeState(),getCmdAddAfterState(),getCmdAddBeforeState(),getCmdSplitState(),
					 getCmdMergeState(),getCmdDeleteState());
				}
			}
		}
		return neuerTag;
	}
	
	/**
	 * Returns the interval that follows the selected one in its weekday's sorted list, or null
	 * when the selection is the last one or there is no selection.
	 */
	public Tage getSuccessor()
	{
		Tage tage = getTableSelection();
		Tage successor = null;
		if(tage!=null)
		{
			List<Tage> days = getSortedDayList(tage);
			if(days!=null)
			{
				for(int i=0;i<days.size();i++)
				{
					Tage tm = days.get(i);
					if(tm.equals(tage) && i+1<days.size())
						successor = days.get(i+1);
				}
			}	
		}		
		return successor;
	}
	
	/**
	 * Moves the successor's start back to the selected interval's start, then deletes the selected
	 * row. Example: 08:00-12:00 and 12:00-17:00 become a single 08:00-17:00. Returns false when
	 * there is no successor.
	 */
	protected boolean mergeTime() throws SQLException
	{
		Tage tage = getTableSelection();
		Tage successor = getSuccessor();
		boolean bRet = Objects.nonNull(successor);
		if(bRet)
		{
			Intervall iv1 = successor.getIntervall();
			iv1.setStart(new Uhrzeit(tage.getIntervall().getStart()));
			bRet = saveIntervall(successor);
			if(bRet)
				deleteTage();
		}
		return bRet;
	}
	
	/**
	 * True when any table row has the same WERT_ID.
	 */
	private boolean isInUse(Tage tage)
	{
		boolean inUse = false;
		DefaultTableModel model = getTableModel();
		for(int i=0;!inUse && i<model.getRowCount();i++)
		{
			Tage tm = (Tage)model.getValueAt(i,0);
			inUse = tm.getWertId()==tage.getWertId();
		}	
		return inUse;
	}

	/**
	 * Keeps the weekday values not yet used in the table, ordered by RFOLGE and then by name. An
	 * empty name placeholder is added when none is left, and the dialog entry always comes last.
	 * The previous selection is restored unless it was the dialog entry.
	 */
	private void setDaysModelData(ResultSet rs) throws SQLException
	{
		List<Tage> list = new ArrayList<>(2);
		Tage selected = null;
		Object o = cbDays.getSelectedItem();
		if(o instanceof Tage)
			selected = (Tage)o;
		while(rs.next())
		{
			int wert_id = rs.getInt("WERT_ID");
			int rfolge = rs.getInt("RFOLGE");
			String name = rs.getString("NAME");
			Tage tage = new Tage(name,EMPTY_ID,wert_id,rfolge);
			if(!(isInUse(tage)))
				list.add(tage);
		}
		
		Collections.sort(list,(o1, o2) ->
		{
			int rc = o1.getRfolge()-o2.getRfolge();
			if(rc==0)
				rc = o1.getName().compareTo(o2.getName());
			return rc;
		});
		
		if(list.isEmpty())
		{
			Tage tage = new Tage("",0);
			list.add(tage);
		}
		
		Tage tage = new Tage(RESOURCE.getString("3d7b858f-c60e-4be5-8c88-c5396c25ae9b"),FAKE_ID);
		list.add(tage);
		
		ComboBoxListModel<Tage> model = new ComboBoxListModel<>(list);
		cbDays.setModel(model);
		if(selected!=null && selected.getWertId()!=FAKE_ID)
			cbDays.setSelectedItem(selected);
	}

	protected void initDaysCb()
	{
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		// Reads all values of the attribute WEEKDAYS, taking the label text when FEST is 1 and the
		// raw WERT otherwise.
		String sql = "select aw.WERT_ID,aw.RFOLGE,decode(aw.FEST,1,l.DE,aw.WERT) NAME " +
		 "from LABEL l, ATTWERT aw, ATTRIBUT a where a.NAME='%s' and a.AT_ID=aw.AT_ID and aw.LABEL_ID=l.LABEL_ID(+) " +
		 "order by RFOLGE, NAME";
		sql = String.format(sql,"WEEKDAYS");
		
		try(Statement s = db.createStatement();ResultSet rs = s.executeQuery(sql))
		{
			if(rs!=null)
				setDaysModelData(rs);
		}
		catch(SQLException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,e);
		}		
	}
	
	/**
	 * Dispatches on the action that fired. SQL errors are logged and not shown to the user.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		try
		{			
			if(src.equals(cmdNewTime))
				newTime();
			else if(src.equals(cmdAddAfter))
				addTime(true);
			else if(src.equals(cmdAddBefore))
				addTime(false);
			else if(src.equals(cmdSplit))
				splitTime();
			else if(src.equals(cmdMerge))
				mergeTime();
			else if(src.equals(cmdDelete))
				deleteTage();
		}
		catch(SQLException exception)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,exception);
		}
	}

	/**
	 * Ignores intermediate events while the selection is still changing, then schedules an update
	 * of the action states.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if(!e.getValueIsAdjusting())
		{
			SwingUtilities.invokeLater(new EnableActions(getCmdNewTimeState(),getCmdAddAfterState(),
			 getCmdAddBeforeState(),getCmdSplitState(),getCmdMergeState(),getCmdDeleteState()));
		}
	}

	/**
	 * Picks the text for each column from the shared Tage; a row without an interval shows empty
	 * start and end cells.
	 */
	private class TageTableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
		{
			Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			if(value instanceof Tage)
			{
				Tage tage = (Tage)value;
				switch(column)
				{
					case 0:
						setText(tage.getName());
						break;
					case 1:
						setText(tage.getIntervall()==null ? "" : tage.getIntervall().getStart().toString());
						break;
					case 2:
						setText(tage.getIntervall()==null ? "" : tage.getIntervall().getEnde().toString());
						break;
				}
			}
			return comp;
		}
		
	}
	
	/**
	 * Comparator, welcher nach RFOLGE, dann nach Name und
	 * dann nach Zeit sortiert.
	 */
	private class TageComparator implements Comparator<Tage>
	{
		@Override
		public int compare(Tage o1,Tage o2)
		{
			// Orders by RFOLGE, then name, then start hour and minute. A Tage without an
			// interval comes first when the first two are equal.
			int rc = o1.getRfolge()-o2.getRfolge();
			if(rc==0)
				rc = o1.getName().compareTo(o2.getName());
			if(rc==0 && (o1.getIntervall()==null || o2.getIntervall()==null))
				rc = (o1.getIntervall()==null ? 0 : 1)-(o2.getIntervall()==null ? 0 : 1);
			else if(rc==0)
			{
				Uhrzeit u1 = o1.getIntervall().getStart();
				Uhrzeit u2 = o2.getIntervall().getStart();
				if((rc = u1.getStunde()-u2.getStunde())==0)
					rc = u1.getMinute()-u2.getMinute();				
			}
			return rc;
		}
	}
	
	/**
	 * Runs through invokeLater from the combo's item listener. When a dialog change is reported,
	 * the combo is rebuilt. OK selects the weekday the dialog returns, if any. Any other result
	 * selects index 0, so the dialog entry does not stay selected.
	 */
	private class EditWeekdays implements Runnable 
	{
		@Override
		public void run()
		{			
			if(wdDialog==null)
			{
				wdDialog = new WeekdaysDialog(Periods.this);
				wdDialog.addWeekdaysListener(() -> initDaysCb());
			}
			if(wdDialog.doModal(true)==JOptionPane.OK_OPTION)
			{
				Tage tage = wdDialog.getSelection();
				if(tage!=null)
					cbDays.setSelectedItem(tage);
			}
			else
				cbDays.setSelectedIndex(0);
		}
	}

}
