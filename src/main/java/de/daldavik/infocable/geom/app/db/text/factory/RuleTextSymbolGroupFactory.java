/*
 * Keeps a list of rule text symbol groups so that callers can share one stored instance per equal
 * group. For a view panel, it also finds all rule text symbols under the scene root. It then drops
 * their groups from this list and their text net objects from the support factory.
 */
package de.daldavik.infocable.geom.app.db.text.factory;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;

// collect  RegelGruppeSymbol
public class RuleTextSymbolGroupFactory extends IfcaFactory {

  /**
   * Backed by an ArrayList, so add does not reject equal groups.
   */
  private Collection<RuleTextSymbolGroup> ruleTextSymbolGroups;

  public RuleTextSymbolGroupFactory(IfcaDatabase database) {
    super(database);
  }

  @Override
  protected void clear() {
    super.clear();
    Optional.ofNullable(ruleTextSymbolGroups).ifPresent(Collection::clear);
  }

  /* *************************************************************************
   *
   * RuleTextSymbolGroup
   *
   */
  public RuleTextSymbolGroup getRuleTextElementGroup(RuleTextSymbolGroup ruleTextSymbolGroup) {
    // Returns the first stored group equal to the argument, or the argument itself when none
    // matches. The argument is not added in that case.
    return getRuleTextSymbolGroups().stream()
            .filter(elementGroup -> Objects.equals(elementGroup, ruleTextSymbolGroup))
            .findFirst()
            .orElse(ruleTextSymbolGroup);
  }

  public void addRuleTextSymbolGroup(RuleTextSymbolGroup ruleTextElementGroup) {
    getRuleTextSymbolGroups().add(ruleTextElementGroup);
  }

  /**
   * ArrayList.remove drops only the first equal entry.
   */
  public void removeRuleTextSymbolGroup(RuleTextSymbolGroup ruleTextElementGroup) {
    getRuleTextSymbolGroups().remove(ruleTextElementGroup);
  }

  public void removeAllRuleTextSymbolGroups(JSceneViewPanel<?, ?> jSceneViewPanel) {
    // Only Net and Schacht scene types have rule text categories, and every other type passes an
    // empty array.
    SceneCategory[] sceneCategories = getSceneCategories(jSceneViewPanel.getSceneType());
    Collection<TextSymbol> textSymbols = SceneObjectCollector.collectTextSceneSymbol(jSceneViewPanel.getSceneModel().getSceneRoot(), sceneCategories);
    // HashSets collapse groups and net objects shared by several symbols, so each one is removed
    // once.
    Collection<RuleTextSymbolGroup> groups = new HashSet<>(2);
    Collection<TextNetObject> textNetObjects = new HashSet<>(2);

    textSymbols.stream()
            .map(textSymbol -> textSymbol.getInstance())
            .filter(RuleTextDbObject.class::isInstance)
            .map(RuleTextDbObject.class::cast)
            .forEach(text -> groups.add(text.getRuleTextSymbolGroup()));

    textSymbols.stream().forEach(textSymbol -> textNetObjects.add(textSymbol.getTextSymbolParent().getTextNetObject()));
    // remove
    groups.stream().forEach(group -> removeRuleTextSymbolGroup(group));
    // Net objects are removed through the static support factory, not through this instance.
    textNetObjects.stream().forEach(textNetObject -> TextDbObjectSupportFactory.removeTextNetObject(textNetObject));
  }

  private SceneCategory[] getSceneCategories(SceneType sceneType) {
    if (sceneType == SceneType.Net) {
      return new SceneCategory[]{NetCategory.ODA_RULE_TEXT};
    } else if (sceneType == SceneType.Schacht) {
      return new SceneCategory[]{FrontCategory.RuleTextCategory};
    }
    return new SceneCategory[0];
  }

  /* *************************************************************************
   *
   * getter setter
   *
   */
  private Collection<RuleTextSymbolGroup> getRuleTextSymbolGroups() {
    if (Objects.isNull(ruleTextSymbolGroups)) {
      ruleTextSymbolGroups = new ArrayList<>(2);
    }
    return ruleTextSymbolGroups;
  }

}
