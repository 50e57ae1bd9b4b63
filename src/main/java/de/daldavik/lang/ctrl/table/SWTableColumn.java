package de.daldavik.lang.ctrl.table;

import java.util.Objects;

import javax.swing.table.TableColumn;

/**
 * A table column that can be hidden; a hidden column keeps its place among the columns of its
 * {@link SWTableColumnModel} and comes back there when shown again.
 */
public class SWTableColumn extends TableColumn
{
  private static final long serialVersionUID = -2890367357720811813L;

  private boolean visible = true;

  /**
   * Not serialized. After deserialization, visibility changes reach no model until a model sets
   * itself again.
   */
  private transient SWTableColumnModel<?> columnModel;

  /**
   * A column with the model index, identifier, header, width and renderers of the given one.
   */
  public SWTableColumn(TableColumn column)
  {
    super(column.getModelIndex(),column.getWidth(),column.getCellRenderer(),column.getCellEditor());
    setIdentifier(column.getIdentifier());
    setHeaderValue(column.getHeaderValue());
    setHeaderRenderer(column.getHeaderRenderer());
    // Min and max are set before the preferred width, because setPreferredWidth clamps to them.
    setMinWidth(column.getMinWidth());
    setMaxWidth(column.getMaxWidth());
    setPreferredWidth(column.getPreferredWidth());
    setResizable(column.getResizable());
  }

  void setColumnModel(SWTableColumnModel<?> columnModel)
  {
    this.columnModel = columnModel;
  }

  public boolean isVisible()
  {
    return(this.visible);
  }

  /**
   * Shows or hides the column in its table.
   */
  public void setVisible(boolean visible)
  {
    if(this.visible != visible)
    {
      this.visible = visible;

      // Outside a model, only the flag changes; the model places the column when it is added.
      if(this.columnModel != null)
      {
        this.columnModel.visibilityChanged(this);
      }
    }
  }

  /**
   * The header text.
   */
  @Override
  public String toString()
  {
    // Falls back to the identifier; with neither, the text is "null".
    return(Objects.toString(getHeaderValue() != null ? getHeaderValue() : getIdentifier()));
  }
}
