/*
 * Loader task that loads text symbols into its scene root. It hands the root, cast to J2DGroup, to
 * a TextSymbolLoader bound to the task's database.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;

import java.util.Objects;

public class TextSceneSymbolLoaderTask2D extends AbstractLocalityLoaderTask<J2DNode> {

  public static final String IDENTIFIER = TextSceneSymbolLoaderTask2D.class.getSimpleName();
  /**
   * Keeps its own reference to the database, checked for null in the constructor.
   */
  private final IfcaDatabase ifcaDatabase;

  TextSceneSymbolLoaderTask2D(final IfcaDatabase db, final J2DNode userModelRoot) {
    super(IDENTIFIER, db, userModelRoot);
    ifcaDatabase = Objects.requireNonNull(db);
  }


  @Override
  public void perform() throws Throwable {
    final TextSymbolLoader textSymbolLoader = new TextSymbolLoader(ifcaDatabase);
    // The cast requires the root to be a J2DGroup; any other node type throws a
    // ClassCastException.
    textSymbolLoader.loadTextSymbols((J2DGroup)getSceneRootObject());
  }

}
