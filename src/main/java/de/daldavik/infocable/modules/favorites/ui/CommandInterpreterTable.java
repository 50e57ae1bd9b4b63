package de.daldavik.infocable.modules.favorites.ui;

import de.daldavik.core.app.commands.CommandInterpreter;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * Single-column table listing either all functions or the favorites, both read live from
 * Favorites.
 */
public class CommandInterpreterTable extends JTable {

    private static final long serialVersionUID = 359308813805204782L;

    /**
     * Used in addNotify to size the preferred viewport: rows times row height, and columns times
     * the width of "W".
     */
    static final int VISIBLE_ROWS = 20;
    static final int VISIBLE_COLUMNS = 20;

    /**
     * Tabelle um Funktionen/{@link CommandInterpreter} anzuzeigen.
     *
     * @param favorites Sollen die Funktionen als &quot;Favorites&quot; angezeigt werden.
     */
    public CommandInterpreterTable(boolean favorites) {
        super(new CommandInterpreterTableModel(favorites));
        commandInterpreterTableInit(favorites);
    }

    private void commandInterpreterTableInit(boolean favorites) {
        setDefaultRenderer(Object.class, new CommandInterpreterTableCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAutoCreateRowSorter(true);
        // The favorites list keeps the order set by the up/down buttons, so sorting is disabled
        // there.
        if (favorites) {
            ((TableRowSorter) getRowSorter()).setSortable(0, false); // diese Liste darf nicht sortiert werden
        } else {
            ((TableRowSorter) getRowSorter()).setStringConverter(createTableStringConverter()); // Sucheintrag aus Objekt ermitteln
            ((TableRowSorter) getRowSorter()).setComparator(0, createComparator()); // Sortierung aufgrund des angezeigten Eintrags
        }
        setShowGrid(false);
        setFillsViewportHeight(true); // füllt den Viewport, auch wenn es keine Zeilen gibt
        // Header mit Symbol vor dem Spaltentitel:
        getTableHeader().setDefaultRenderer(new CommandInterpreterTableHeaderRenderer(this, favorites));
    }

    private TableStringConverter createTableStringConverter() {
        return new TableStringConverter() {
            @Override
            public String toString(TableModel tableModel, int row, int column) {
                // Name des CommandInterpreter, sonst Leerstring
                return Optional.ofNullable(tableModel.getValueAt(row, column))
                        .filter(CommandInterpreter.class::isInstance)
                        .map(CommandInterpreter.class::cast)
                        .map(CommandInterpreter::getName)
                        .orElseGet(() -> "");
            }
        };
    }

    /**
     * Non-CommandInterpreter values compare as equal, so they keep their relative order.
     */
    private Comparator<?> createComparator() {
        // Vergleich der Namen ohne Beachtung der Groß-/Kleinschreibung:
        return (Object o1, Object o2) -> {
            if (o1 instanceof CommandInterpreter && o2 instanceof CommandInterpreter) {
                return Objects.compare(((CommandInterpreter) o1).getName(), ((CommandInterpreter) o2).getName(), String.CASE_INSENSITIVE_ORDER);
            }
            return 0;
        };
    }

    @Override
    public CommandInterpreterTableModel getModel() {
        // gemäß Konstruktor ist das Modell immer eine CommandInterpreterTableModel-Instanz:
        return (CommandInterpreterTableModel) super.getModel();
    }

    /**
     * Graphics is only available once the component is displayable, so the width is computed after
     * super.addNotify().
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Die Breite ergibt sich aus einer festen Anzahl Zeichen:
        int width = getGraphics().getFontMetrics().stringWidth("W") * VISIBLE_COLUMNS; // Breite einer Spalte
        int height = getRowHeight() * VISIBLE_ROWS;
        setPreferredScrollableViewportSize(new Dimension(width, height));
        // Only the function table is sorted at startup; the favorites column is not sortable,
        // which keeps its order.
        if (getRowCount() > 0 && ((TableRowSorter) getRowSorter()).isSortable(0)) {
            getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
            ((TableRowSorter) getRowSorter()).sort();
        }
    }

    /**
     * The model throws on setValueAt, so editing must stay disabled here.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Liefert den selektierten {@link CommandInterpreter}.
     *
     * @return Selektion.
     */
    Optional<CommandInterpreter> getSelectedCommandInterpreter() {
        int selectedRow = getSelectedRow();
        if (selectedRow >= 0) {
            return Optional.ofNullable((CommandInterpreter) getValueAt(selectedRow, 0));
        }
        return Optional.empty();
    }
}
