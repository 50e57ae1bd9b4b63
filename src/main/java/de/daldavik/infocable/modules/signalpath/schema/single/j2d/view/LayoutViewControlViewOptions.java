package de.daldavik.infocable.modules.signalpath.schema.single.j2d.view;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.ViewControlPanel;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * The controlling mouse and key events for the LayoutView. <br>
 * It is mainly responsible for the interplay of changed properties of the LayoutOptionPanel and the represention. <br>
 */
public class LayoutViewControlViewOptions extends ViewOptionsDialogControlListener<LayoutViewOptions>
    implements LayoutViewControlListener {

  private final LayoutView layoutView;

  private ViewControlPanel viewControlPanel;
  private PropertyChangeListener propertyChangeListener;

  public LayoutViewControlViewOptions(LayoutView view) {
    super(view);
    this.layoutView = view;
    // The shared options singleton takes the database of the most recently constructed view.
    LayoutViewOptions.getInstance().setDatabase(view.getDatabase());
  }

  @Override
  protected LayoutViewOptions createDefaultOptions() {
    return LayoutViewOptions.getInstance();
  }

  protected Container getOptionPanel() {
    // Panel and listener are built once, on first request; before that add/remove of the listener
    // do nothing.
    if (viewControlPanel == null) {
      OptionsHandler optionsHandler = new OptionsHandler();

      viewControlPanel = new ViewControlPanel();

      // One listener instance serves both sources, so it can be removed by identity later.
      propertyChangeListener = l -> optionsHandler.layoutViewOptionChanged();

      // for changes in the layout view options: the layouts are invalidated
      LayoutViewOptions.getInstance().addPropertyChangeListener(propertyChangeListener);

      // for changes in options of viewControlPanel
      viewControlPanel.getLayoutOptionPanel().getOption().addPropertyChangeListener(propertyChangeListener);

    }
    return viewControlPanel.getContainer();
  }

  @Override
  public void addPropertyChangeListener() {
    if (Objects.nonNull(propertyChangeListener)) {
      // Re-adds to LayoutViewOptions and to the panel options.
      LayoutViewOptions.getInstance().addPropertyChangeListener(propertyChangeListener);
      viewControlPanel.getLayoutOptionPanel().getOption().addPropertyChangeListener(propertyChangeListener);
    }
  }

  @Override
  public void removePropertyChangeListener() {
    if (Objects.nonNull(propertyChangeListener)) {
      // Removes from LayoutViewOptions, where the listener was added, and from the panel options.
      LayoutViewOptions.getInstance().removePropertyChangeListener(propertyChangeListener);
      viewControlPanel.getLayoutOptionPanel().getOption().removePropertyChangeListener(propertyChangeListener);
    }
  }

  /**
   * Internal class that is responsible for applying the changed options to the layoutView. <br>
   */
  private class OptionsHandler {

    private void layoutViewOptionChanged() {
      // Any option change invalidates all layouts of the view, so they are computed again with the
      // new options.
      layoutView.invalidateLayouts();
    }

  }

}
