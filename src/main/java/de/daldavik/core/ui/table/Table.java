/*
 * A JTable subclass whose only code passes its model on to JTable.
 */
package de.daldavik.core.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Base of the program's tables.
 */
public class Table extends JTable
{
  private static final long serialVersionUID = 1L;

  public Table(TableModel model)
  {
    super(model);
  }
}
