/*
 * Loader task that adds openings to the scene mediator, using the 2D kti temporary table and the
 * task's instance. It does so only when the task has a positive etg id.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.j2d.db.net.NetViewInstanceMethods2D;

public class OpeningLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  public static final String IDENTIFIER = OpeningLoaderTask2D.class.getSimpleName();

  OpeningLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);
    // NO_OP
  }

  @Override
  public void perform() throws Throwable {
    // An etg id of 0 or below skips opening loading entirely; nothing is queried.
    if (getEtgId() > 0) {
      final NetViewInstanceMethods2D netViewInstanceMethods = NetViewInstanceMethods2D.getInstance(getDatabase());
      netViewInstanceMethods.addOpenings(getSceneMediator(), TmpTknKtiTable.TMP_TKN_KTI_2D, getInstance());
    }
  }

}
