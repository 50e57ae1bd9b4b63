/*
 * Drives a searchable combo box of component instances. Confirming typed text starts a paged
 * database search on a background thread, filtered by the infrastructure context and class type
 * from the InfraStructureListener. The results replace the combo model on the Swing event thread,
 * preceded by AllData, NextData and Separator rows when more rows remain. Choosing a control row
 * reruns the search with new paging, choosing an Instance fills the listener's port list, and a
 * null selection clears it. The paging state lives in the fields and is shared between calls.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.ComponentSearchMethods;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.InfraStructureListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class ComponentByBuildingHandler implements ActionListener {

  /**
   * Marker rows that sit in the combo model next to the found instances; the editor and
   * actionPerformed recognise them by type, not by text.
   */
  public static enum RowType {

    Separator,
    NextData,
    PreviousData,
    AllData;
  }
  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.
          getPackagePath(PatchDialog.class.getName()) + "/patch");
  /**
   * Page size of one search; the popup shows this many results plus the three control rows, so its
   * maximum row count is 8 + 3 = 11.
   */
  private static final int ROWCOUNT = 8;
  private final InfraStructureListener isHandler;
  private final JComboBox<Object> comboBox;
  /**
   * Pattern, 1-based start row and page size of the current search; a new typed pattern resets
   * them, and NextData advances start by ROWCOUNT, e.g. 1, 9, 17.
   */
  private String regex = "";
  private int start = 1;
  private int rownum = ROWCOUNT;

  public ComponentByBuildingHandler(InfraStructureListener isHandler, JComboBox<Object> comboBox) {
    this.isHandler = isHandler;
    this.comboBox = comboBox;
    // The editor shows an Instance by its name and any control row as one fixed resource text, so
    // picking a control row never puts an enum name into the text field.
    comboBox.setEditor(new BasicComboBoxEditor() {
      @Override
      public void setItem(Object anObject) {
        if (anObject instanceof Instance) {
          super.setItem(((Instance) anObject).getName());
        } else if (anObject instanceof RowType) {
          super.setItem(RESOURCE.getString("320348db-0f8b-4211-82f8-b925643cb73e"));
        } else {
          super.setItem(anObject);
        }
      }
    });
    comboBox.setMaximumRowCount(ROWCOUNT + 3);
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    switch (e.getActionCommand()) {
      // Sent when the user confirms typed text; no search runs if that text equals the name of an
      // instance already in the list.
      case "comboBoxEdited":
        if (startGetComponents()) {
          new Thread(() -> getComponents()).start();
        }
        break;
      case "comboBoxChanged":
        Object obj = comboBox.getSelectedItem();
        if (obj instanceof RowType) {
          switch ((RowType) obj) {
            // Moves the selection one row up, deferred until the current event has finished; from
            // index 2 this lands on NextData, which then runs a search itself, and at index 1 or
            // less nothing moves.
            case Separator:
              int index = comboBox.getSelectedIndex();
              if (index - 1 > 0) {
                SwingUtilities.invokeLater(() -> comboBox.setSelectedIndex(index - 1));
              }
              break;
            case AllData:
            case NextData:
            case PreviousData:
              // getComponents has no paging step for PreviousData, so it repeats the search with
              // the current start.
              new Thread(() -> getComponents()).start();
              break;
          }
        } else if (obj instanceof Instance) {
          isHandler.fillPortList();
        } else if (Objects.isNull(obj)) {
          isHandler.clearPortList();
        }
    }

  }

  /**
   * Returns false when the editor holds a String equal to the name of an Instance in the model,
   * since the user then picked an existing entry by typing; any other content, or a null editor,
   * lets the search run.
   */
  private boolean startGetComponents() {
    boolean result = true;
    ComboBoxEditor editor = comboBox.getEditor();

    if (editor != null) {

      Object item = editor.getItem();

      if (item instanceof String) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
          Object obj = comboBox.getItemAt(i);
          if (obj instanceof Instance && ((String) item).equals(((Instance) obj).getName())) {
            result = false;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Synchronized, so searches started on several threads run one after another over the shared
   * paging fields; reads the selection to decide the paging, queries the database, then hands the
   * results to the event thread.
   */
  private synchronized void getComponents() {
    Component editor = comboBox.getEditor().getEditorComponent();
    Color color = editor.getForeground();

    try {
      IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
      ComponentSearchMethods searchMethods = ComponentSearchMethods.getInstance(db);
      boolean next = true;
      ClassType ct, typeConstraint = null;
      Object obj = comboBox.getSelectedItem();
      Object isConstraint; // is context

      if (obj instanceof Instance) {
        return;
      }

      // Typed text starts a new search from row 1 and shows the fixed resource text in the editor
      // while the search runs.
      if (obj instanceof String) {
        regex = (String) obj;
        start = 1;
        rownum = ROWCOUNT;
        comboBox.getEditor().setItem(RESOURCE.getString("320348db-0f8b-4211-82f8-b925643cb73e"));

      } else if (obj instanceof RowType) {
        switch ((RowType) obj) {
          case NextData:
            start += ROWCOUNT;
            break;
          case AllData:
            next = false;
            break;
        }
      }
      isConstraint = isHandler.getInfrastructure();
      ct = isHandler.getClassType();
      if (ct != null) {
        typeConstraint = ct;
      }

      Collection<Instance> list = new ArrayList<>(2);
      // Red text and a wait cursor mark the running search until the event-thread callback or the
      // SQLException handler restores them.
      editor.setForeground(Color.RED);
      comboBox.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      if (next) {
        // The boolean result says whether more rows remain and decides whether control rows are
        // added; AllData fetches everything and never adds them.
        next = searchMethods.searchInstances(regex, isConstraint, typeConstraint, start, rownum, list);
      } else {
        searchMethods.searchAllInstances(regex, isConstraint, typeConstraint, list);
      }
      final boolean more = next;
      final String pattern = regex;
      SwingUtilities.invokeLater(() -> {
        comboBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        editor.setForeground(color);

        // With results, the model is replaced and the first real result selected: index 3 after
        // the three control rows, otherwise 0. With none, the old model stays and the editor gets
        // the pattern back.
        if (list.size() > 0) {
          int index = 0;
          comboBox.setModel(new DefaultComboBoxModel<>(list.toArray()));
          if (more) {
            comboBox.insertItemAt(RowType.AllData, 0);
            comboBox.insertItemAt(RowType.NextData, 1);
            comboBox.insertItemAt(RowType.Separator, 2);
            index = 3;
            comboBox.showPopup();
          }
          comboBox.setSelectedIndex(index);
          comboBox.getEditor().setItem(comboBox.getSelectedItem());

        } else {
          comboBox.getEditor().setItem(pattern);
        }
      });
    } catch (SQLException ex) {
      // On a database error the running markers are undone and the pattern is restored, as in the
      // empty-result case.
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
      comboBox.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      editor.setForeground(color);
      comboBox.getEditor().setItem(regex);

    }
  }
}
