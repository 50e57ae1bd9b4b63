/*
 * Keeps the list of IFCA instances shown in a front scene. The list itself lives in the
 * OdaFrontRoot built by createOdaSceneRoot, and this model reads and replaces it through that
 * root. Selection goes through an OdaFrontSelectionModel bound to this model.
 */
package de.daldavik.infocable.geom.oda.model.front;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.selection.OdaSelectionModel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.OdaIfcaViewModel;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class OdaFrontModel extends OdaIfcaViewModel<OdaFrontRoot> implements InstanceSupplier<List<Instance>> {

  /**
   * @param sceneType   the scene type
   * @param odDbDatabase the database
   * @param infoDbIfca   the INFO database
   * @param ifcaRoots   the IFCA objects to be displayed
   */
  public OdaFrontModel(SceneType sceneType, OdDbDatabase odDbDatabase, IfcaDatabase infoDbIfca, final Instance[] ifcaRoots) {
    super(sceneType, odDbDatabase, infoDbIfca);
    this.setInstance(Arrays.asList(ifcaRoots));
  }

  @Override
  public void setInstance(List<Instance> instance) {
    // The input is copied first because it may be the very list getInstance returns, and clear
    // would empty it before it is read.
    List<Instance> copy = new ArrayList<>(instance);
    getInstance().clear();
    copy.stream().forEach(getInstance()::add);
  }

  @Override
  public List<Instance> getInstance() {
    // With no scene root yet, a new empty list is returned, so changes made to it are not kept.
    return Optional.ofNullable(getSceneRoot()).map(OdaFrontRoot::getInstance).orElseGet(()-> new ArrayList<>(2));
  }

  @Override
  protected OdaSelectionModel createOdaSelectionModel() {
    return new OdaFrontSelectionModel(this);
  }

  @Override
  protected OdaFrontRoot createOdaSceneRoot() {
    return new OdaFrontRoot(this, new ArrayList<>(2));
  }
  
}
