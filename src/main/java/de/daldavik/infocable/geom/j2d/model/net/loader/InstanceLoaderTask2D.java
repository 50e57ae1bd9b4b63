/*
 * Loader task that queries instances through NetViewInstanceMethods2D and adds each one to the
 * scene mediator under the task's etg id. Failures while adding a single instance are logged
 * rather than thrown.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.j2d.db.net.NetViewInstanceMethods2D;
import de.daldavik.infocable.model.instance.Instance;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstanceLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  private static final Logger LOG = Logger.getLogger(InstanceLoaderTask2D.class.getName());
  static {
      LOG.addHandler(LoggingHandler.getInstance());
  }


  public static final String IDENTIFIER = InstanceLoaderTask2D.class.getSimpleName();

  InstanceLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);
    // NO_OP
  }


  @Override
  public void perform() throws Throwable {
    final NetViewInstanceMethods2D netViewInstanceMethods2D = NetViewInstanceMethods2D.getInstance(getDatabase());
    // The visibility flag passed to the callback is ignored, so every selected instance is added.
    // The 2D kti temporary table and the task's instance limit the selection.
    netViewInstanceMethods2D.selectInstances((instance, isVisible) ->
      addJ2DInstance(netViewInstanceMethods2D, instance), TmpTknKtiTable.TMP_TKN_KTI_2D, getInstance(), true);

  }


  private void addJ2DInstance(final NetViewInstanceMethods2D methods2D, final Instance instance) {
    // SQL and I/O errors for one instance are logged at SEVERE and swallowed, so they do not leave
    // the callback.
    try {
      methods2D.addJ2DInstance(getSceneMediator(), instance, getEtgId());
    } catch (final SQLException | IOException ex) {
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }
}
