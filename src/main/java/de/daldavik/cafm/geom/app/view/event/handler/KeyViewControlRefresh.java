package de.daldavik.cafm.geom.app.view.event.handler;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;

import java.awt.event.KeyEvent;

/**
 * Reloads the model of a view with F5; Shift+F5 also clears the selection first.
 */
public class KeyViewControlRefresh extends JSceneViewPanelAwtEventListener {

    public KeyViewControlRefresh(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Key events arrive only with KeyControl; with MouseControl this handler never fires.
        this(jSceneViewPanel, AwtEventControl.KeyControl);
    }

    public KeyViewControlRefresh(JSceneViewPanel<?, ?> jSceneViewPanel, AwtEventControl awtEventControl) {
        super(jSceneViewPanel, awtEventControl);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // A consumed F5 is skipped, and consuming it first keeps later controls from handling it
        // again.
        if (e.getKeyCode() == KeyEvent.VK_F5 && !e.isConsumed()) {
            e.consume();
            if (e.isShiftDown()) {
                alternateAction();
            } else {
                refreshView();
            }
        }
    }

    /**
     * Reloads the model.
     */
    protected void refreshView() {
        loadModel();
    }

    /**
     * Clears the selection and the highlighting, then reloads.
     */
    protected void alternateAction() {
        // The selection is cleared before the reload starts.
        getJComponent().getSceneSelectionModel().clearAll();
        refreshView();
    }

    /**
     * Starts loading the model of the view again.
     */
    protected void loadModel() {
        getJComponent().getUserModelLoader().loadUserModel(true, null);
    }
}
