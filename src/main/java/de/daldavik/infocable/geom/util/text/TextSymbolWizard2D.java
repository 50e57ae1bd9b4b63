/*
 * Handles text nodes in the 2D (J2D) scene graph: it creates the node type that matches a text
 * object's class, attaches it to a parent and sets its visibility. It also detaches nodes and
 * refreshes them. A refresh invalidates the text's net object if there is one, then repaints the
 * views that may show it. Rack symbols trigger a repaint of every rack view, and other symbols
 * only repaint net views showing the same scene root.
 */
package de.daldavik.infocable.geom.util.text;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.geom.j2d.model.node.text.free.J2DInstanceFreeTextElementNode;
import de.daldavik.infocable.geom.j2d.model.node.text.free.J2DPortFreeTextElementNode;
import de.daldavik.infocable.geom.j2d.model.node.text.instance.J2DInstanceTextElementNode;
import de.daldavik.infocable.geom.j2d.model.node.text.instance.J2DPortInstanceTextElementNode;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNode;
import de.daldavik.infocable.geom.j2d.model.node.text.zone.J2DZoneTextElementNode;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.core.scene.InvalidatableSupport;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class TextSymbolWizard2D {
    private TextSymbolWizard2D() {
    }

    public static void invalidateAndDisplay(J2DAbstractTextSceneSymbol j2DAbstractTextSceneSymbol) {
        // getTextNetObject may return null, in which case only the repaint below happens.
        Optional.ofNullable(j2DAbstractTextSceneSymbol.getInstance().getTextNetObject()).ifPresent(InvalidatableSupport::invalidate);
        if (j2DAbstractTextSceneSymbol.getSceneType() == SceneType.Rack) {
            // The always-true filter repaints every open rack view, not just the one holding this
            // symbol.
            SceneViewObserver.getInstance().iterable(J2DRackView.class, v -> true).forEach(JSceneViewPanel::revalidateRepaint);
        } else {
            // Net views are matched by equal scene root, so views of other scenes are not
            // repainted.
            Predicate<J2DNetView> predicate = j2DNetView -> Objects.equals(j2DNetView.getSceneRoot(), j2DAbstractTextSceneSymbol.getSceneRoot());
            SceneViewObserver.getInstance().iterable(J2DNetView.class, predicate).forEach(JSceneViewPanel::revalidateRepaint);
        }
    }

    /**
     * The node is attached before visibility is set, so isVisible is evaluated for a node that
     * already has its parent.
     */
    public static TextSymbol addTextSymbol(J2DTextSceneParent<?> j2DTextElementParent, TextDbObject textDbObject) {
        J2DAbstractTextSceneSymbol j2DTextNode = createJ2DTextElementNode(textDbObject);
        j2DTextElementParent.addTextSymbol(j2DTextNode);
        j2DTextNode.setVisible(textDbObject.isVisible(j2DTextNode));
        return j2DTextNode;
    }

    /**
     * Checks run in this order and the first match wins, so if one text class extends another, the
     * earlier check decides the node type. An unmatched class throws IllegalArgumentException with
     * no message.
     */
    private static J2DAbstractTextSceneSymbol createJ2DTextElementNode(TextDbObject textElement) {
        if (textElement instanceof InstanceTextDbObject) {
            return new J2DInstanceTextElementNode((InstanceTextDbObject) textElement);
        } else if (textElement instanceof PortInstanceTextDbObject) {
            return new J2DPortInstanceTextElementNode((PortInstanceTextDbObject) textElement);
        } else if (textElement instanceof InstanceFreeTextDbObject) {
            return new J2DInstanceFreeTextElementNode((InstanceFreeTextDbObject) textElement);
        } else if (textElement instanceof PortFreeTextDbObject) {
            return new J2DPortFreeTextElementNode((PortFreeTextDbObject) textElement);
        } else if (textElement instanceof RuleTextDbObject) {
            return new J2DRuleTextElementNode((RuleTextDbObject) textElement);
        } else if (textElement instanceof ZoneTextDbObject) {
            return new J2DZoneTextElementNode((ZoneTextDbObject) textElement);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Only unlinks the node from its graph parent. It does not trigger a repaint.
     */
    public static void removeTextSymbol(J2DAbstractTextSceneSymbol j2DAbstractTextSceneSymbol) {
        j2DAbstractTextSceneSymbol.removeFromSceneGraphParent();
    }
}
