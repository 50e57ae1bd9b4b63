package de.daldavik.infocable.geom.oda.view.front.popup;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.ui.popup.menu.PopupMenuUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.selection.PredicateRackObject;
import de.daldavik.infocable.geom.app.view.popup.IfcaViewPopupMenuFunction;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.popup.PopupUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Popup menü aktionen für das schließen der Gestelle in einer Eindimensionalen
 * Frontalansicht.
 */
public class OdaClosePopupMenuFunction extends IfcaViewPopupMenuFunction {

  private final AbstractOdaFrontView<?> odaFrontView;

  /**
   * Standard Konstruktor
   *
   * @param odaFrontView eine Frontalansicht
   */
  public OdaClosePopupMenuFunction(AbstractOdaFrontView<?> odaFrontView) {
    this.odaFrontView = odaFrontView;
    odaCloseRackPopupMenuFunctionInit();
  }

  private void odaCloseRackPopupMenuFunctionInit() {
    // Menu entries apply only to rack objects that are not installations, that is, not front
    // symbols with a parent.
    setPredicateSceneObject(sceneObject ->
        PredicateRackObject.IS_RACK_OBJECT.test(sceneObject) && !isInstallation(sceneObject));
  }

  /**
   * True wenn {@code sceneObject} ein {@link OdaFrontSymbol} mit übergeordnetem Objekt ist.
   *
   * @param sceneObject ein Scene Objekt
   * @return {@code true} wenn {@code sceneObject} ein {@link OdaFrontSymbol} mit übergeordnetem Objekt ist,
   * sonst {@code false}.
   */
  private static boolean isInstallation(SceneObject sceneObject) {
    return sceneObject instanceof OdaFrontSymbol
        && Objects.nonNull(((OdaFrontSymbol) sceneObject).getParent())
        ;
  }

  @Override
  public List<Component> createPopupMenuComponents(Component mouseEventComponent,
      Point mouseEventPoint, NetObject[] netObjects, Object... additionalInfo) {
    // At most four components are added; the capacity of 2 is just an initial size.
    List<Component> componentList = new ArrayList<>(2);
    // Items are offered only for clicks on this view's own canvas and only when the object tests
    // as SCHRANK or GESTELL, which is why the cast of netObjects[0] to Instance is relied on.
    if (Objects.equals(mouseEventComponent, odaFrontView.getCanvas())
        && StructureConstants.testNetObject(getNetObject(netObjects), "SCHRANK", "GESTELL")) {
      createCloseRackMenuItems((Instance) netObjects[0])
          .forEach(componentList::add);
    }
    return componentList;
  }

  /**
   * Baut die Popupmenü einträge für das schließen.
   *
   * @param rackInstance Gestell
   * @return Liste von JComponenten
   */
  private Iterable<JComponent> createCloseRackMenuItems(Instance rackInstance) {
    // With a single rack, "close others" and "close all" would add nothing, so only the close-rack
    // item and the separator are offered.
    if (odaFrontView.getInstance().size() > 1) {
      // The Iterable creates new menu items each time it is iterated, so it should be iterated
      // only once.
      return () -> Stream.of(createCloseRackMenuItem(odaFrontView, rackInstance),
          createCloseOtherRacksMenuItem(odaFrontView, rackInstance),
          createCloseAllRacks(odaFrontView),
          createJSeparator()).iterator();
    }
    return () -> Stream.of(createCloseRackMenuItem(odaFrontView, rackInstance),
        createJSeparator()).iterator();
  }

  private JComponent createJSeparator() {
    JSeparator jSeparator = new JSeparator();
    // Priority 0, the same as the items, keeps the separator grouped with them in the popup
    // ordering.
    jSeparator.putClientProperty(POPUP_MENU_PRIORITY, 0);
    return jSeparator;
  }

  /**
   * Baut das Menü element für das Schließen des übergebenen Gestellioskt.
   *
   * @param odaFrontView Frontalansicht
   * @param rackInstance Gestellobjekt
   * @return Menüelement
   */
  private JComponent createCloseRackMenuItem(AbstractOdaFrontView<?> odaFrontView,
      Instance rackInstance) {
    Icon icon = IfcaImg.getIcon(rackInstance.getCatalogObject().getStructure(),
        ImgSize.SMALL, IfcaIconType.REMOVE);
    String txt = MessageFormat.format(RackResourceUtil.getString("a7acd25c-9613-4080-a647-d3c188494a95"),
        PopupUtil.getCompleteFormatedName(rackInstance));
    return PopupMenuUtil.createPopupMenuItem(txt, icon,
        0, new OdaCloseRackActionListener(odaFrontView, rackInstance));
  }

  /**
   * Baut das JMenuItem für das Schließen der restlichen Gestelle.
   *
   * @param odaFrontView Rack View
   * @param rackInstance das Gestell das nicht geschlossen werden soll
   * @return Menü element
   */
  private JMenuItem createCloseOtherRacksMenuItem(AbstractOdaFrontView<?> odaFrontView,
      Instance rackInstance) {
    return PopupMenuUtil.createPopupMenuItem(
        RackResourceUtil.getString("55defb99-b6cd-40f9-886b-152af88ff398"),
        IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.SMALL), 0,
        new OdaCloseOtherRacksActionListener(odaFrontView, rackInstance));
  }

  /**
   * Baut den Menüeintrag um alle Gestelle zu schließen.
   *
   * @param odaFrontView Frontalansicht
   * @return Menüelement
   */
  private JMenuItem createCloseAllRacks(AbstractOdaFrontView<?> odaFrontView) {
    return PopupMenuUtil.createPopupMenuItem(
        RackResourceUtil.getString("2ff5c406-f220-4b7f-b34c-2a69cd69f5f4"),
        IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.SMALL), 0,
        new OdaCloseAllActionListener(odaFrontView));
  }


}
