/*
 * Draws the cells of both end tables according to the cell value. A start port gets its occupancy
 * icon and a light cyan background, a signal path a shared icon and its name, and an end port an
 * HTML text root/port. Anything else is drawn in the table's normal colors. Tooltips fall back to
 * the cell text.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;

import java.awt.Color;
import java.awt.Component;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SwgEndportRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public static final String KEY_SIGNALPATH_ICON = "SwgEndportRenderer.SignalPathIcon";

    private final transient ConnectionModule cm = ConnectionModule.getInstance();
    private final transient ConnectionSupport connectionSupport = cm.getConnectionSupport();
    /**
     * Loaded once, when the renderer is built.
     */
    private final transient Icon swgIcon = connectionSupport.getIcon(KEY_SIGNALPATH_ICON, ImgSize.SMALL.getSize());

    /**
     * Set in every branch before use and read only within the same call.
     */
    private Color backgroundColor;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // super sets the text from the value and the default colors; the branches below overwrite
        // them. A SignalPath with an ID of 0 or less keeps the super text and gets no icon.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Icon icon = null;
        if (value instanceof PortInstance) {

            PortInstance portInstance = (PortInstance) value;
            // The port's occupancy value serves as the icon key.
            icon = connectionSupport.getIcon(portInstance.getPortOccupy(), ImgSize.SMALL.getSize());
            if (isSelected) {
                backgroundColor = Color.CYAN;
            } else {
                // Light cyan (200, 255, 255) marks port cells; Color.CYAN is used only when
                // isSelected is true.
                backgroundColor = new Color(200, 255, 255);
            }
            setBackground(backgroundColor);

            setText(portInstance.getName());

        } else if (value instanceof SignalPath) {

            SignalPath swg = (SignalPath) value;
            if (swg.getId() > 0) {
                icon = swgIcon;
                setText(swg.getName());
            }

        } else if (value instanceof EndPort) {

            EndPort epr = (EndPort) value;
            Color bgDefault;
            if (isSelected) {
                bgDefault = UIManager.getColor("Table.selectionBackground");
                backgroundColor = Color.CYAN;
            } else {
                bgDefault = UIManager.getColor("Table.background");
                backgroundColor = new Color(200, 255, 255);
            }
            setBackground(backgroundColor);

            // Spaces are turned into &nbsp; so that the HTML label does not wrap the names.
            String ktiName = epr.getRoot().getName().replace(" ", "&nbsp;");
            String poiName = epr.getPortInstance().getName().replace(" ", "&nbsp;");
            // Hex form of the table background; for example, white (255, 255, 255) becomes
            // #ffffff. The root part is painted in it, so only the port part sits on the cyan
            // cell.
            String bgColor = String.format("#%02x%02x%02x", bgDefault.getRed(), bgDefault.getGreen(),
                            bgDefault.getBlue());
            setText("<html><span style='background-color:" + bgColor + "'>" + ktiName + "/</span>" + poiName + "</html>");

        } else {

            if (isSelected) {
                backgroundColor = UIManager.getColor("Table.selectionBackground");
            } else {
                backgroundColor = UIManager.getColor("Table.background");
            }
            setBackground(backgroundColor);

        }
        // Null for end ports and other values, which clears an icon left over from a previously
        // drawn cell.
        setIcon(icon);
        return this;
    }

    @Override
    public String getToolTipText() {
        // An explicit tooltip wins; otherwise the cell text is used unless it is blank, and null
        // means no tooltip.
        return Optional.ofNullable(super.getToolTipText())
                .orElseGet(() -> Optional.ofNullable(getText())
                        .filter(text -> text.trim().length() > 0)
                        .orElse(null));
    }

}
