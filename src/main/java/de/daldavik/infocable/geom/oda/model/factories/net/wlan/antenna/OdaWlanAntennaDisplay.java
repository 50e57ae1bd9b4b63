/*
 * Singleton that refreshes WLAN antenna symbols in every distinct OdaNetView. Each public method
 * passes a per-view action to invalidateAndDisplay. That method queues the action to run before
 * the view's next repaint, under a weak lock on the view's database, and then requests a display.
 * The actions recolor antennas on given WPO channels, apply the diagram hatch visibility option to
 * zone hatch entities, or invalidate all antennas and add zone hatches again.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramHatchOption;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanAntenna;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.geom.Area;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class OdaWlanAntennaDisplay implements OdaWlanZoneIntersections {

  private OdaWlanAntennaDisplay() {
  }

  /**
   * The holder class is initialized by the JVM on first access, so the instance is created once,
   * lazily, without explicit locking.
   */
  public static OdaWlanAntennaDisplay getInstance() {
    return OdaWlanAntennaDisplayHolder.INSTANCE;
  }

  private static class OdaWlanAntennaDisplayHolder {

    private static final OdaWlanAntennaDisplay INSTANCE = new OdaWlanAntennaDisplay();
  }

  /**
   * Only antennas whose channel is the same object (==) as one of the arguments are invalidated;
   * called with no channels, nothing matches.
   */
  public void invalidateWpoChannelColor(WpoChannel... wpoChannels) {
    invalidateAndDisplay(odaNetView -> setWpoChannelColors(odaNetView, wpoChannels));
  }

  public void invalidateHatchVisibility() {
    invalidateAndDisplay(this::invalidateZoneHatchVisibility);
  }

  public void invalidateOdaWlanAntennas() {
    invalidateAndDisplay(this::invalidateOdaWlanAntennaSymbols);
  }

  /**
   * The action is not run here. It is queued through updateBeforeDisplay, and display is requested
   * right after queuing. Exceptions from the action or from releasing the lock are logged and not
   * rethrown. With no views the method does nothing.
   */
  public void invalidateAndDisplay(Consumer<OdaNetView> consumer) {
    List<OdaNetView> odaNetViews = odaNetViews();
    if (odaNetViews.size() > 0) {
      odaNetViews.forEach((odaNetView) -> {
        // runs under a weak database lock before the next repaint
        odaNetView.getCanvas().getOpenGLEventHandler().updateBeforeDisplay((view, handler) -> {
          try (AutoCloseable autoCloseable = OdaLock.weakLock(odaNetView.getOdDbDatabase())) {
            consumer.accept(odaNetView);
          } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
          }
        });
        OpenGLPainted.display(odaNetView.getOdDbDatabase());
      });
    }
  }

  private List<OdaNetView> odaNetViews() {
    // Takes all registered OdaNetView instances with an empty SceneType filter. distinct relies on
    // equals, so a view that appears more than once is updated only once.
    return SceneViewObserver.getInstance().stream(OdaNetView.class, new SceneType[0])
        .distinct().collect(Collectors.toList());
  }

  private void setWpoChannelColors(OdaNetView odaNetView, WpoChannel... wpoChannels) {
    // A view without an ANTENNA category is left untouched.
    Optional.ofNullable(odaNetView.getOdaSceneRoot().getOdaSceneCategory(NetCategory.ANTENNA))
        .ifPresent(odaSceneCategory -> odaSceneCategory
            .getOdaSceneSymbols().stream()
            .filter(OdaWlanAntenna.class::isInstance)
            .map(OdaWlanAntenna.class::cast)
            .filter(odaWlanAntenna -> Arrays.stream(wpoChannels).anyMatch(wpoChannel
                -> odaWlanAntenna.getInstance().getWpoChannel() == wpoChannel))
            .forEach(OdaWlanAntenna::invalidate));
  }

  /**
   * Opens each antenna's block table record for write and skips antennas that have none. Every
   * zone hatch entity in the record gets the current visibility option, and onModified then
   * notifies the graphics model of the change to that record.
   */
  private void invalidateZoneHatchVisibility(OdaNetView odaNetView) {
    Optional.ofNullable(
        odaNetView.getOdaSceneRoot().getOdaSceneCategory(NetCategory.ANTENNA))
        .ifPresent(odaSceneCategory -> odaSceneCategory
            .getOdaSceneSymbols().stream()
            .filter(OdaWlanAntenna.class::isInstance)
            .map(OdaWlanAntenna.class::cast)
            .map(odaWlanAntenna -> odaWlanAntenna
            .getOdDbBlockTableRecord(OpenMode.kForWrite).orElse(null))
            .filter(Objects::nonNull)
            .forEach(odDbBlockTablerecord -> getZoneHatchEntities(odDbBlockTablerecord, OpenMode.kForWrite)
            .forEach(odDbEntity -> {
              odDbEntity.setVisibility(DiagramHatchOption.getInstance().getVisibility());
              OdGsModelNotification.onModified(odDbEntity, odDbBlockTablerecord);
            })));
  }

  /**
   * Zone areas are computed once per view, before the loop, and shared by all its antennas. Each
   * antenna is invalidated before its zone hatches are added.
   */
  private void invalidateOdaWlanAntennaSymbols(OdaNetView odaNetView) {
    Optional.ofNullable(odaNetView.getOdaSceneRoot().getOdaSceneCategory(NetCategory.ANTENNA))
        .ifPresent(odaSceneCategory -> {
          List<Area> zoneAreas = getOdaZonesAreas(odaNetView.getOdaSceneRoot());
          odaSceneCategory.getOdaSceneSymbols().stream()
              .filter(OdaWlanAntenna.class::isInstance)
              .map(OdaWlanAntenna.class::cast)
              .forEach((odaWlanAntenna) -> {
                odaWlanAntenna.invalidate();
                addZoneHatches(odaWlanAntenna, zoneAreas);
              });
        });
  }

}
