/*
 * Text symbol for rule texts that finds the rule texts sharing its parent and RuleTextSymbolGroup
 * and orders them by their rule attribute position.
 */
package de.daldavik.infocable.geom.oda.model.object.text;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class OdaRuleTextSymbol extends AbstractOdaTextSymbol<RuleTextDbObject> {

    public OdaRuleTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, RuleTextDbObject ruleTextDbObject) {
        super(odaSceneCategory, odDbHandle, ruleTextDbObject);
    }

    /**
     * Collects the rule text symbols under the same text symbol parent whose group equals this
     * one's, sorted ascending by rule attribute position. For example, positions 3, 1, 2 come back
     * as 1, 2, 3. A missing parent gives an empty list.
     */
    public List<OdaRuleTextSymbol> getSiblings() {
        TextSymbolParent<?> textSymbolParent = getTextSymbolParent();
        if (Objects.isNull(textSymbolParent))
            return Collections.emptyList();

        return textSymbolParent.getTextSymbols()
                .stream()
                .filter(OdaRuleTextSymbol.class::isInstance)
                .map(OdaRuleTextSymbol.class::cast)
                .filter(s -> s.getRuleTextElementGroup().equals(getRuleTextElementGroup()))
                .sorted((r1, r2) -> Integer.compare(
                        r1.getInstance().getRuleAttribute().getPosition(),
                        r2.getInstance().getRuleAttribute().getPosition()))
                .collect(Collectors.toList());
    }

    public RuleTextSymbolGroup getRuleTextElementGroup() {
        return getInstance().getRuleTextSymbolGroup();
    }

    @Override
    protected OdGeScale3d getTextDbObjectScale() {
        // Same rule as for free texts: a null scale becomes 1, x and y share it, and z stays
        // 0.001.
        double scale = Optional.ofNullable((Double) getInstance().getScale()).orElse(1d);
        return new OdGeScale3d(scale, scale, 0.001);
    }

    @Override
    public RuleTextDbObject getInstance() {
        return (RuleTextDbObject) super.getInstance();
    }
}
