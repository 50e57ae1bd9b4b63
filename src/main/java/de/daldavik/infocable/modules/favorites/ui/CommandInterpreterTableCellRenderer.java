/*
 * Draws a command interpreter as text, tooltip and small icon taken from its ribbon action, and
 * hands any other value to the default rendering.
 */
package de.daldavik.infocable.modules.favorites.ui;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.ui.ribbon.RibbonAction;

import java.util.Objects;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.bind.JAXBIntrospector;

class CommandInterpreterTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -981713783410524389L;

    @Override
    protected void setValue(Object value) {
        // Hyphens are removed from the shown text, so "Save-As" becomes "SaveAs". Tooltip and icon
        // are always set, to null when there is no ribbon action, which clears what the reused
        // renderer showed for an earlier row. Other values are unwrapped by
        // JAXBIntrospector.getValue before default rendering.
        if (value instanceof CommandInterpreter) {
            setText(getText((CommandInterpreter) value).replaceAll("-", "")); // Name ohne Bindestriche
            setToolTipText(getCommandInterpreterTooltip((CommandInterpreter) value));
            setIcon(getCommandInterpreterIcon((CommandInterpreter) value));
        } else {
            // Standard-Implementierung:
            super.setValue(JAXBIntrospector.getValue(value));
        }
    }

    private String getText(CommandInterpreter commandInterpreter) {
        // A RibbonAction shows its Action.NAME value, and Objects.toString turns an unset name
        // into the text "null"; other interpreters show getName().
        if (commandInterpreter instanceof RibbonAction) {
            return Objects.toString(((RibbonAction) commandInterpreter).getValue(Action.NAME));
        }
        return commandInterpreter.getName();
    }

    /**
     * The cast expects the SHORT_DESCRIPTION value to be a String.
     */
    private String getCommandInterpreterTooltip(CommandInterpreter commandInterpreter) {
        return Optional.ofNullable(commandInterpreter.getRibbonAction())
                .map(ribbonAction -> (String) ribbonAction.getValue(Action.SHORT_DESCRIPTION))
                .orElse(null);
    }

    /**
     * The cast expects the SMALL_ICON value to be an Icon.
     */
    private Icon getCommandInterpreterIcon(CommandInterpreter commandInterpreter) {
        return Optional.ofNullable(commandInterpreter.getRibbonAction())
                .map(ribbonAction -> (Icon) ribbonAction.getValue(Action.SMALL_ICON))
                .orElse(null);
    }
}
