package de.daldavik.lang.ctrl.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A column model whose columns can be hidden. The table sees only the visible columns; the model
 * keeps all of them in their order, so a column shown again returns to its place. Moving a visible
 * column moves it among all columns too.
 *
 * @param <C> type of the columns
 */
public class SWTableColumnModel<C extends SWTableColumn> extends DefaultTableColumnModel
{
  private static final long serialVersionUID = 1806436113373306812L;

  /**
   * Every column in its order. The superclass holds only the visible ones, in the same relative
   * order.
   */
  private final List<C> allColumns = new ArrayList<>();

  /**
   * A model with the columns of the given model, in its order.
   */
  public SWTableColumnModel(TableColumnModel columnModel)
  {
    setColumnMargin(columnModel.getColumnMargin());
    setColumnSelectionAllowed(columnModel.getColumnSelectionAllowed());

    for(int i = 0;i < columnModel.getColumnCount();i++)
    {
      // addColumn wraps each column that is not an SWTableColumn.
      this.addColumn(columnModel.getColumn(i));
    }
  }

  /**
   * All columns, the hidden ones included, in their order.
   */
  public List<C> getAllColumns()
  {
    // A snapshot: later additions, removals and moves do not show in it.
    return(Collections.unmodifiableList(new ArrayList<>(this.allColumns)));
  }

  /**
   * The column of the identifier, hidden or not, or null.
   */
  public C getColumn(Object identifier)
  {
    return(this.allColumns.stream().filter(c -> Objects.equals(c.getIdentifier(),identifier)).findFirst().orElse(null));
  }

  /**
   * Adds the column at the end, taken as it is when it is of the model's type and copied into one
   * otherwise.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void addColumn(TableColumn column)
  {
    // A column of another type is replaced by a copy, so the model does not hold the caller's
    // object.
    C c = (C)(column instanceof SWTableColumn ? column : new SWTableColumn(column));
    c.setColumnModel(this);
    this.allColumns.add(c);

    if(c.isVisible())
    {
      super.addColumn(c);
    }
  }

  @Override
  public void removeColumn(TableColumn column)
  {
    // Hidden columns are removed from allColumns too. The superclass call then does nothing, since
    // they are not among the visible ones.
    if(this.allColumns.remove(column))
    {
      ((SWTableColumn)column).setColumnModel(null);
    }

    super.removeColumn(column);
  }

  /**
   * Moves a visible column, and with it its place among all columns: before the visible column it
   * now precedes, or after the one it now follows.
   */
  @Override
  public void moveColumn(int columnIndex, int newIndex)
  {
    super.moveColumn(columnIndex,newIndex);

    // The superclass call comes first so that the visible order is already updated when the place
    // is looked up.
    if(columnIndex == newIndex)
    {
      return;
    }

    TableColumn moved = super.getColumn(newIndex);
    this.allColumns.remove(moved);

    int place;

    // With A, X (hidden), B, C: moving C to the front puts it before A, giving C, A, X, B. Moving
    // A to the end puts it after C, giving X, B, C, A.
    if(newIndex + 1 < getColumnCount())
    {
      place = this.allColumns.indexOf(super.getColumn(newIndex + 1));
    }
    else
    {
      place = this.allColumns.indexOf(super.getColumn(newIndex - 1)) + 1;
    }

    this.allColumns.add(place,castColumn(moved));
  }

  @SuppressWarnings("unchecked")
  private C castColumn(TableColumn column)
  {
    return((C)column);
  }

  /**
   * Takes a hidden column out of the table, or puts a shown one back at its place.
   */
  void visibilityChanged(SWTableColumn column)
  {
    if(!column.isVisible())
    {
      // The column stays in allColumns and keeps its link to this model.
      super.removeColumn(column);
      return;
    }

    // the place among the visible columns: after all visible columns that precede it
    int index = 0;

    // With A, X, B where X is shown again and A is visible, index is 1.
    for(C c : this.allColumns)
    {
      if(c == column)
      {
        break;
      }

      if(c.isVisible())
      {
        index++;
      }
    }

    // The superclass methods are used so that allColumns is not added to again. The column is
    // appended and then moved to its place.
    super.addColumn(column);
    super.moveColumn(getColumnCount() - 1,index);
  }
}
