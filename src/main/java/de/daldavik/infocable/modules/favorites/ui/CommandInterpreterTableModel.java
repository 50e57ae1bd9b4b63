/*
 * Supplies table rows by reading the Favorites singleton's favorites or functions list, chosen by
 * the flag, on every call, instead of using DefaultTableModel's own row storage. There is a single
 * column titled from the resource bundle, and each row's value is the command interpreter itself.
 * Since the model stores no rows, callers must fire a data change after the list changes so the
 * table and its sorter pick up the new rows.
 */
package de.daldavik.infocable.modules.favorites.ui;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.app.commands.Favorites;
import de.daldavik.infocable.modules.favorites.res.FavoritesResourceUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.table.DefaultTableModel;

/**
 * TableModel für beide Tabellen, Gleichgültig, ob für Funktionen oder Favoriten.
 * Implementiert keine Editierbarkeit.
 */
class CommandInterpreterTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 4935932332730393827L;

    private final boolean favorites;

    CommandInterpreterTableModel(boolean favorites) {
        this.favorites = favorites;
        // The single identifier fixes the column count at one.
        setColumnIdentifiers(getCommandInterpreterTableColumnIdentifiers());
    }

    private Object[] getCommandInterpreterTableColumnIdentifiers() {
        if (favorites) {
            return new Object[]{FavoritesResourceUtil.getString("49223f8c-ff8f-453f-9f4c-31ad0fa29c65")};
        }
        return new Object[]{FavoritesResourceUtil.getString("df09d90a-0022-4dd5-8dee-6b5d2da110a1")};
    }

    @Override
    public int getRowCount() {
        return getCommandInterpreters().size();  // Größe der Liste
    }

    /**
     * Liefert den Index, wenn das Objekt vorhanden ist.
     *
     * @param commandInterpreter Objekt.
     * @return Index oder -1.
     */
    int indexOf(CommandInterpreter commandInterpreter) {
        // Linear search by equals over model rows: for rows [A, B, C], B gives 1 and an absent
        // object gives -1. The result is a model index, not a view index.
        return IntStream.range(0, getRowCount())
                .filter(row -> Objects.equals(getValueAt(row, 0), commandInterpreter))
                .findFirst()
                .orElse(-1);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The column is ignored; a row outside the list makes the list's get throw.
        return getCommandInterpreters().get(row);
    }

    private List<CommandInterpreter> getCommandInterpreters() {
        if (favorites) {
            return Favorites.getInstance().getFavorites();
        }
        return Favorites.getInstance().getFunctions();
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Writes are rejected with an UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
