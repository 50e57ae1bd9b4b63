/*
 * Gives a row sorter the text of a cell; null cells and values IfcaStringConverter can't convert
 * both yield "".
 */
package de.daldavik.infocable.ui.util;

import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Optional;

import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public class IfcaTableStringConverter extends TableStringConverter {

    @Override
    public String toString(TableModel tableModel, int row, int column) {
        return Optional.ofNullable(tableModel.getValueAt(row, column))
                .map(value -> IfcaStringConverter.getText(value).orElse(""))
                .orElse("");
    }
    
}
