/*
 * Swing panel for choosing a stored cable instance from the database. A filter combo box, a text
 * field and a filter button drive a query whose rows fill a read-only, single-selection table.
 * Before updateLager returns any rows, callers provide the catalog keys (setKkList), the point
 * distance (setPoiDistance) and the options (setPatchOptions); it then runs one parameterized
 * query per catalog key. Selection changes reach registered StoreListener objects. The constructor
 * flag chooses between SQL LIKE with "%" wildcards and case-insensitive REGEXP_LIKE.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class StoreCable extends JPanel {

	private static final long	serialVersionUID	= 5064855390662763822L;
	/**
	 * Bundle found in the package path of PatchDialog under base name "patch"; it supplies the
	 * headers, filter labels, tooltip and error texts.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
	public static final String KEY_FILTER_ICON = "StoreCable.FilterIcon";
	
	/**
	 * Three headers, matching the three values per row added in updateLager: instance, its catalog
	 * object, and length.
	 */
	private final Object[] headerLager = {
			RESOURCE.getString("e823e4a4-3bf2-40c9-9e98-5b1c068f8ea5"),
			RESOURCE.getString("0260882c-1b88-4a31-a2ea-90d1e1f3852d"),
			RESOURCE.getString("dc6ebc55-843c-4ba5-a5b1-b5d93dff5be4")
		};
	
	private RibbonAction cmdFilterKKabel	= null;
	private JComboBox<LagerFilter>	cbLager;
	private JTextField			tfLagername;
	private JTable				tableLager;

	
	/**
	 * Read by updateLager without a null check once kkList is non-null, so it must be set before a
	 * refresh.
	 */
	private ConnectOptions patchOptions;
	/**
	 * Null means there is no data: updateLager returns at once, and clearData resets it to null.
	 */
	private List<CatalogObjectPk> kkList;
	private double poiDistance;
	
	/**
	 * Wildcard and predicate strings are fixed at construction by the connection flag.
	 */
	private final String textJoker;
	private final String searchJoker;
	private final String likeKtiName;
	private final String likeKtKurzbez;
	
	/**
	 * Empty until the first listener is added; the list is created lazily.
	 */
	private Optional<Collection<StoreListener>> storeListener = Optional.empty();
	
	private final ActionListener actionListener;
	private final KeyListener keyListener;

	public StoreCable(StoreCableLayout layout, boolean isAlphaConnection) {
		actionListener = new ActionHandler();
		keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Releasing Enter in the text field triggers an interactive refresh.
				if(e.getKeyCode() == KeyEvent.VK_ENTER) {
					updateLager(true);
				}
			}
			
		};
		// With the flag set, the field starts as "%" and searches use LIKE; otherwise the field
		// starts empty and an empty search becomes "*" for REGEXP_LIKE.
		searchJoker = isAlphaConnection ? "%" : "*";
		textJoker = isAlphaConnection ? "%" : "";
		likeKtiName = isAlphaConnection ? "KTI_NAME like ?" : "REGEXP_LIKE(KTI_NAME, ?, 'i')";
		likeKtKurzbez = isAlphaConnection ? "KT_KURZBEZ like ?" : "REGEXP_LIKE(KT_KURZBEZ, ?, 'i')";
		init(layout);
	}
	
	public void addStoreListener(StoreListener l) {
		if(!storeListener.isPresent()) {
			storeListener = Optional.of(new ArrayList<>(2));
		}
		
		storeListener.ifPresent(listeners -> {
			// Duplicates are ignored, judged by equals.
			if(!listeners.contains(l)) listeners.add(l);
		});
	}
	
	public void removeStoreListener(StoreListener l) {
		storeListener.ifPresent(listeners -> listeners.remove(l));
	}
	
	public void fireCableSelected(boolean selected) {
		storeListener.ifPresent(listeners -> {
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without breaking the loop.
			StoreListener[] snapshot = listeners.toArray(new StoreListener[listeners.size()]);
			for(StoreListener l : snapshot) {
				l.cableSelected(selected);
			}
		});
	}

	
	private void init(final StoreCableLayout layout) {
		
		final String filter_tt = RESOURCE.getString("8db3877b-a185-4523-80cd-b05000237280");
		
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		// Filter button action with small and large icons; ActionHandler maps its events to an
		// interactive refresh.
		cmdFilterKKabel = new RibbonAction("HostRackSelection", connSupp.getIcon(KEY_FILTER_ICON, ImgSize.SMALL.getSize()), connSupp.getIcon(KEY_FILTER_ICON, ImgSize.LARGE.getSize()), filter_tt);
		cmdFilterKKabel.addActionListener(actionListener);
		RibbonButton btn = new RibbonButton(cmdFilterKKabel);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		
		tfLagername = new JTextField(15);
		tfLagername.setText(textJoker);
		tfLagername.addKeyListener(keyListener);
		
		DefaultComboBoxModel<LagerFilter> dcm = new DefaultComboBoxModel<>();
		dcm.addElement(LagerFilter.KTI_NAME);
		dcm.addElement(LagerFilter.KAT_NAME);
		dcm.addElement(LagerFilter.LENGTH);
		// In the horizontal layout the combo box takes the text field's preferred width so both
		// filter inputs are equally wide.
		cbLager = new JComboBox<LagerFilter>(dcm) {

			private static final long	serialVersionUID	= 1L;

			@Override
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				if(layout.equals(StoreCableLayout.HORIZONTAL)) {
					Dimension d1 = tfLagername.getPreferredSize();
					dim.width = d1.width;
					
				}
				return dim;
			}
			
		};
		cbLager.addActionListener(actionListener);
		
		switch(layout) {
		case VERTICAL:
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			setLayout(new BorderLayout(0, 5));
			
			// Preferred width is replaced by the sum of the children's preferred widths, which
			// leaves out the FlowLayout gaps; the height from super is kept.
			JPanel filterPanel = new JPanel() {

				private static final long	serialVersionUID	= 1L;

				@Override
				public Dimension getPreferredSize() {
					Dimension dim = super.getPreferredSize();
					int cc = getComponentCount();
					int width = 0;
					for (int i = 0; i < cc; i++) {
						Dimension d = getComponent(i).getPreferredSize();
						width += d.width;
					}
					
					dim.width = width;
					return dim;
				}
			};
			
			filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
			filterPanel.add(new JLabel(RESOURCE.getString("c66de111-77f2-4670-b44e-c54cc25d9e53")));
			filterPanel.add(cbLager);
			filterPanel.add(tfLagername);
			filterPanel.add(btn);
			
			add(filterPanel, BorderLayout.NORTH);
			break;
			
		case HORIZONTAL:
			setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
			
			RiverLayout river = new RiverLayout(0, 0);
			river.setHgap(10);
			setLayout(river);
			
			JPanel filterPanel_H = new JPanel(new RiverLayout());
			filterPanel_H.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("c66de111-77f2-4670-b44e-c54cc25d9e53")));
			filterPanel_H.add(cbLager);
			filterPanel_H.add("br", tfLagername);
			filterPanel_H.add(btn);
			
			add("vtop", filterPanel_H);
			break;
			
		default: break;
		}
		
		// All cells are read-only; rows are only added and removed in code.
		DefaultTableModel modelLager = new DefaultTableModel(headerLager, 0) {
			
			private static final long	serialVersionUID	= 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		};
		// Shows names for Instance and CatalogObject values and formats a Double with two decimals
		// in the default locale, e.g. 7.5 becomes "7.50"; other values keep the default text.
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer() {

			private static final long	serialVersionUID	= -6366284866765823119L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(value instanceof Instance) {
					setText(((Instance) value).getName());
				} else if(value instanceof CatalogObject) {
					setText(((CatalogObject) value).getName());
				} else if(value instanceof Double) {
					setText(String.format("%.2f", value)); //$NON-NLS-1$
				}
				return this;
			}
			
			@Override
			public String getToolTipText() {
				// Without an explicit tooltip the cell text is used, and blank text gives null, so
				// no tooltip appears.
				return Optional.ofNullable(super.getToolTipText())
						.orElseGet(() -> Optional.ofNullable(getText())
												 .filter(text -> text.trim().length() > 0)
												 .orElse(null));
			}
		};
		
		tableLager = new JTable(modelLager);
		tableLager.getTableHeader().setReorderingAllowed(false);
		// Kept in a field so updateLager can detach and reattach the same handler.
		selectionHandler = new SelectionHandler();
		tableLager.getSelectionModel().addListSelectionListener(selectionHandler);
		
		// The same renderer is set on every column.
		for(int i=0;i<tableLager.getColumnModel().getColumnCount();i++) {
			TableColumn tc = tableLager.getColumnModel().getColumn(i);
			tc.setCellRenderer(defaultTableCellRenderer);
		}
		
		tableLager.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane sListScroll = new JScrollPane(tableLager);
		
		switch(layout) {
		case VERTICAL:
			sListScroll.setPreferredSize(new Dimension(200, 100));
			add(sListScroll, BorderLayout.CENTER);
			break;
			
		case HORIZONTAL:
			sListScroll.setPreferredSize(new Dimension(400, 90));
			add(sListScroll);
			break;
			
		default: break;
		}
	}
	
	private void setLagerFilter() {
		// Changing the filter resets the text: the wildcard for both name filters, the current
		// distance for length, e.g. poiDistance 12.5 gives "12.5".
		LagerFilter filter = (LagerFilter) cbLager.getSelectedItem();
		if(filter != null) {
			switch(filter) {
			case KTI_NAME:
			case KAT_NAME:
				tfLagername.setText(textJoker);
				break;
				
			case LENGTH:
				tfLagername.setText(Double.toString(poiDistance));
				break;
			}
		}
	}
	
	public void updateLager(boolean interactiv) {
		// An empty exclusion collection, so no instance is skipped.
		updateLager(interactiv, Collections.EMPTY_LIST);
	}
	
	public void updateLager(boolean interactiv, Collection<Instance> exceptions) {
		// Without catalog keys the table keeps its rows and no listener is called.
		if(kkList == null) return;
		
		DefaultTableModel defaultTableModel = (DefaultTableModel) tableLager.getModel();
		// Listeners first learn that nothing is selected. The handler is then detached so removing
		// and adding rows sends no selection events; it is reattached at the end.
		fireCableSelected(false);
		tableLager.getSelectionModel().removeListSelectionListener(selectionHandler);
		
		int i;
		// Removes rows from the last one until the model is empty.
		while((i= defaultTableModel.getRowCount()) > 0) {
			defaultTableModel.removeRow(i-1);
		}
		
		LagerFilter filter = (LagerFilter) cbLager.getSelectedItem();
		
		if(filter != null) {
			
			double minLen = 0.0;
			// A minimum length applies only when the LAENGE bit is set in the plausibility mask:
			// distance plus the surcharge divided by 1000. For example, distance 10 and surcharge
			// 500 give 10.5 before rounding.
			if(PlausiMask.LAENGE.getValue() == (patchOptions.getPlausi() & PlausiMask.LAENGE.getValue())) {
				minLen = poiDistance + patchOptions.getAufschlag() / 1000.0;
			}
			minLen = NewCablePanel.roundCableLength(minLen);
			
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
			PreparedStatement ps = null;
			// Base query: parameter 1 is the catalog key's KT_ID and parameter 2 the minimum
			// length. Length is the free length from KTI_LAE when the outer join finds one, else
			// the catalog length KK_LAE_M. Only instances linked below an instance whose structure
			// child is 'LAGER' qualify. The text goes through db.prepareSql before use.
			String sql = ""
					+ "select i.KTI_ID, i.KT_ID, i.KTI_NAME, nvl(le.FREI_LAE, KK_LAE_M) LAENGE, KT_KURZBEZ "
					+ "from INFOCABLE.KTI_LAE~ le, INFOCABLE.KATALOGOBJEKT k, "
					+ "     (select KT_ID, KK_LAE_M from INFOCABLE.KKABEL where KT_ID=?) kk, INFOCABLE.KTI~ i, "
					+ "     INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ ll, INFOCABLE.KTI_KTI~ l "
					+ "where l.KTI_ID=ll.KTI_ID and ll.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID and s.CHILD='LAGER' and l.KTI_ID_CH=i.KTI_ID and i.KT_ID=kk.KT_ID "
					+ "and kk.KT_ID=k.KT_ID and i.KTI_ID=le.KTI_ID(+) and nvl(le.FREI_LAE, KK_LAE_M)>=?"
					+ "order by i.KTI_NAME"; //$NON-NLS-1$
			
			String fText = tfLagername.getText();
			
			try {
				
				// Each branch wraps the base query in a subquery with a third parameter for the
				// chosen filter and gets its statement under its own name.
				switch(filter) {
				case KTI_NAME:
					// An empty name search becomes the search wildcard, so every name matches.
					if(fText.length() == 0) fText = searchJoker;
					String fSql = "select KTI_ID, KT_ID, KTI_NAME, LAENGE, KT_KURZBEZ from (%s) where %s";
					sql = String.format(fSql, sql, likeKtiName);
					ps = db.getPreparedStatement("StoreCable#updateLager#KTI_NAME", db.prepareSql(sql), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					ps.setObject(3, fText.replaceAll("'", "''"));
					break;
					
				case KAT_NAME:
					if(fText.length() == 0) fText = searchJoker;
					fSql = "select KTI_ID, KT_ID, KTI_NAME, LAENGE, KT_KURZBEZ from (%s) where %s";
					sql = String.format(fSql, sql, likeKtKurzbez);
					ps = db.getPreparedStatement("StoreCable#updateLager#KAT_NAME", db.prepareSql(sql), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					ps.setObject(3, fText.replaceAll("'", "''"));
					break;
					
				case LENGTH:
					fSql = "select KTI_ID, KT_ID, KTI_NAME, LAENGE, KT_KURZBEZ from (%s) where LAENGE >= ?";
					sql = String.format(fSql, sql);
					ps = db.getPreparedStatement("StoreCable#updateLager#LENGTH", db.prepareSql(sql), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					try {
						// In interactive mode, a value that does not parse shows an error dialog
						// and leaves ps null, so no query runs and the table stays empty.
						// Otherwise the text is reset to the distance and that string is bound.
						double len = Double.parseDouble(fText);
						ps.setObject(3, len);
					} catch(NumberFormatException e) {
						if(interactiv) {
							JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
									RESOURCE.getString("c5ec162e-cfa3-4259-bd06-c3f9263a8fa2"),
									RESOURCE.getString("76821552-115c-40fe-808d-4b3586e3d37c"),
									JOptionPane.ERROR_MESSAGE);
							ps = null;
							break;
						}
						fText = Double.toString(poiDistance);
						tfLagername.setText(fText);
						ps.setObject(3, fText);
					}
					break;
					
				}
				
				if(ps != null) {
					
					// Binding and execution happen while holding the statement's monitor, so
					// threads that lock the same statement object cannot interleave with them.
					synchronized(ps) {
						
						ps.setObject(2, minLen);
						
						// An empty list stands in when kkList is null.
						List<CatalogObjectPk> kkListClone = Optional.ofNullable(kkList)
																	.orElse(Collections.emptyList());

						for (CatalogObjectPk catalogObjectPk : kkListClone) {
							// Checked before each catalog key: an interrupt throws
							// InterruptedException, which is logged, and the table keeps the rows
							// added so far.
							ThreadUtil.checkCurrentThreadIsntInterrupted();
							ps.setObject(1, catalogObjectPk.getId());
							try(ResultSet rs = ps.executeQuery()) {
								while(rs.next()) {
									long ktiId = rs.getLong(1);
									
									// Rows whose id matches any excluded instance are skipped; the
									// others are loaded by id, and the instance is placed in
									// column 0.
									if(exceptions.isEmpty() || exceptions.stream().noneMatch(instance -> {
										return instance.getId() == ktiId;
									})) {
										Instance instance = instanceMethods.getInstanceById(ktiId);
										defaultTableModel.addRow(new Object[] { instance, instance.getCatalogObject(), rs.getDouble(4) });
									}
								}
							}
						}
						
						// Selects the first row and notifies listeners directly, because the
						// handler is still detached here.
						if(tableLager.getRowCount() > 0) {
							tableLager.getSelectionModel().setSelectionInterval(0, 0);
							fireCableSelected(true);
						}
						
					}
				}
			} catch (SQLException | InterruptedException e) {
				 OdErrorLogger.logThrowable(e);
			}
		}
		
		// Reattached only after all rows are in place.
		tableLager.getSelectionModel().addListSelectionListener(selectionHandler);
		
	}
	
	/**
	 * Removes all rows without notifying listeners. It also clears kkList, so updateLager does
	 * nothing until setKkList is called again.
	 */
	public void clearData() {
		DefaultTableModel model = (DefaultTableModel) tableLager.getModel();
		int i;
		while((i= model.getRowCount()) > 0) {
			model.removeRow(i-1);
		}
		kkList = null;
	}
	
	public void setPoiDistance(double poiDistance) {
		this.poiDistance = poiDistance;
	}
	
	public void setKkList(List<CatalogObjectPk> kkList) {
		this.kkList = kkList;
	}
	
	public void setPatchOptions(ConnectOptions patchOptions) {
		this.patchOptions = patchOptions;
	}
	
	/**
	 * True only when the table has rows and one is selected.
	 */
	public boolean isCableSelected() {
		DefaultTableModel model = (DefaultTableModel) tableLager.getModel();
		int[] rows = tableLager.getSelectedRows();
		return (model.getRowCount() > 0 && rows.length > 0);
	}
	
	/**
	 * Converts the selected view row to a model row and returns the Instance from column 0, or
	 * null when nothing is selected.
	 */
	public Instance getLagerData() {
		Instance instance = null;
		int row = tableLager.getSelectedRow();
		if(row >= 0) {
			DefaultTableModel model = (DefaultTableModel) tableLager.getModel();
			instance = (Instance) model.getValueAt(tableLager.convertRowIndexToModel(row), 0);
		}
		return instance;
	}
	
	private SelectionHandler selectionHandler;
	
	class SelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Ignores intermediate events while the selection is still adjusting.
			if(!e.getValueIsAdjusting()) {
				DefaultTableModel model = (DefaultTableModel) tableLager.getModel();
				int[] selectedRows = tableLager.getSelectedRows();
				fireCableSelected(model.getRowCount() > 0 && selectedRows.length > 0);
			}
		}
		
	}
	
	class ActionHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			// Combo box changes reset the filter text, and the filter button runs an interactive
			// refresh.
			if(o.equals(cbLager)) {
				setLagerFilter();
			} else if(o.equals(cmdFilterKKabel)) {
				updateLager(true);
			}
		}
	}
	
	/**
	 * Receives whether a table row is selected after each change reported by this panel.
	 */
	public interface StoreListener {
		public void cableSelected(boolean hasSelection);
	}
	
	public static enum StoreCableLayout {
		VERTICAL,
		HORIZONTAL
	}
	
	/**
	 * Labels come from the bundle, and toString returns the label, so the combo box shows it.
	 */
	private static enum LagerFilter {
		
		KTI_NAME(RESOURCE.getString("194687cd-db4c-48b9-8f6a-b15248b0aa9c")),
		KAT_NAME(RESOURCE.getString("74101cd7-8bc3-476a-8b3c-b8ce3b63bc2b")),
		LENGTH(RESOURCE.getString("a31bac94-db91-47b0-bb64-97d07792cbbc"));
		
		private final String name;
		
		LagerFilter(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
		
		@Override
		public String toString() {
			return getName();
		}
		
	}

}
