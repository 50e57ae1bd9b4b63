/*
 * Combines a JComboBox and an icon-only ribbon search button in one panel, so an item can be
 * picked from the drop-down or from a selection list opened by the button. One SelectableHandler
 * listens to the combo's model, items and properties and to the button's action. It re-fires item
 * and property events with this panel as the source. It also keeps the button enabled only while
 * the panel is enabled and more than one item exists. Items are matched by a comparator over the
 * renderer's text, so the renderer must remain an AbstractSelectableRenderer. A value chosen in
 * the lazily built list is written back to the combo box later on the event thread.
 */
package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.selectable.res.SelectableResourceUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JSelectable<T> extends JPanel implements ItemSelectable, Iterable<T> {

  private static final long serialVersionUID = -6084193667414358903L;

  /**
   * Single listener registered on the model, the combo box and the search action; it also caches
   * the selection list between openings.
   */
  private final transient SelectableHandler selectableHandler=new SelectableHandler();

  /**
   * Built on first use by getComparator; transient, so after deserialization it is rebuilt on
   * demand.
   */
  private transient Comparator<T> defaultComparator;

  private final JComboBox<T> comboBox;

  private final Component ownerComponent;

  private final ActionType selectableListCloseAction;

  private final RibbonButton ribbonButton;

  public JSelectable(Component owner, ComboBoxModel<T> aModel, AbstractSelectableRenderer<T> renderer)
  {
    this(owner, aModel, renderer, ActionType.CLOSE);
  }

  public JSelectable(Component owner, ComboBoxModel<T> aModel, AbstractSelectableRenderer<T> renderer, ActionType closeAction) {
    super(new BorderLayout());
    this.ownerComponent=owner;
    this.selectableListCloseAction=closeAction;
    this.comboBox=createSelectableComboBox(aModel, renderer);
    this.ribbonButton=new RibbonButton(createSelectionRibbonAction());
    jSelectableInit();
  }

  private JComboBox<T> createSelectableComboBox(ComboBoxModel<T> comboBoxModel, 
          AbstractSelectableRenderer<T> selectableRenderer) {
    // Each time the mouse enters, the tool tip is refreshed from the renderer for the current
    // selection; it is null while disabled or when nothing is selected.
    JComboBox<T> jComboBox = new JComboBox<T>(comboBoxModel) {
      private static final long serialVersionUID = -698925794769353691L;
      @Override
      protected void processMouseEvent(MouseEvent evt) {
        super.processMouseEvent(evt);
        if(evt.getID()==MouseEvent.MOUSE_ENTERED) {
          setToolTipText(getToolTip());
        }
      } 
      private String getToolTip() {
        if(!isEnabled()) {
          return null;
        }
        return Optional.ofNullable(getSelectedItem())
          .map(selectableRenderer::getToolTipText)
          .orElse(null);
      }
    };
    // Only this initial model gets the list data listener; after setModel, button enablement is
    // recomputed there directly instead.
    comboBoxModel.addListDataListener(selectableHandler);
    jComboBox.setRenderer(selectableRenderer);
    jComboBox.addItemListener(selectableHandler);
    jComboBox.addPropertyChangeListener(selectableHandler);
    return jComboBox;
  }

  private RibbonAction createSelectionRibbonAction() {
    RibbonAction ribbonAction = new RibbonAction(
            SelectableResourceUtil.getString("509b98ea-1e57-4cb9-b83a-0c86007a4534"),
            "system-search.svg", 
            SelectableResourceUtil.getString("509b98ea-1e57-4cb9-b83a-0c86007a4534"));
    ribbonAction.addActionListener(selectableHandler);
    return ribbonAction;
  }

  private void jSelectableInit() {
    JPanel jPanel=new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    add(comboBox, BorderLayout.CENTER);
    ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
    // Needs at least two items; a new panel is enabled, so the enabled state is not checked here.
    ribbonButton.setEnabled(getItemCount()>1);
    jPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    jPanel.add(ribbonButton);
    add(jPanel, BorderLayout.EAST);
  }

  public Comparator<T> getComparator() {
    if(defaultComparator==null) {
      defaultComparator=createDefaultComparator();
    }
    return defaultComparator;
  }

  /**
   * Orders items by the renderer's text, ignoring case, so for example "abc" and "ABC" compare as
   * 0 and setSelectedItem treats them as the same item. The renderer is cast on every comparison.
   */
  protected Comparator<T> createDefaultComparator()
  {
    return (e1, e2) -> Objects.compare(
      ((AbstractSelectableRenderer<?>) comboBox.getRenderer()).getText(e1), 
      ((AbstractSelectableRenderer<?>) comboBox.getRenderer()).getText(e2), 
      String.CASE_INSENSITIVE_ORDER);
  }

  public ListCellRenderer<?> getRenderer() {
    return comboBox.getRenderer();
  }

  public void setEditable(boolean aFlag) {
    comboBox.setEditable(aFlag);
  }

  public boolean isEditable() {
    return comboBox.isEditable();
  }

  public void setEditor(ComboBoxEditor anEditor) {
    comboBox.setEditor(anEditor);
  }

  public ComboBoxEditor getEditor() {
    return comboBox.getEditor();
  }

  @Override
  public void addItemListener(ItemListener aListener) {
    // A listener already registered by identity is ignored, so each listener gets each item event
    // once.
    for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
      if (l == aListener) {
        return;
      }
    }
    listenerList.add(ItemListener.class, aListener);
  }
  
  @Override
  public void removeItemListener(ItemListener aListener) {
    listenerList.remove(ItemListener.class, aListener);
  }
  
  @Override
  public Object[] getSelectedObjects() {
    Object object = getSelectedItem();
    // Returns an empty array, never null, when nothing is selected.
    return object != null ? new Object[]{object} : new Object[]{};
  }
  
  public void setModel(ComboBoxModel<T> aModel) {
    comboBox.setModel(aModel);
    int aCount = getItemCount();
    // Unlike the constructor, this also honours the panel's current enabled state.
    ribbonButton.setEnabled(isEnabled() && aCount>1);
  }

  public ComboBoxModel<T> getModel() {
    return comboBox.getModel();
  }

  public int getItemCount() {
    return comboBox.getItemCount();
  }

  /**
   * Returns true if t already is the selection by equals, or if some item compares as 0 to t; the
   * first such index is selected. Example: items "Alpha" and "beta" with t "BETA" select index 1
   * and return true. A null t that is not already selected returns false and changes nothing.
   */
  public boolean setSelectedItem(T t) {
    boolean foundE = Objects.equals(getSelectedItem(), t);
    if (!foundE && Objects.nonNull(t)) {
      for (int i = 0; i < comboBox.getItemCount() && !foundE; i++) {
        if (getComparator().compare(t, comboBox.getItemAt(i)) == 0 && i >= 0 && i < comboBox.getItemCount()) {
          comboBox.setSelectedIndex(i);
          comboBox.revalidate();
          comboBox.repaint();
          foundE = true;
        }
      }
    }
    return foundE;
  }

  public Object getSelectedItem() {
    return comboBox.getSelectedItem();
  }

  public void setSelectedIndex(int anIndex) {
    comboBox.setSelectedIndex(anIndex);
  }

  public int getSelectedIndex() {
    return comboBox.getSelectedIndex();
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    comboBox.setEnabled(enabled);
    // The search button needs both an enabled panel and at least two items.
    ribbonButton.setEnabled(enabled && getItemCount()>1);
    super.setEnabled(enabled);
  }

  public JComboBox<T> getComboBox() {
    return comboBox;
  }

  @Override
  public Iterator<T> iterator() {
    // Copies the items into a snapshot, so the iterator does not follow later model changes and
    // its remove leaves the model untouched.
    List<T> items = new ArrayList<>(2);
    for(int index=0; index<comboBox.getItemCount(); index++) {
      items.add(comboBox.getItemAt(index));
    }
    return items.iterator();
  }

  private final class SelectableHandler implements ItemListener, ActionListener, ListDataListener, PropertyChangeListener
  {

    private JSelectableList selectableList;

    @Override
    public void itemStateChanged(ItemEvent evt) {
      // Rebuilt with this panel as source so outside listeners see the JSelectable rather than the
      // inner combo box.
      evt=new ItemEvent(JSelectable.this, evt.getID(), evt.getItem(), evt.getStateChange());
      for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
        l.itemStateChanged(evt);
      }
    }

    @Override
    public void intervalAdded(ListDataEvent evt) {
      // All three model callbacks apply the same rule: enabled panel and more than one item.
      ribbonButton.setEnabled(isEnabled() && getItemCount()>1);
    }

    @Override
    public void intervalRemoved(ListDataEvent evt) {
      ribbonButton.setEnabled(isEnabled() && getItemCount()>1);
    }

    @Override
    public void contentsChanged(ListDataEvent evt) {
      ribbonButton.setEnabled(isEnabled() && getItemCount()>1);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {

      // Only the search action created in this class triggers the list; other action events are
      // ignored.
      if (evt.getSource()==ribbonButton.getAction()) {
        Optional.ofNullable(getListValue())
          .ifPresent(item->{
            // Selection is deferred to a later event-thread pass; a null result from the list
            // changes nothing.
            SwingUtilities.invokeLater(()->
                comboBox.setSelectedItem(item));
          });
      }
    }

    private T getListValue() {
      JSelectableList<T> selectableList=getSelectableList();
      RibbonAction action=(RibbonAction) ribbonButton.getAction();
      // The current combo selection is preselected in the list using the same text comparator.
      selectableList.preSelect((T) comboBox.getSelectedItem(), getComparator());
      // The action's name and small icon and the button's screen position are handed to the list.
      return selectableList.getValue(
        (String) action.getValue(Action.NAME), 
        (Icon) action.getValue(Action.SMALL_ICON), 
        ribbonButton.getLocationOnScreen()
      );
    }

    private JSelectableList<T> getSelectableList() {
      ListModel<T> listModel=comboBox.getModel();
      // The list is created once, with owner and close action fixed at that point; on later
      // openings its table model is given the current combo model again through addListModelData.
      if(Objects.nonNull(selectableList)) {
        ((SelectableListTableModel)selectableList.getTable().getModel()).addListModelData(listModel);
      } else {
        AbstractSelectableRenderer<T> renderer=(AbstractSelectableRenderer<T>) comboBox.getRenderer();
        selectableList=new JSelectableList<>(ownerComponent, listModel, renderer, selectableListCloseAction);
      }
      return selectableList;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // Re-fires each combo property change as this panel's own, with the same name and values.
      firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    } 

  }

}
