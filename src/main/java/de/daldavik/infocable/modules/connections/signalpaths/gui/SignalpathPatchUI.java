/*
 * Gives the signal path patch tables shared colors, header labels and panel layouts, so both sides
 * look the same. Valid and invalid colors are fixed, while line and selection colors come from the
 * PPV color scheme passed in. A label from createHeaderLabel is filled by one of the
 * initHeaderLabel overloads. createPatchPortComponent then places that label above a table.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class SignalpathPatchUI {

    private ColorSchemes.PPVColorScheme colorScheme;

    public SignalpathPatchUI(ColorSchemes.PPVColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * A new Color is created on each call. It is the fill for valid entries, and getInValidColor
     * gives the fill for invalid ones.
     */
    public Color getValidColor() {
        return new Color(238, 255, 170);
    }
    public Color getInValidColor() {
        return new Color(255, 128, 128);
    }

    public Color getStandardLineColor() {
        return colorScheme.getDarkLineColor();
    }

    /**
     * Fixed line colors for valid and invalid paths. Unlike the standard line color, they do not
     * depend on the color scheme.
     */
    public Color getValidLineColor() {
        return new Color(0, 128, 0 );
    }

    public Color getInValidLineColor() {
        return new Color(212, 0, 0);
    }


    public String getExtendedPortName(PortInstance poi) {
        return J2DLayoutUtil.getPortBez(poi);
    }

    public Color getSelectedColor() {
        return colorScheme.getClickedColor();
    }

    /**
     * The text is the port label from J2DLayoutUtil and the icon is the small icon for the port.
     * The background only shows because createHeaderLabel makes the label opaque.
     */
    public void initHeaderLabel(PortInstance port, JLabel headerLabel) {
        String header = getExtendedPortName(port);
        headerLabel.setText(header);
        headerLabel.setBackground(colorScheme.getClickedColor());
        headerLabel.setIcon(IfcaImg.getIcon(port, ImgSize.SMALL));

    }

    /**
     * The text joins both port names, so ports "A" and "B" give "A<->B". The background the label
     * ends with is the valid or invalid color, chosen by ok.
     */
    public void initHeaderLabel(Ppv ppv, JLabel headerLabel, boolean ok) {
        String header = ppv.getPortInstance1().getName() + "<->" + ppv.getPortInstance2().getName();
        headerLabel.setText(header);
        headerLabel.setBackground(Color.lightGray);
        headerLabel.setIcon(IfcaImg.getIcon(IconName.PATCH, ImgSize.SMALL));
        headerLabel.setBackground(ok ? getValidColor() : getInValidColor());
    }

    /**
     * The label is opaque so the backgrounds set by initHeaderLabel are painted. It has a bold
     * font and a black border around it.
     */
    public JLabel createHeaderLabel() {
        JLabel headerLabel = new JLabel();
        headerLabel.setOpaque(true);
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        headerLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        return headerLabel;
    }


    /**
     * Without header the table is returned as it is. With header, the table and its column header
     * are stacked in a BorderLayout panel, because a JTable shows its header by itself only inside
     * a JScrollPane.
     */
    public JComponent getTableComponent(JTable table, boolean header) {
        JComponent c = table;
        if (header) {
            c = new JPanel(new BorderLayout());
            c.add(table.getTableHeader(), BorderLayout.NORTH);
            c.add(table, BorderLayout.CENTER);
        }
        return c;
    }

    public JComponent createPatchPortComponent(JLabel headerLabel, JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(headerLabel, BorderLayout.NORTH);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    /**
     * With tableHeader the order from top to bottom is column header, header label, table rows.
     * Without it, only the label sits above the table.
     */
    public JComponent createPatchPortComponent(JLabel headerLabel, JTable table, boolean tableHeader) {
        JComponent component = null;
        if (tableHeader) {
            component = new JPanel(new BorderLayout());
            component.add(table.getTableHeader(), BorderLayout.NORTH);
            JComponent tableComponent = createPatchPortComponent(headerLabel, (JComponent) table);
            component.add(tableComponent, BorderLayout.CENTER);

        } else {
            component = createPatchPortComponent(headerLabel, table);
        }
        return component;
    }


}
