package de.daldavik.core.ui.popup.support;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Popup support bound to a component: a popup trigger on the component opens the popup menu with
 * the data found at the mouse position, if interaction is allowed and a popup can be shown there.
 */
public abstract class AbstractPopupSupport extends PopupSupport
{
  private final Component mouseEventComponent;

  public AbstractPopupSupport(Component mouseEventComponent)
  {
    this.mouseEventComponent = mouseEventComponent;
    // Both press and release are checked, since platforms report the popup trigger on different
    // ones.
    MouseAdapter handler = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        AbstractPopupSupport.this.handle(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        AbstractPopupSupport.this.handle(e);
      }
    };
    mouseEventComponent.addMouseListener(handler);
  }

  public Component getMouseEventComponent()
  {
    return(this.mouseEventComponent);
  }

  /**
   * Whether the component accepts input now.
   */
  public boolean allowInteraction()
  {
    return(true);
  }

  /**
   * Whether a popup menu may open at this point of the component.
   */
  public abstract boolean canShowPopup(Point mouseEventPoint);

  /**
   * The data the popup menu works on, found at this point of the component.
   */
  public abstract Object[] getPopupData(Point mouseEventPoint);

  private void handle(MouseEvent e)
  {
    if(!e.isConsumed() && this.isPopupTrigger(e) && this.allowInteraction() && this.canShowPopup(e.getPoint()))
    {
      // Consuming the event keeps it from opening a second menu when the same event reaches
      // another handler.
      e.consume();
      // The data is fetched only after all checks have passed.
      this.showPopup(this.mouseEventComponent,e.getPoint(),this.getPopupData(e.getPoint()));
    }
  }
}
