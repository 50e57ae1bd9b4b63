package de.daldavik.infocable.modules.connections.patch.view;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog zur Auswahl eines Objektes aus einer Liste
 * 
 */
public class SimpleSelectionlDialog 
{
  private static<T> T getFromDialog(Component parent, List<T> list, String title, String message)
  {
    // The items are copied into an array for JOptionPane; the first entry is preselected, so the
    // list must not be empty.
    T[] icString = (T[]) list.toArray( new Object[list.size()]);
    return (T) JOptionPane.showInputDialog(parent, message, title,
                                           JOptionPane.PLAIN_MESSAGE, null, icString, icString[0]);
  }

/**
Bestimmt das Objekt aus einer Liste. 
  
Wenn die Liste nur<br> 
.]ein Objekt enthält, wird dieses ausgewählt, <br> 
[mehr als ein Objekt enthält, wird dieses über einen Dialog 
und enthält sie keins, so wird null zurückgegeben 

@param list      die Liste von Objekten
@param title     der Titel des Rückfragedialogs
@param parent    das aufrufende Objekt
@param message   der Meldetext

@return das ausgewählte Objekt
*/  
  
  public static<T> T getSelectedItem(Component parent, List<T> list, String title, String message)
  {
    // An empty list gives null and no dialog; a single item is returned without asking; a
    // cancelled dialog also gives null.
    T icsRet = null;
    
    if ( list.size() == 1) // nur ein Objekt
    {
      icsRet = list.get(0);
    }
    else if ( list.size() > 1) // eine Auswahl ist nötig
    {
      icsRet = getFromDialog( parent, list, title, message);
    }

    return icsRet;
  }
}
