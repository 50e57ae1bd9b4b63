/*
 * Base for the access-control tables that keep their column order and hidden columns between runs.
 * During construction the saved order of model indices is turned into identifiers and applied by
 * moving columns. The column model is then wrapped in SWTableColumnModel, the subclass configures
 * its columns and the saved hidden set is applied. A right click on the header opens a menu of
 * check boxes that show or hide each column, plus an entry that shows all of them. Before the
 * application exits, the current order and hidden columns are written back as semicolon-separated
 * model indices.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.lang.cmd.LangCommand;
import de.daldavik.lang.ctrl.table.SWTableColumn;
import de.daldavik.lang.ctrl.table.SWTableColumnModel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public abstract class ZutTable extends JTable {

	private static final long serialVersionUID = 2659476831882047447L;
	protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");
	/**
	 * Key of the icon that the show-all menu entry gets from AccessControlSupport.
	 */
	public static final String KEY_ALL_ICON = "ZutTable.AllIcon";

	/**
	 * Both properties hold model indices, meaning positions in getColumnIdentifiers, joined by
	 * semicolons; split drops the trailing semicolon when they are read back.
	 */
	private static final String COLUMN_ORDER = "columnOrder";
	private static final String COLUMN_INVISIBILITY = "columnInvisibility";
	private static final String DIALOGBRANCH = "AccessControl/Table";

	/**
	 * Each table keeps its layout under its own property name; a table without one keeps it in the
	 * branch itself.
	 */
	private final AppData appData = new DefaultAppData(DIALOGBRANCH + "/" + Objects.toString(getPropertyName(), ""));


	public ZutTable(DefaultTableModel model) {
		super(model);
		init(model);
	}

	/**
	 * Identifiers in model order; their positions are the numbers stored in the saved layout.
	 */
	protected abstract String[] getColumnIdentifiers();

	protected abstract String getPropertyName();

	protected abstract void configColumns();

	/**
	 * Maps the saved index list to identifiers in display order, e.g. identifiers A,B,C with saved
	 * "2;0;1;" give C,A,B. With no saved value, or with fewer than two entries, the model order is
	 * returned as it is.
	 */
	private String[] getColumnOrder() {
		final String [] order = getColumnIdentifiers();
		final String szOrder = appData.getProperty(COLUMN_ORDER);
		if(szOrder != null) {
			final String[] indices = szOrder.split(";");
			if(indices.length > 1) {
				final String[] newOrder = new String[order.length];
				for(int i = 0; i<indices.length; i++) {
					newOrder[i] = order[Integer.valueOf(indices[i])];
				}
				return newOrder;
			}
		}
		return order;
	}

	/**
	 * Hides the columns whose model indices are stored as invisible.
	 */
	protected void setColumnOrder() {
		final String szInvisibility = appData.getProperty(COLUMN_INVISIBILITY);
		// An empty string, as written when no column was hidden, leaves every column visible.
		if(szInvisibility != null && szInvisibility.length() > 0) {
			final String [] order = getColumnIdentifiers();
			@SuppressWarnings("unchecked")
			final SWTableColumnModel<SWTableColumn> model = (SWTableColumnModel<SWTableColumn>)columnModel;
			// Each stored index is turned into an identifier first, because the wrapped model
			// looks columns up by identifier.
			for(String szIndex : szInvisibility.split(";")) {
				model.getColumn(order[Integer.valueOf(szIndex)]).setVisible(false); 
			}
		}
	}

	/**
	 * Renderer put on a column whenever the popup makes it visible; while null, column renderers
	 * are left as they are.
	 */
	private DefaultTableCellRenderer cellRenderer;

	public void setCellRenderer(DefaultTableCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	/**
	 * A new menu is built on each right click, so the check boxes show the visibility at that
	 * moment.
	 */
	public JPopupMenu getPopup() {
		final JPopupMenu popup = new JPopupMenu();

		final String delta = "    ";
		for(final SWTableColumn column : ((SWTableColumnModel<SWTableColumn>)columnModel).getAllColumns()) {
			String txt = column.toString(); 
			LangCommand command = new LangCommand(txt, txt, txt, e -> {
				final boolean visible = ((LangCommand)e.getSource()).isSelected();
				column.setVisible(visible);
				if(visible && cellRenderer != null) {
					column.setCellRenderer(cellRenderer);
				}
			});
			AbstractButton chBox = null;
			popup.add(chBox = command.createCheckBoxMenuItem());
			// A visible column can be unchecked only while the model's column count is above one,
			// so the last column cannot be hidden this way.
			command.setEnabled(!column.isVisible() || columnModel.getColumnCount() > 1);
			chBox.setSelected(column.isVisible());
		}

		popup.addSeparator();
		final AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		final String txt = RESOURCE.getString("f324cc17-1fd0-4f6e-a478-b1ef716d9485");
		// delta pads only the menu label with four spaces; the tooltip and description use the
		// plain text.
		LangCommand command = new LangCommand(delta + txt, support.getIcon(KEY_ALL_ICON, ImgSize.SMALL.getSize()), txt, txt);
		// peek runs for every column because forEachOrdered drives the stream; the filter only
		// decides whether the renderer is also set.
		command.addActionListener(e -> 
		((SWTableColumnModel<SWTableColumn>)columnModel).getAllColumns().stream()
		.peek(col -> col.setVisible(true))
		.filter(col -> cellRenderer != null)
		.forEachOrdered(col -> col.setCellRenderer(cellRenderer))
		);
		popup.add((Component) command.createMenuItem());

		return popup;
	}

	/**
	 * Order matters: the saved order must be applied to the columns before the column model is
	 * wrapped, and columns must exist before configColumns and before hidden columns are applied.
	 */
	private void init(DefaultTableModel model) {
		// Each identifier is moved from its current view index to position i, e.g. from A,B,C with
		// order C,A,B: C moves from 2 to 0, giving C,A,B, and the later steps find their columns
		// already in place.
		final String[] order = getColumnOrder();
		for(int i = 0; i<order.length; i++) {
			moveColumn(getColumnModel().getColumnIndex(order[i]), i);
		}
		setColumnModel(new SWTableColumnModel<SWTableColumn>(getColumnModel()));
		final JTableHeader header = getTableHeader();
		configColumns();
		setColumnOrder();

		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only right presses open the menu, placed at the click point in header
				// coordinates.
				if(SwingUtilities.isRightMouseButton(e)) {
					final JPopupMenu popup = getPopup();
					popup.show(header, e.getX(), e.getY());
				}
			}
		});
		Exit.addExitListener(new ExitListener() {

			@Override
			public void exit() {}

			@Override
			public void beforeExit() {
				// Walks all columns, hidden ones included, in their current order: identifiers
				// A,B,C shown as C,A,B with B hidden write "2;0;1;" and "1;".
				StringBuilder szOrder = new StringBuilder();
				StringBuilder szInvisibility = new StringBuilder();
				final List<String> identifiers = Arrays.asList(getColumnIdentifiers());
				int modelIndex;
				for(SWTableColumn column : ((SWTableColumnModel<SWTableColumn>)columnModel).getAllColumns()) {
					modelIndex = identifiers.indexOf(column.getIdentifier());
					szOrder.append(modelIndex).append(";");
					if(!column.isVisible()) {
						szInvisibility.append(modelIndex).append(";");
					} 
				}
				appData.setProperty(COLUMN_ORDER, szOrder.toString());
				appData.setProperty(COLUMN_INVISIBILITY, szInvisibility.toString());
			}			
		});
	}

	/**
	 * ResourceBundle throws MissingResourceException when the key is absent.
	 */
	public final String getText(String property) {
		return RESOURCE.getString(property);
	}
}
