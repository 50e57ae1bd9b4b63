package de.daldavik.infocable.modules.connections.gui.util;

import de.daldavik.core.ui.layout.VerticalFlowLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p>Hilfsmethoden für Manipulationen an Panels, deren Layout {@link CardLayout}
 * ist.
 */
public class CardUtil {


    /**
     * Card name for the large view. Panels passed to showHideFloatPanel must have registered a
     * card under this name.
     */
    public static final String CardBig = "BIG";

    /**
     * Card name for the small view.
     */
    public static final String CardSmall = "SMALL";

    /**
     * <p>Schaltet zwischen großer und kleiner Darstellung des Panels um und passt
     * die Größe des umgebenden Dialogs an.
     * @param panel Panel mit {@link CardLayout} als Layout
     * @param show Merker, ob die große Darstellung einzublenden ist
     */
    public static void showHideFloatPanel(JPanel panel, boolean show) {
        // Panels without a CardLayout are left unchanged and the dialog is not resized.
        LayoutManager lm = panel.getLayout();
        // This cast assumes the panel sits inside a JDialog, or in no window at all (null).
        JDialog dlg = (JDialog) SwingUtilities.getWindowAncestor(panel);
        if(lm instanceof CardLayout) {
            CardLayout cl = (CardLayout) lm;
            if(show)
                cl.show(panel, CardBig);
            else
                cl.show(panel, CardSmall);

            // Größe anpassen
            for(int i = 0, n = panel.getComponentCount(); i < n; i++) {
                // After the card switch only the shown card is visible. Its preferred size becomes
                // the panel's, so the panel does not keep the size of the larger card.
                Component c = panel.getComponent(i);
                if(c.isVisible()) {
                    Dimension dim = c.getPreferredSize();
                    panel.setPreferredSize(dim);
                    break;
                }
            }

            // A panel not yet placed in a dialog only gets its preferred size set.
            if(dlg != null) {
                resize(dlg);
            }
        }
    }

    /**
     * <p>Vergrößert einen {@link JDialog} so, dass das optimale Layout erreicht wird, d.h.
     * dass die Buttons mit möglichst großem Abstand an den Dialograndrand geheftet sind.
     * @param dlg Dialog
     */
    public static void resize(JDialog dlg) {
        // Only the first component of the content pane is examined, and only if its layout is a
        // VerticalFlowLayout.
        Container c = dlg.getContentPane();
        if(c.getComponentCount() > 0) {
            Component comp = c.getComponent(0);
            if(comp instanceof Container) {
                c = (Container) comp;
                LayoutManager lm = c.getLayout();
                if(lm instanceof VerticalFlowLayout) {
                    int vFillIndex = ((VerticalFlowLayout) lm).getVFillIndex();
                    // A negative fill index means no component is marked to take the extra
                    // vertical space, so the dialog is not packed.
                    if(vFillIndex >= 0) {
                        Component m = c.getComponent(vFillIndex);
                        if(m.isVisible()) {
                            Dimension dp = m.getPreferredSize();
                            // The fill component gets 100 pixels more than its preferred height
                            // before pack() recomputes the dialog size.
                            dp.height += 100;
                            m.setSize(dp);
                            dlg.pack();
                        }
                    }
                }
            }
        }
    }
}
