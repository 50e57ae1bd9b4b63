package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.table.Table;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

class SelectableListTable extends Table {

	/**
	 * the number of rows visible in the preferred viewport height
	 */
	private static final int SELECTABLE_LIST_TABLE_NUM_ROWS					= 10;

	/**
	 * the width of the selectable table if there are no rows
	 */
	private static final int SELECTABLE_LIST_TABLE_MIN_WIDTH				= 35;

	private static final long								serialVersionUID	= 1L;

	/**
	 * only one time
	 */
	private boolean											setPreferredScrollableViewportSize	= true;

	SelectableListTable(TableModel listTableModel) {
		super(listTableModel);
		// Relies on initializeLocalVars having enabled auto row sorting; otherwise getRowSorter is
		// null and the cast fails.
		setTableStringConverter();
	}

	@Override
	protected void initializeLocalVars() {
		super.initializeLocalVars();
		setTableHeader(null);
		setFillsViewportHeight(true);
		setShowGrid(false);
		// Runs from the superclass constructor, before the field initialisers of this class, so it
		// must not depend on instance fields.
		this.setAutoCreateRowSorter(true);
	}

	/**
	 * calls {@link #setTablePreferredScrollableViewportSize()} before first draw on the parent
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Guards against repeated addNotify calls, which happen each time the component is
		// re-added, so the size is computed and the window packed only once.
		if (this.setPreferredScrollableViewportSize) {
			this.setPreferredScrollableViewportSize = false;
			setTablePreferredScrollableViewportSize();
		}
	}

	/**
	 * sorting and filtering use the text of the cell renderer
	 */
	private void setTableStringConverter() {
		final TableRowSorter<?> rowSorter = (TableRowSorter<?>) this.getRowSorter();
		rowSorter.setStringConverter(new TableStringConverter() {

			@Override
			public String toString(TableModel model, int row, int column) {
				final AbstractSelectableRenderer<?> renderer = getAbstractSelectableRenderer();
				// Sorting and filtering see exactly the text the user sees; the column-0 renderer
				// must be an AbstractSelectableRenderer or the cast fails.
				return renderer.getText(model.getValueAt(row, column));
			}

		});
	}

	/**
	 * calls {@link #setPreferredScrollableViewportSize(Dimension)} and pack the window ancestor of the selectable table when UI created
	 */
	private void setTablePreferredScrollableViewportSize() {
		final int width = getPreferredScrollableViewportWidth();
		final int height = getPreferredScrollableViewportHeight();
		this.setPreferredScrollableViewportSize(new Dimension(width, height));
		// Needs a window ancestor; addNotify ensures the table is in a displayable hierarchy.
		SwingUtilities.getWindowAncestor(this).pack();
	}

	/**
	 * the preferred scrollable viewport width is the maximum string width of the rendered texts of the table model, or
	 * {@link #SELECTABLE_LIST_TABLE_MIN_WIDTH} if there are no rows
	 */
	private int getPreferredScrollableViewportWidth() {

		// getGraphics is non-null only once the component is displayable, which is why this runs
		// from addNotify.
		final FontMetrics fm = this.getGraphics().getFontMetrics();
		final AbstractSelectableRenderer<?> renderer = getAbstractSelectableRenderer();
		final TableModel tableModel = getModel();

		return IntStream.range(0, tableModel.getRowCount())
						.map(row -> {
							final String text = renderer.getText(tableModel.getValueAt(row, 0));
							return text == null ? 0 : fm.stringWidth(text);
						}).max()
						.orElse(SELECTABLE_LIST_TABLE_MIN_WIDTH);

	}

	/**
	 * the preferred scrollable table viewport height based on {@link #SELECTABLE_LIST_TABLE_NUM_ROWS}
	 */
	private int getPreferredScrollableViewportHeight() {
		// With a row height of 16 this gives 160 pixels, room for 10 rows.
		return SELECTABLE_LIST_TABLE_NUM_ROWS * this.getRowHeight();
	}

	private AbstractSelectableRenderer<?> getAbstractSelectableRenderer() {
		final TableColumn tableColumn = this.getColumnModel().getColumn(0);
		return (AbstractSelectableRenderer<?>) tableColumn.getCellRenderer();
	}

	void filterRegexPattern(Pattern pattern) {
		setRowFilter(createPatternRowFilter(pattern));
		// wenn keine Selektion, dann die erste Zeile selektieren
		if (this.getRowCount() > 0 && this.getSelectedRow() == -1) {
			this.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * @param pattern
	 * @return returns a new {@link RowFilter} evaluating the argument pattern
	 * 
	 *         the filter will be applied to all text fields.
	 */
	private RowFilter<Object, Object> createPatternRowFilter(final Pattern pattern) {
		return new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry<? extends Object, ? extends Object> entry) {
				// find matches anywhere in the text, not the whole string; a row is kept if any
				// column's converted text matches.
				return IntStream.range(0, entry.getValueCount()).mapToObj(entry::getStringValue).anyMatch(text -> pattern.matcher(text)
								.find());
			}
		};
	}

	/**
	 * sets the given row filter
	 * @param rowFilter
	 */
	private void setRowFilter(RowFilter<Object, Object> rowFilter) {
		final TableRowSorter<?> rowSorter = (TableRowSorter<?>) this.getRowSorter();
		rowSorter.setRowFilter(rowFilter);
	}

}
