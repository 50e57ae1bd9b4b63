/*
 * Loader task that selects pathway nodes through SelectPathWayMethods2D and adds each one to the
 * scene root. The selection is limited by the 2D cpf and kti temporary tables and the task's
 * instance.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.j2d.db.net.SelectPathWayMethods2D;

public class TknLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  public static final String IDENTIFIER = TknLoaderTask2D.class.getSimpleName();

  TknLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);
    // NO_OP
  }

  @Override
  public void perform() throws Throwable {
    final SelectPathWayMethods2D trassenMethods2D = SelectPathWayMethods2D.getInstance(getDatabase());
    // The visible flag is ignored, so every selected node is added, whatever its visibility.
    trassenMethods2D.selectPathWayNodes((tkn, visible) ->
           trassenMethods2D.addTkn(getSceneRootObject(), tkn), TmpTknCpfTable.TMP_TKNCPF_2D, TmpTknKtiTable.TMP_TKN_KTI_2D, getInstance(), true);
  }

}
