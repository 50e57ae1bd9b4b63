/*
 * Closes the internal frame that holds a front view when the menu action fires, deferring the work
 * to the Swing event thread.
 */
package de.daldavik.infocable.geom.oda.view.front.popup;

import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.util.SceneViewUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * Action Listener der die aktuellen Eindimensionale Frontalansicht Schließt.
 */
class OdaCloseAllActionListener implements ActionListener {

  /**
   * Front view whose enclosing frame is looked up on each action.
   */
  private final AbstractOdaFrontView<?> odaFrontView;

  /**
   * Standard Konstruktor
   *
   * @param odaFrontView eine Frontalansicht
   */
  OdaCloseAllActionListener(AbstractOdaFrontView<?> odaFrontView) {
    this.odaFrontView = odaFrontView;
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Queued with invokeLater so the close runs after the current event is dispatched; if the
    // lookup returns null, Optional skips the close.
    SwingUtilities.invokeLater(() ->
        Optional.ofNullable(SceneViewUtil.getViewJInternalFrame(odaFrontView))
            .ifPresent(SceneViewUtil::closeJInternalFrame)
    );
  }
}
