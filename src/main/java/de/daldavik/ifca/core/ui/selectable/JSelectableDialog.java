/*
 * Base for modal utility dialogs that show content from the subclass above a close panel with an
 * extra OK action, and report through getActionType how they were closed. Each time the dialog is
 * shown, the result resets to the configured close action. Pressing OK sets it to OK before
 * closing, and setActionType lets content close the dialog with any type. Disabling and enabling
 * the window is delayed by a short java.util.Timer, and each new request cancels the pending one.
 */
package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public abstract class JSelectableDialog extends JDialog implements Disableable {
    
  private static final int DISABLE_TIMER_DELAY_MS = 50;

  private static final long serialVersionUID = 1L;
  
  private volatile Timer disableTimer;

  private ActionType actionType;
  
  private final ActionType dialogCloseAction;
  
  private final SelectableDialogClosePanel selectableDialogClosePanel;
  
  public JSelectableDialog(Component owner, ActionType closeAction) {
    // Without an owner the dialog has no parent window; otherwise it attaches to the window
    // containing owner.
    super(owner == null ? null : SwingUtilities.getWindowAncestor(owner));
    this.dialogCloseAction=closeAction;
    this.selectableDialogClosePanel=new SelectableDialogClosePanel(this.dialogCloseAction);
    // createContent is called from here, inside this constructor, so a subclass's own field
    // initializers have not run yet when it executes.
    initUi();
    addAcionListeners();
    addComponentListener();
  }
  
  public static JSelectableDialog createSelectableDialog(Component owner, 
      Component content, 
      ActionType closeAction) 
  {
    return new JSelectableDialog(owner, closeAction){
      private static final long serialVersionUID = -8661226287268378062L;

      @Override
      protected Component createContent() {
        return content;
      }
    };
  }

  @Override
  protected void dialogInit() {
    // The JDialog constructors call dialogInit, so these settings are in place before initUi adds
    // content.
    super.dialogInit();
    setResizable(true);
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setType(Window.Type.UTILITY);
    // Closing only hides the dialog, so it can be shown again and getActionType read after it
    // closes.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    getRootPane().setGlassPane(new DisabledGlassPane());
    WindowUtil.closeJDialogWithEscape(this);
  }

  private void initUi() {
    Container contenPane=getContentPane();
    contenPane.setLayout(new BorderLayout());
    contenPane.add(BorderLayout.CENTER, createContent());
    contenPane.add(BorderLayout.SOUTH, selectableDialogClosePanel);
    pack();
  }

  protected abstract Component createContent();

  private void addAcionListeners() {
    // The close button leaves the result unchanged, so it stays the close action set when the
    // dialog was shown.
    selectableDialogClosePanel.addSingleActionListener(evt->WindowUtil.closeJDialog(this));
    selectableDialogClosePanel.getCmdOk().addActionListener(evt->closeDialogWithActionTypeOk());
  }

  private void closeDialogWithActionTypeOk() {
    actionType=ActionType.OK;
    WindowUtil.closeJDialog(this);
  }
  
  private void addComponentListener() {
    addComponentListener(new ComponentAdapter(){
      @Override
      public void componentShown(ComponentEvent e) {
        // Resetting on every show keeps an earlier OK from carrying over into the next use.
        actionType=dialogCloseAction;
      }
    });
  }

  public void setOkActionEnabled(boolean enabled) {
    selectableDialogClosePanel.getCmdOk().setEnabled(enabled);
  }
  
  public boolean isOkActionEnabled() {
    return selectableDialogClosePanel.getCmdOk().isEnabled();
  }
  
  /**
   * Stores the result first, then closes.
   */
  public void setActionType(ActionType type) {
    this.actionType=type;
    WindowUtil.closeJDialog(this);
  }
  
  public ActionType getActionType() {
    return actionType;
  }
  
  @Override
  public boolean isDisabled() {
    return WindowUtil.isDisabled(this);
  }

  @Override
  public void setDisabled(boolean disable) {
    // Both directions use the same delayed timer, so a request made within DISABLE_TIMER_DELAY_MS
    // of the previous one cancels it if it has not run yet.
    if(disable) {
      startTimer(WindowUtil::disableJDialog);
    } else {
      startTimer(WindowUtil::enableJDialog);
    }
  }

  /**
   * Starts a new one-shot timer thread that applies the consumer after the delay; locking on
   * Timer.class serialises creation and cancellation across all instances.
   */
  private void startTimer(Consumer<JSelectableDialog> consumer) {
    cancelTimer();
    synchronized (Timer.class) {
      disableTimer=new Timer(getClass().getSimpleName());
      disableTimer.schedule(new TimerTask(){
        @Override
        public void run() {
          consumer.accept(JSelectableDialog.this);
        }
      }, DISABLE_TIMER_DELAY_MS);
    }
  }

  private void cancelTimer() {
    // The unlocked null check avoids taking the lock when nothing is pending; inside the lock the
    // field is read again through Optional because another thread may have cleared it.
    if(Objects.nonNull(disableTimer)) {
      synchronized (Timer.class) {
        Optional.ofNullable(disableTimer)
          .ifPresent(Timer::cancel);
        disableTimer=null;
      }
    }
  }
  
  private static final class SelectableDialogClosePanel extends SingleActionPanel {

    private static final long serialVersionUID = 2858825774516949468L;

    private RibbonAction cmdOk;

    private SelectableDialogClosePanel(ActionType closeAction) {
      super(closeAction);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions()
    {
      Collection<RibbonAction> actions = super.createRibbonActions();
      // OK is appended after the actions the base panel creates.
      actions.add(getCmdOk());
      return actions;
    }

    public RibbonAction getCmdOk()
    {
      if(Objects.isNull(cmdOk))
      {
        // Created once and reused, so the button shown and the listener the dialog attaches share
        // the same action.
        cmdOk = ActionType.OK.createRibbonAction(getImgSize());
      }
      return cmdOk;
    }

    @Override
    protected ImgSize getImgSize() {
      return ImgSize.SMALL;
    }

  }
    
}
