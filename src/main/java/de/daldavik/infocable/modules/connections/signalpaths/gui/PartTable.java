package de.daldavik.infocable.modules.connections.signalpaths.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

/**
 * Eine Variante der JTable, die Listener über
 * Selektionsänderungen benachrichtigt.
 *
 */
public class PartTable extends JTable {

  /**
   * A table that tells its listeners about selection changes, so that paired tables can select
   * together or clear each other.
   */
  private static final long serialVersionUID = -9160202918744376575L;
  private Collection<PartTableListener> listeners;
  
  public PartTable(TableModel dm) {
    super(dm);
    InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Ctrl+A works whenever focus is inside the table's component tree. It selects all rows and
    // tells the listeners selectAll, instead of only selecting silently.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
    inputMap.put(keyStroke, "selectAndFire");
    getActionMap().put("selectAndFire", new AbstractAction() {
      
      private static final long serialVersionUID = -5742604465240390774L;

      @Override
      public void actionPerformed(ActionEvent e) {
        selectAll();
        fireDeSelect(true);
      }
    });
  }
  
  /**
   * Fügt einen Listener hinzu.
   * @param l Listener.
   */
  public void addListener(PartTableListener l) {
    if (Objects.isNull(listeners))
      listeners = new LinkedHashSet<>();
    listeners.add(l);
  }
  
  /**
   * Entfernt einen Listener.
   * @param l Listener.
   */
  public void removeListener(PartTableListener l) {
    if (Objects.nonNull(listeners))
      listeners.remove(l);
  }
  
  /**
   * Clears the selection without notifying listeners, so a table deselected by a listener does not
   * trigger a chain of deselections.
   */
  public void deselectAll() {
    getSelectionModel().clearSelection();
  }
  
  @Override
  public void changeSelection(int row, int col, boolean toggle, boolean extend) {
    super.changeSelection(row, col, toggle, extend);
    // Plain clicks and shift-extend clicks ask the other tables to drop their selection. A toggle
    // click (Ctrl) only changes this table, which allows a mixed selection.
    if (!toggle)
      fireDeSelect(false);
  }
  
  /**
   * Benachrichtigt alle Listener, dass gegenseitig die Liste ge-
   * löscht oder vollständig selektiert werden soll.
   * @param select Alles selektieren?
   */
  protected void fireDeSelect(boolean select) {
    // Without any registered listener nothing happens.
    if (Objects.nonNull(listeners)) {
      if (select)
        listeners.forEach(l -> l.selectAll(this));
      else
        listeners.forEach(l -> l.deselectOthers(this));
    }
  }

  /**
   * Ein Event-Listener der PartTable.
   *
   */
  public static interface PartTableListener {
    /**
     * Wenn die Liste selektiert wird.
     * @param table Liste.
     */
    public void selectAll(Object table);
    /**
     * Wenn die andere Liste die Selektion verlieren soll.
     * @param table Liste.
     */
    public void deselectOthers(Object table);
  }
  
}
