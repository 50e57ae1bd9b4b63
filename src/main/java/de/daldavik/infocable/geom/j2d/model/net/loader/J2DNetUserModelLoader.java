/*
 * Loads the 2D network user model for the locality found at the scene root. loadUserModel
 * registers a before-model-load listener and a progress monitor, then hands over to the
 * superclass. The locality and its cpf id are looked up through suppliers on every call, so they
 * follow the root's current locality. When symbols load, a cpf id of 0 clears the root. Otherwise
 * five loader tasks run in a fixed order, and text symbols add one more task.
 */
package de.daldavik.infocable.geom.j2d.model.net.loader;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.vis.PrepareNetViewTmpTableModelLoaderWrapper;
import de.daldavik.infocable.geom.app.model.loader.progress.UserModelLoaderProgress;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Loader für das 2D-Netz-Modell.
 */
public class J2DNetUserModelLoader extends J2DUserModelLoader {

  private final IfcaDatabase ifcaDatabase;
  private final Supplier<Long> cpfIdSupplier;
  private final Supplier<Locality> localitySupplier;


  public J2DNetUserModelLoader(final J2DNode userModelRoot, final IfcaDatabase ifcaDatabase) {
    super(userModelRoot);
    this.ifcaDatabase = Objects.requireNonNull(ifcaDatabase);
    localitySupplier = () -> LocalityUtil.getSceneRootLocality(userModelRoot);
    // Example: no locality at the root gives an empty Optional and so 0L, which loadSymbols treats
    // like a locality with cpf id 0.
    cpfIdSupplier = () -> Optional.ofNullable(localitySupplier.get()).map(Locality::getCpfId).orElse(0L);
  }


  @Override
  public void loadUserModel(final boolean firstClearUserModel, final Resume resumeAfterModelLoad) {
    // The listener and the progress monitor are set up before super.loadUserModel, so they are in
    // place when loading starts.
    PrepareNetViewTmpTableModelLoaderWrapper.addBeforeModelLoadListener(this, ifcaDatabase);
    UserModelLoaderProgress.getInstance().monitorProgress(this, 7);
    super.loadUserModel(firstClearUserModel, resumeAfterModelLoad);
  }


  @Override
  protected void loadSymbols() {
    super.loadSymbols();
    // Without a usable locality the root is emptied instead of filled, so no stale nodes remain.
    if (cpfIdSupplier.get() == 0L) {
      clearUserModelRoot();
    } else {
      setRootObjectName();
      // The tasks run in this order: pathway nodes, pathways, instances, zones, openings.
      perform(new TknLoaderTask2D(ifcaDatabase, getSceneRoot()));
      perform(new PathWayLoaderTask2D(ifcaDatabase, getSceneRoot()));
      perform(new InstanceLoaderTask2D(ifcaDatabase, getSceneRoot()));
      perform(new ZoneLoaderTask2D(ifcaDatabase, getSceneRoot()));
      perform(new OpeningLoaderTask2D(ifcaDatabase, getSceneRoot()));
    }
  }


  /**
   * This empty override means the superclass's reference loading never runs for this loader.
   */
  @Override
  protected void loadReferences() {
  }


  @Override
  protected void loadTextSceneSymbols() {
    super.loadTextSceneSymbols();
    perform(new TextSceneSymbolLoaderTask2D(ifcaDatabase, getSceneRoot()));
  }


  /**
   * The root is cleared only when it is a J2DGroup; a null root or any other node type is left as
   * it is.
   */
  private void clearUserModelRoot() {
    Optional.ofNullable(getSceneRoot())
             .filter(J2DGroup.class::isInstance)
             .ifPresent(root -> ((J2DGroup)root).clear());
  }


  private void setRootObjectName() {
    // The root's name becomes the locality's toString; with no locality the name stays unchanged.
    Optional.ofNullable(localitySupplier.get()).map(Object::toString).ifPresent(getSceneRoot()::setName);
  }
}
