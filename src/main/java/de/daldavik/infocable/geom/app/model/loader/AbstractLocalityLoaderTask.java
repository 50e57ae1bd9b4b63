/*
 * Base for loader tasks that work on one scene root and its locality. The task identifier joins
 * the caller's identifier with the text of the root's user data. The locality is looked up from
 * the root on first use and kept; the cpf and etg ids come from it. The scene mediator is built
 * once by the database's user-model factory, and only for roots that are scene graph nodes.
 */
package de.daldavik.infocable.geom.app.model.loader;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.app.model.loader.progress.res.LoaderTaskDisplayName;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

public abstract class AbstractLocalityLoaderTask<T extends SceneObject>
        extends AbstractLoader
        implements InstanceSupplier<Locality>, IfcaDatabaseCompound {

  /**
   * For identifier "Cables" and user-data text "A1" this gives "Cables[A1]"; a null identifier
   * gives just "A1", and user data with no text gives "" in its place.
   */
  private static final BiFunction<String, SceneObject, String> UNIQUE_IDENTIFIER = (identifier, sceneObject) -> {
    String text = IfcaStringConverter.getText(sceneObject.getUserData()).orElse("");
    return Optional.ofNullable(identifier).map(s -> String.format("%s[%s]", s, text)).orElse(text);
  };

  private final IfcaDatabase ifcaDatabase;

  private final T sceneRootObject;

  private Locality locality;

  private SceneMediator sceneMediator;

  /**
   * sceneRoot must not be null; the database is stored as given.
   */
  public AbstractLocalityLoaderTask(String identifier, IfcaDatabase ifcaDatabase, T sceneRoot) {
    super(UNIQUE_IDENTIFIER.apply(identifier, sceneRoot));
    this.ifcaDatabase = ifcaDatabase;
    this.sceneRootObject = Objects.requireNonNull(sceneRoot);
  }

  @Override
  public String getDisplayname() {
    return LoaderTaskDisplayName.getDisplayName(this);
  }

  protected long getCpfId() {
    // Gives 0 when no locality can be found for the scene root.
    return Optional.ofNullable(getInstance()).map(Locality::getCpfId).orElse(0L);
  }

  protected long getEtgId() {
    return LocalityUtil.getEtgId(getInstance());
  }

  @Override
  public Locality getInstance() {
    // Only a non-null result is cached; while the lookup returns null it is repeated on each call.
    if (Objects.isNull(locality)) {
      locality = LocalityUtil.getSceneRootLocality(getSceneRootObject());
    }
    return locality;
  }

  protected SceneMediator getSceneMediator() {
    // Stays null for roots that are not scene graph nodes; otherwise the mediator is created on
    // first call and reused.
    if (Objects.isNull(sceneMediator) && getSceneRootObject() instanceof SceneGraphNode) {
      SceneUserModelDataFactory sceneUserModelDataFactory
              = SceneUserModelDataFactory.getFactory(getDatabase(), SceneUserModelDataFactory.class);
      sceneMediator
              = sceneUserModelDataFactory.getSceneGraphMediator((SceneGraphNode) getSceneRootObject());

    }
    return sceneMediator;
  }

  protected T getSceneRootObject() {
    return sceneRootObject;
  }

  @Override
  public IfcaDatabase getDatabase() {
    return ifcaDatabase;
  }

}
