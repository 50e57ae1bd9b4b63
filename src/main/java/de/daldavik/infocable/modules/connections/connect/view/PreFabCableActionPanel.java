package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

/**
 * Action bar holding the inherited cancel action plus an apply action, both with small icons.
 * PreFabCable wires the apply action to its own apply() logic and toggles its enabled state. The
 * apply action is created lazily, so the base class's createRibbonActions() call and any external
 * getApplyAction() call share one instance.
 */
public class PreFabCableActionPanel extends SingleActionPanel
{
  private static final long serialVersionUID = 3525794535940336125L;

  private RibbonAction applyAction;

  public PreFabCableActionPanel()
  {
    super(ActionType.CANCEL);
  }

  @Override
  protected Collection<RibbonAction> createRibbonActions()
  {
    // Returns a mutable list containing only the apply action.
    return Stream.of(getApplyAction()).collect(Collectors.toCollection(ArrayList::new));
  }

  public RibbonAction getApplyAction()
  {
    if (Objects.isNull(applyAction))
    {
      // getImgSize() returns a constant, so the icon size does not depend on instance state.
      final Icon icon = IfcaImg.getIcon(IconName.APPLY, getImgSize());
      this.applyAction = new RibbonAction(
          ConnectResourceUtil.getString("3b36b975-ce85-4f05-9d35-2e579bab93f7"), icon, icon,
          ConnectResourceUtil.getString("7104be19-987b-43af-8987-a6ae7602a851"));
    }
    return this.applyAction;
  }

  @Override
  protected ImgSize getImgSize()
  {
    return ImgSize.SMALL;
  }

}
