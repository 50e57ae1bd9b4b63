/*
 * An option panel with a checkbox and a clickable label, bound both ways to the shared
 * FavoritesDatabaseOptions selection. Checkbox changes go to the options, and option changes come
 * back to the checkbox. accept either saves to the database or reloads from it.
 */
package de.daldavik.infocable.modules.favorites;

import de.daldavik.core.app.config.general.GeneralOption;
import de.daldavik.infocable.modules.favorites.res.FavoritesResourceUtil;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FavoritesDatabaseOptionsPanel extends JPanel implements GeneralOption {
   private static final long serialVersionUID = 8639093355752856013L;

   public FavoritesDatabaseOptionsPanel() {
      super(new FlowLayout(FlowLayout.LEFT, 0, 0));
      initUi();
   }

   private void initUi() {
      // Starts from the options' current state.
      JCheckBox checkBox = new JCheckBox(null, null, FavoritesDatabaseOptions.getInstance().isSelected());
      String label = FavoritesResourceUtil.getString("f2560540-ea34-46d8-b7fa-398dd0e0eef4");
      String tooltip = FavoritesResourceUtil.getString("fdca7a27-22c7-4a1d-9ea1-bd6318cc4a95");
      JLabel checkBoxLabel = new JLabel(label, FavoritesResourceUtil.FAVORITES_SMALL_ICON, SwingConstants.LEFT);
      ItemListener itemListener = evt -> FavoritesDatabaseOptions.getInstance().setSelected(evt.getStateChange() == ItemEvent.SELECTED);
      // Brings changes made elsewhere, such as a reload, into this checkbox.
      FavoritesDatabaseOptions.getInstance().addItemListener(evt -> {
         boolean isSelected = evt.getStateChange() == ItemEvent.SELECTED;
         // for correct synchronization of other components, only modify if necessary
         if (checkBox.isSelected() != isSelected) {
            checkBox.setSelected(isSelected);
         }
      });

      checkBoxLabel.setToolTipText(tooltip);
      checkBox.setToolTipText(tooltip);

      checkBox.addItemListener(itemListener);
      addToggleMouseListener(checkBox, checkBoxLabel);

      add(checkBox);
      add(checkBoxLabel);
   }

   private void addToggleMouseListener(JCheckBox checkBox, JLabel checkBoxLabel) {
      checkBoxLabel.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Clicking the label toggles the checkbox, which fires its item listener and so
            // updates the options too.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 0) {
               checkBox.setSelected(!checkBox.isSelected());
            }
         }
      });
   }

   @Override
   public void accept(Boolean save) {
      // true writes the current favorites and flag; false loads the stored values again.
      if (save) {
         FavoritesDatabaseOptions.getInstance().save();
      } else {
         FavoritesDatabaseOptions.getInstance().load();
      }
   }
}
