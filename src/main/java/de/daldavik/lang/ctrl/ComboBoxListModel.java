package de.daldavik.lang.ctrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo box model over a copy of a list; the first element is selected at the start.
 *
 * @param <E> type of the elements
 */
public class ComboBoxListModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>
{
  private static final long serialVersionUID = -1405317395322848052L;

  private final List<E> elements;

  private Object selected;

  public ComboBoxListModel(List<E> elements)
  {
    // A copy, so later changes to the given list neither show up here nor fire events.
    this.elements = new ArrayList<>(elements);
    // With an empty list, nothing is selected.
    this.selected = this.elements.isEmpty() ? null : this.elements.get(0);
  }

  @Override
  public int getSize()
  {
    return(this.elements.size());
  }

  @Override
  public E getElementAt(int index)
  {
    return(this.elements.get(index));
  }

  @Override
  public Object getSelectedItem()
  {
    return(this.selected);
  }

  @Override
  public void setSelectedItem(Object item)
  {
    // An equal item fires no event. The item does not have to be one of the elements.
    if(!Objects.equals(this.selected,item))
    {
      this.selected = item;
      // -1, -1 is the combo box convention for a changed selection rather than changed elements.
      fireContentsChanged(this,-1,-1);
    }
  }
}
