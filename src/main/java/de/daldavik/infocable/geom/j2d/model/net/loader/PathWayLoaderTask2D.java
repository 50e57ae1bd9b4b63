/*
 * Loader task that loads pathways into the scene root. SelectPathWayMethods selects the pathways
 * from the 2D kti temporary table for the task's instance, and SelectPathWayMethods2D adds each
 * one as a 2D model node.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.SelectPathWayMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.j2d.db.net.SelectPathWayMethods2D;

public class PathWayLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  public static final String IDENTIFIER = PathWayLoaderTask2D.class.getSimpleName();

  PathWayLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);
    // NO_OP
  }

  @Override
  public void perform() throws Throwable {
    // Two helpers are used: the shared one runs the selection, and the 2D one builds the scene
    // nodes.
    final SelectPathWayMethods2D trassenMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
    final SelectPathWayMethods selectPathWayMethods = SelectPathWayMethods.getInstance(getDatabase());
    // The visible flag is ignored, so every selected pathway is added to the root.
    selectPathWayMethods.selectPathWays((pathWay, visible) ->
      trassenMethods2D.addPathWayToModel(getSceneRootObject(), pathWay), TmpTknKtiTable.TMP_TKN_KTI_2D, getInstance(), true);
  }
}
