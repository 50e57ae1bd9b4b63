/*
 * Loader task that adds DXF reference nodes below its scene root. It hands the root and database
 * to DXFReferenceLoaderUtil and lets that helper do the loading.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;

public class DXFReferencesLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  /**
   * The simple class name serves as the task identifier given to the superclass.
   */
  public static final String IDENTIFIER = DXFReferencesLoaderTask2D.class.getSimpleName();


  DXFReferencesLoaderTask2D(final IfcaDatabase ifcaDatabase, final J2DNode sceneRootObject) {
    super(IDENTIFIER, ifcaDatabase, sceneRootObject);

  }


  @Override
  public void perform() throws Throwable {
    // A new helper is built on each perform call, bound to this task's scene root and database.
    final DXFReferenceLoaderUtil dxfReferenceLoaderUtil = new DXFReferenceLoaderUtil(getSceneRootObject(), getDatabase());
    dxfReferenceLoaderUtil.loadDXFReferenceNodes();
  }

}
