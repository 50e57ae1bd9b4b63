/*
 * Renders cells of the merge tables. Rows are sized to fit at least a reference label with the
 * small signal-path icon, and cell text is used as the tooltip when none is set.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Technisch ein {@link DefaultTableCellRenderer} zum Darstellen der Tabellen
 * der Zusammenführung.
 *
 */
public class MergeTableCellRenderer extends DefaultTableCellRenderer {

  private static final long serialVersionUID = -1700780007058152631L;
  /**
   * Never displayed; only its preferred height serves as the lower bound for row heights.
   */
  private final JLabel referenceLabel = new JLabel("SWG");
  
  public MergeTableCellRenderer() {
    referenceLabel.setIcon(IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL));
  }
  
  /**
   * Row height is the larger of the cell's height and the label height plus two row margins. For
   * example, with a 14 px cell, an 18 px label and a margin of 1, the row becomes 20 px.
   */
  protected void setRowHeight(JTable table, Component comp, int row) {
    // mit setRowHeight um ein paar Pixel höher, um alles Sichtbar zu haben...
    table.setRowHeight(row, Math.max(comp.getPreferredSize().height, 
        referenceLabel.getPreferredSize().height+2*table.getRowMargin()));
  }
  
  @Override
  public String getToolTipText() {
    // Blank or whitespace-only text gives null, so such cells show no tooltip.
    return Optional.ofNullable(super.getToolTipText())
        .orElseGet(() -> Optional.ofNullable(getText())
            .filter(text -> text.trim().length() > 0)
            .orElse(null));
  }
  
}
