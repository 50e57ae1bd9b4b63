/*
 * Loader task that adds net zones to the scene mediator as J2DZone nodes. While zones are
 * selected, the mediator's ZONES category is flagged as loading. Each zone gets its Zone object as
 * user data and a visibility taken from the callback flag and the zone itself.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.SelectZoneMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.app.options.database.net.ZoneLicense;
import de.daldavik.infocable.geom.j2d.model.node.zone.J2DZone;
import de.daldavik.infocable.model.infrastructure.zone.Zone;

public class ZoneLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  public static final String IDENTIFIER = ZoneLoaderTask2D.class.getSimpleName();

  ZoneLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);
    // NO_OP
  }


  @Override
  public void perform() throws Throwable {

    try {
      // The license state is read once per perform call and passed to selectNetZones for the whole
      // selection.
      final boolean isZoneLicenseCheckedOut = ZoneLicense.getInstance().isZoneLicenseCheckedOut();

      final SelectZoneMethods selectZoneMethods = SelectZoneMethods.getInstance(getDatabase());
      // The loading flag is set before the query; the finally block resets it to false even if the
      // selection or the license check throws.
      getSceneMediator().setCategoryIsLoading(NetCategory.ZONES, true);
      // The callback arguments are cast to Zone and Boolean; a null flag would throw a
      // NullPointerException when unboxed in accept.
      selectZoneMethods.selectNetZones((zone, isVisible) -> accept((Zone)zone, (Boolean)isVisible),
          TmpTknCpfTable.TMP_TKNCPF_2D, getInstance(), isZoneLicenseCheckedOut);
    } finally {
      getSceneMediator().setCategoryIsLoading(NetCategory.ZONES, false);
    }
  }


  /**
   * The second argument is the per-zone flag supplied by the selectNetZones callback, whatever its
   * parameter name says.
   */
  private void accept(final Zone zone, final Boolean isZoneLicenseCheckedOut) throws InterruptedException {
    final J2DZone j2dZone = new J2DZone(zone);
    // Each zone is added to the mediator even when it will be hidden; only its visibility changes.
    getSceneMediator().addChild(j2dZone);
    j2dZone.setUserData(zone);
    // The zone shows only when both flags are true; for example, a false callback flag hides a
    // zone whose isVisible() is true.
    j2dZone.setVisible(isZoneLicenseCheckedOut && zone.isVisible());
  }

}
