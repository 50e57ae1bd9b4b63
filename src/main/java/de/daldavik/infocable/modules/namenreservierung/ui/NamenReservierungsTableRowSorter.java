/*
 * Sorts and filters the name reservation table by reserved name, by the logon's database user and
 * by the cable-placed flag. The constructor installs a string converter, which the sorter uses
 * when filtering, and then one comparator for each model column. Both the converter and the
 * comparators pick their behaviour by comparing the column's name, not its index. The comparators
 * cast their arguments to NamenReservierung, so the model must supply whole row objects as cell
 * values for these columns.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import de.daldavik.infocable.database.methods.naming.StringEndingNumberComparator;
import de.daldavik.infocable.model.naming.NamenReservierung;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

class NamenReservierungsTableRowSorter extends TableRowSorter<TableModel> {

	NamenReservierungsTableRowSorter(NamenReservierungsTableModel nummernBandTableModel) {
		super(nummernBandTableModel);
		nummernBandTableRowSorterInit(nummernBandTableModel);
	}

	/**
	 * Comparators are set only for the columns the model reports at construction time.
	 */
	private void nummernBandTableRowSorterInit(NamenReservierungsTableModel nummernBandTableModel) {
		setStringConverter(createTableStringConverter());
		IntStream.range(0, nummernBandTableModel.getColumnCount())
				.forEach(columnIndex -> setComparator(columnIndex, createComparatorAt(nummernBandTableModel, columnIndex)));
	}

	private TableStringConverter createTableStringConverter() {
		return new TableStringConverter() {

			@Override
			public String toString(TableModel tableModel, int rowIndex, int columnIndex) {
				// The row object is fetched from the model by its row index. Any column other than
				// the name and logon columns is rendered as the placed flag's text, "true" or
				// "false".
				NamenReservierung nummernBand = ((NamenReservierungsTableModel) tableModel).get(rowIndex);
				if (tableModel.getColumnName(columnIndex).equals(NamenReservierungsTableModel.COLUMN_NRE_NAME))
					return nummernBand.getNreName();
				else if (tableModel.getColumnName(columnIndex).equals(NamenReservierungsTableModel.COLUMN_LOGON))
					return nummernBand.getLogon().getDbUser();
				else
					return Objects.toString(nummernBand.isKabelPlatziert());
			}
		};
	}

	private Comparator<?> createComparatorAt(NamenReservierungsTableModel nummernBandTableModel, int columnIndex) {
		// Objects.compare returns 0 without calling the comparator when both names are the same
		// reference or both are null. Otherwise names use the trailing-number comparator, logon
		// users compare ignoring case, and placed flags sort false before true. An unknown column
		// makes every pair compare equal.
		if (nummernBandTableModel.getColumnName(columnIndex).equals(NamenReservierungsTableModel.COLUMN_NRE_NAME))
			return (o1, o2) -> Objects.compare(((NamenReservierung) o1).getNreName(), ((NamenReservierung) o2).getNreName(), StringEndingNumberComparator.getInstance());
		else if (nummernBandTableModel.getColumnName(columnIndex).equals(NamenReservierungsTableModel.COLUMN_LOGON))
			return (o1, o2) -> Objects.compare(((NamenReservierung) o1).getLogon().getDbUser(), ((NamenReservierung) o2).getLogon().getDbUser(), String.CASE_INSENSITIVE_ORDER);
		else if (nummernBandTableModel.getColumnName(columnIndex).equals(NamenReservierungsTableModel.COLUMN_CABLE_PLATZIERT))
			return (o1, o2) -> Boolean.compare(((NamenReservierung) o1).isKabelPlatziert(), ((NamenReservierung) o2).isKabelPlatziert());
		else
			return (o1, o2) -> 0;
	}
}
