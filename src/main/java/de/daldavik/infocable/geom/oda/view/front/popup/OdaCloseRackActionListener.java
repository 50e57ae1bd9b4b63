/*
 * Handles the close action for one rack: while the view shows several instances it calls the
 * inherited close, otherwise it closes the internal frame holding the view.
 */
package de.daldavik.infocable.geom.oda.view.front.popup;

import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.oda.view.front.app.OdaArrangeRoots;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * Action Listener für das schließen eines Gestells in der Eindimensionalen Frontalansicht.
 */
class OdaCloseRackActionListener extends OdaArrangeRoots implements ActionListener {

  /**
   * Standard Konstruktor
   *
   * @param odaFrontView eine Frontalansicht
   * @param rackInstance ein Gestell
   */
  OdaCloseRackActionListener(AbstractOdaFrontView<?> odaFrontView, Instance rackInstance) {
    // Hands only rackInstance to OdaArrangeRoots for the later close call.
    super(odaFrontView, rackInstance);
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    SwingUtilities.invokeLater(() -> {
      // Counted inside the deferred task, so the check sees the instances present when it runs,
      // not when the menu was built.
      if (getJOdaSceneViewPanel().getInstance().size() > 1) {
        close();
      } else {
        // With one instance or none, the frame is closed instead; a null frame from the lookup is
        // skipped.
        Optional.ofNullable(SceneViewUtil.getViewJInternalFrame(getJOdaSceneViewPanel()))
            .ifPresent(SceneViewUtil::closeJInternalFrame);
      }
    });
  }
}
