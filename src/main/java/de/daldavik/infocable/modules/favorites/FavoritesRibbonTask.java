/*
 * A ribbon task whose single band shows a drop-down button that opens FavoritesPanel, then a
 * separator, then one button per favorite command. It listens to Favorites for favorite and swap
 * events and keeps the band's buttons in step. A command that becomes a favorite gets its button
 * appended, one that stops being a favorite has its button removed, and a swap exchanges two
 * buttons. Positions in the favorites list map to band positions offset by two because of the two
 * fixed leading components.
 */
package de.daldavik.infocable.modules.favorites;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.app.commands.Favorites;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonDropDownButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.modules.favorites.res.FavoritesResourceUtil;
import de.daldavik.infocable.modules.favorites.ui.FavoritesPanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JComponent;

public class FavoritesRibbonTask extends RibbonTask implements PropertyChangeListener {
   private static final long serialVersionUID = -1697402541656052833L;

   private final RibbonBand ribbonBand;
   private final TimerWrapper timerWrapper;

   public FavoritesRibbonTask() {
      super(FavoritesResourceUtil.getString("d4976aff-52a4-4fbc-9581-5dc177ba08ab"));
      ribbonBand = getBand(getName(), true);
      // Swaps are run through this wrapper instead of directly inside the listener.
      timerWrapper = new TimerWrapper(FavoritesRibbonTask.class + "#TimerWrapper", 20);
      favoritesRibbonTaskInit();
   }

   private void favoritesRibbonTaskInit() {
      ribbonBand.add(new RibbonDropDownButton(createFavoritesRibbonAction(), RibbonPopupWindowPosition.LEFT,
              new JComponent[]{new FavoritesPanel()}));
      ribbonBand.addSeparator();

      // Only these two properties are observed; other Favorites events do not reach this task.
      Stream.of(Favorites.PROPERTY_FAVORITE, Favorites.PROPERTY_FAVORITES_SWAPPED)
              .forEach(s -> Favorites.getInstance().addPropertyChangeListener(s, this));
   }

   private RibbonAction createFavoritesRibbonAction() {
      return new RibbonAction(FavoritesResourceUtil.getString("c1e8f40c-89df-46e5-b0a2-882d743c3520"),
              FavoritesResourceUtil.FAVORITES_ICON, FavoritesResourceUtil.FAVORITES_ICON,
              FavoritesResourceUtil.getString("451999ba-4961-448f-a8e1-c07bb4c6c01a"));
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      if (Objects.equals(evt.getPropertyName(), Favorites.PROPERTY_FAVORITES_SWAPPED)) {
         // The old and new values carry the two list positions being exchanged.
         swap((int) evt.getOldValue(), (int) evt.getNewValue());
      } else if (Objects.equals(evt.getPropertyName(), Favorites.PROPERTY_FAVORITE)) {
         favoriteChanged((CommandInterpreter) evt.getSource());
      }
   }

   private void swap(int oldIndex, int newIndex) {
      // the first two components of the band are the drop-down button and the separator
      timerWrapper.startTimer(params -> {
         // Example: list positions 3 and 0 give band positions 2 and 5; the component at 5 is
         // placed at 2, and the one from 2 is placed at 5.
         int min = Math.min(oldIndex, newIndex) + 2, max = Math.max(oldIndex, newIndex) + 2;
         Component minComponent = ribbonBand.getComponent(min);
         Component maxComponent = ribbonBand.getComponent(max);
         ribbonBand.add(maxComponent, min);
         ribbonBand.add(minComponent, max);
         ribbonBand.revalidate();
         ribbonBand.repaint();
      }, new Object[0]);
   }

   private void favoriteChanged(CommandInterpreter commandInterpreter) {
      if (commandInterpreter.isFavorite()) {
         addFavorite(commandInterpreter);
      } else {
         removeFavorite(commandInterpreter);
      }
   }

   private void addFavorite(CommandInterpreter commandInterpreter) {
      // Commands without a ribbon button add nothing.
      Optional.ofNullable(commandInterpreter.getRibbonAbstractButton()).ifPresent(ribbonAbstractButton -> {
         ribbonBand.add(ribbonAbstractButton);
         ribbonBand.revalidate();
         ribbonBand.repaint();
      });
   }

   private void removeFavorite(CommandInterpreter commandInterpreter) {
      int index = indexOf(commandInterpreter);
      // index is -1 when no button matches, and 0 and 1 are the fixed components, so only a found
      // favorite button is removed.
      if (index > 1) {
         ribbonBand.remove(index);
         ribbonBand.revalidate();
         ribbonBand.repaint();
      }
   }

   private int indexOf(CommandInterpreter commandInterpreter) {
      // Scans from position 2, past the fixed components, and returns the first button whose
      // action equals the command's ribbon action, or -1.
      return IntStream.range(2, ribbonBand.getComponentCount())
              .filter(predicateIndex(commandInterpreter))
              .findFirst()
              .orElse(-1);
   }

   private IntPredicate predicateIndex(CommandInterpreter commandInterpreter) {
      return index -> Optional.ofNullable(ribbonBand.getComponent(index))
              .filter(predicateComponent(commandInterpreter))
              .isPresent();
   }

   private Predicate<Component> predicateComponent(CommandInterpreter commandInterpreter) {
      // Only RibbonAbstractButton components can match; the separator and any other component fail
      // the instanceof check.
      return component -> component instanceof RibbonAbstractButton &&
              Objects.equals(((RibbonAbstractButton) component).getAction(), commandInterpreter.getRibbonAction());
   }
}
