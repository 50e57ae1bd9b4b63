/*
 * Renders items of type T in lists, combo boxes and tables. It does this by first letting a lazily
 * created Swing default renderer paint the cell, then overwriting that label's text, tool tip and
 * icon with the three abstract hooks. Both render paths meet in setLabelValues and differ only in
 * the predicate that decides whether a disabled icon is also installed. The same delegate instance
 * is returned for every cell, so each render call resets all three label values on it.
 */
package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.image.DisabledIcon;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractSelectableRenderer<T>
    implements ListCellRenderer<T>, TableCellRenderer {
  
  /**
   * Created on the first list render and reused for every list cell after that; stays null until
   * then, and setToolTipText skips it while null.
   */
  private DefaultListCellRenderer listCellRenderer;
  
  private DefaultTableCellRenderer tableCellRenderer;
  
  private int iconTextGap;

  @Override
  public Component getListCellRendererComponent(JList<? extends T> jList, T t, int index, boolean isSelected, boolean cellHasFocus) {
    if(Objects.isNull(listCellRenderer)) {
      listCellRenderer = new DefaultListCellRenderer();
    }
    // Read on each render, so getIconTextGap reports the gap of whichever delegate, list or table,
    // rendered last.
    iconTextGap = listCellRenderer.getIconTextGap();
    listCellRenderer.getListCellRendererComponent(jList, t, index, isSelected, cellHasFocus);
    // In lists a disabled icon is installed whenever the hook returns a non-null icon.
    setLabelValues(listCellRenderer, t, Objects::nonNull);
    return listCellRenderer;
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if(Objects.isNull(tableCellRenderer)) {
      tableCellRenderer = new DefaultTableCellRenderer();
    }
    iconTextGap = tableCellRenderer.getIconTextGap();
    tableCellRenderer.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
    // In tables the disabled icon is only installed when there is an icon and either no table is
    // given or the table is disabled; for an enabled table setDisabledIcon is not called.
    setLabelValues(tableCellRenderer, value, 
        icon -> Objects.nonNull(icon) && (Objects.isNull(jTable) || !jTable.isEnabled()));
    return tableCellRenderer;
  }
  
  private <T extends JLabel> void setLabelValues(T label, Object value, 
          Predicate<Icon> predicateDisabledIcon) {
    // Text and tool tip from the subclass replace whatever the default renderer derived from the
    // value a moment earlier.
    label.setText(getText(value));
    label.setToolTipText(getToolTipText(value));
    setIcon(label, value, predicateDisabledIcon);
  }
  
  /**
   * Reaches only the delegates created so far, and the next render overwrites it with
   * getToolTipText(value).
   */
  public void setToolTipText(String tooltipText) {
    Optional.ofNullable(tableCellRenderer)
        .ifPresent(t->t.setToolTipText(tooltipText));
    Optional.ofNullable(listCellRenderer)
        .ifPresent(l->l.setToolTipText(tooltipText));
  }

  private <T extends JLabel> void setIcon(T label, Object value, 
          Predicate<Icon> predicateDisabledIcon) 
  {
    Icon icon = getIcon(value);
    label.setIcon(icon);
    // The disabled variant wraps the same icon object that was just set.
    if (predicateDisabledIcon.test(icon)) {
      label.setDisabledIcon(new DisabledIcon(icon));
    }
  }
  
  public abstract String getText(Object value);
  
  public abstract String getToolTipText(Object value);
  
  public abstract Icon getIcon(Object value);

  public int getIconTextGap() {
    return iconTextGap;
  }
  
}
