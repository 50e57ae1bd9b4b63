/*
 * Lets the user reload an ODA net view with F5. The key handler first thins the view's factories
 * and hands the racks still present to the rack utility. It then uses a timer wrapper to schedule
 * a step that clears selection and highlighting and reloads the view's user model. Installing
 * listeners also registers, once per class, a shared reset listener that reloads every open net
 * view on a global reset.
 */
package de.daldavik.infocable.geom.oda.view.net.event.key;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.OdaRackViewUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Objects;

public class OdaKeyViewControlRefresh extends OdaAwtEventListener {
    
    /**
     * Static, so only the first instance to install its listeners registers a reset listener;
     * later instances reuse that one registration.
     */
    private static              GlobalResetListener     globalResetListener;
    private final               TimerWrapper            timerWrapper            = new TimerWrapper(20);
    
    public OdaKeyViewControlRefresh(OdaNetView odaNetView){
        super(odaNetView, AwtEventControl.KeyControl);
    }
    
    @Override
    public void installListeners(){
        super.installListeners();
        if(Objects.isNull(globalResetListener)){
            globalResetListener = new OdaNetViewGlobalResetListener();
            GlobalResetHandler.getInstance().addGlobalResetListener(globalResetListener);
        }
    }

    /**
     * Only F5 triggers a refresh; every other key is ignored.
     */
    @Override
    public void keyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_F5){
           this.refreshView();
        }
    }

    /**
     * Factory thinning runs at once on the calling thread, while selection clearing and reload run
     * later in the timer callback, with a null resume action.
     */
    protected void refreshView(){
        this.thinFactories();
        this.timerWrapper.startTimer(params -> {
            this.clearSelectionModel();
            ReloadOdaNetViewUtil.reload((OdaNetView) this.getJOdaSceneViewPanel(),null);
        });
    }

    protected void thinFactories(){
        final Collection<Instance> presentRacks  = SceneViewUtil.thinFactories(this.getJComponent());
        OdaRackViewUtil.replaceRackInstances(presentRacks);
    }

    protected void clearSelectionModel(){
        this.getJComponent().getSceneSelectionModel().clearSelectedObjects();
        this.getJComponent().getSceneSelectionModel().clearHighlightedObjects();
    }

}
