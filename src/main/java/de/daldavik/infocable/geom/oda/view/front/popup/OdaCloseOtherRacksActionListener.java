/*
 * Hands OdaArrangeRoots every instance of a front view except one rack, and runs the inherited
 * close on the Swing event thread when the action fires.
 */
package de.daldavik.infocable.geom.oda.view.front.popup;

import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.oda.view.front.app.OdaArrangeRoots;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Action Listener der alle außer einem Gestell schließt.
 */
class OdaCloseOtherRacksActionListener extends OdaArrangeRoots implements ActionListener {

  /**
   * Standard Konstruktor
   *
   * @param odaRackView Rackview
   * @param rackInstance Gestell
   */
  OdaCloseOtherRacksActionListener(AbstractOdaFrontView<?> odaRackView,
      Instance rackInstance) {
    // Keeps each instance not equal to rackInstance; for a view showing A, B and C with B clicked,
    // the array is [A, C].
    super(odaRackView, odaRackView.getInstance().stream()
        .filter(instance -> !Objects.equals(instance, rackInstance))
        .toArray(Instance[]::new));
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // Deferred so close runs after the current event is dispatched.
    SwingUtilities.invokeLater(this::close);
  }
}
