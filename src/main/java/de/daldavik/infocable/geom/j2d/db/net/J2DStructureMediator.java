/*
 * Sorts 2D scene nodes into category groups that sit directly under one model root. getBranch maps
 * a node's type to a category, getCategoryBranch finds the group for that category among the
 * root's direct children or creates and attaches it, and addChild places the node into that group.
 * containsChild searches the subtrees below either the requested category groups or the whole
 * root. Category groups are created on demand, so lookups and searches can add empty groups to the
 * root.
 */
package de.daldavik.infocable.geom.j2d.db.net;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.app.db.net.BoundsCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.j2d.model.node.J2DCategoryBranch;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.J2DOpening;
import de.daldavik.infocable.geom.j2d.model.node.bounds.J2DBoundsSupplierNode;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.reference.J2DDXFReferenceNode;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.geom.j2d.model.node.zone.J2DZone;
import de.daldavik.infocable.geom.j2d.model.verticalaccess.J2DRoutingNode;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.IntStream;

public class J2DStructureMediator implements SceneMediator {

    /**
     * Root whose direct children are the category groups; the constructor rejects null, so it is
     * always set.
     */
    private final J2DGroup userModelRoot;
    private final Database database;

    public J2DStructureMediator(J2DGroup modelRoot, Database db) {
        this.userModelRoot = Objects.requireNonNull(modelRoot);
        this.database = Objects.requireNonNull(db);
    }

    public SceneType getSceneType() {
        // If the root reports no scene type, map yields an empty Optional and SceneType.Default is
        // returned.
        return Optional.ofNullable(userModelRoot).map(J2DGroup::getSceneType).orElse(SceneType.Default);
    }

    /**
     * Each given category is resolved through getCategoryBranch, which creates a missing branch,
     * so a query can attach new empty groups to the root; the search stops at the first branch
     * with a match.
     */
    public boolean containsChild(Predicate<SceneGraphNode> predicate, SceneCategory... netViewCategorys) {
        if (Objects.isNull(netViewCategorys) || netViewCategorys.length == 0) {
            // no categories given: search the whole model
            return hasChild(userModelRoot, predicate);
        }
        return Arrays.stream(netViewCategorys)
                .map(this::getCategoryBranch)
                .filter(Objects::nonNull)
                .anyMatch(parent -> hasChild(parent, predicate));
    }

    /**
     * Depth-first and pre-order: each child is tested before its own children are searched, and
     * the first match ends the walk; the parent itself is never tested.
     */
    private boolean hasChild(J2DGroup parentJ2DGroup, Predicate<SceneGraphNode> predicateChild) {
        for (J2DNode childJ2DNode : parentJ2DGroup) {
            if (predicateChild.test(childJ2DNode)) {
                return true;
            }
            if (childJ2DNode instanceof J2DGroup && hasChild((J2DGroup) childJ2DNode, predicateChild)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addChild(SceneGraphNode node) {
        // Nodes whose type maps to no category get a null branch and are dropped without error;
        // the cast assumes the node is a J2DNode.
        Optional.ofNullable(getBranch(node)).ifPresent(pa -> pa.addChild((J2DNode) node));
    }

    @Override
    public J2DGroup getBranch(SceneGraphNode sceneGraphNode) {
        // The checks run in this order and the first matching type decides; any other node type
        // yields null.
        if (sceneGraphNode instanceof J2DTkn) {
            return getCategoryBranch(getJ2DTknNetViewCategory((J2DTkn) sceneGraphNode));
        } else if (sceneGraphNode instanceof J2DInstance || sceneGraphNode instanceof J2DOpening) {
            return getCategoryBranch(NetCategory.INSTANCES);
        } else if (sceneGraphNode instanceof J2DZone) {
            return getCategoryBranch(NetCategory.ZONES);
        } else if (sceneGraphNode instanceof J2DDXFReferenceNode) {
            return getCategoryBranch(NetCategory.REFERENCES);
        } else if (sceneGraphNode instanceof J2DRoutingNode) {
            return getCategoryBranch(NetCategory.ROUTING);
        } else if (sceneGraphNode instanceof J2DDocument) {
            return getCategoryBranch(NetCategory.DOCUMENTS);
        } else if (sceneGraphNode instanceof J2DBoundsSupplierNode) {
            return getCategoryBranch(BoundsCategory.BOUNDS);
        }
        return null;
    }

    private NetCategory getJ2DTknNetViewCategory(J2DTkn j2DTkn) {
        // ZONE tokens go to ZONE_NODES, INV tokens to INVENTORY_NODES, and every other token art
        // to PATH_WAY_NODES.
        switch (j2DTkn.getInstance().getTknArt()) {
            case ZONE:
                return NetCategory.ZONE_NODES;
            case INV:
                return NetCategory.INVENTORY_NODES;
            default:
                return NetCategory.PATH_WAY_NODES;
        }
    }

    @Override
    public J2DGroup getCategoryBranch(SceneCategory sceneGraphCategory) {
        // Only groups whose user data equals the category match, and only direct children of the
        // root are searched, so nested groups with the same user data are not found.
        Predicate<J2DNode> predicate = j2DNode -> j2DNode instanceof J2DGroup && Objects.equals(j2DNode.getUserData(), sceneGraphCategory);
        J2DGroup categoryRoot = (J2DGroup) findChildNode(userModelRoot, predicate);
        // On the first request for a category a new branch is attached to the root, so later calls
        // find it; this method therefore never returns null.
        if (Objects.isNull(categoryRoot)) {
            categoryRoot = new J2DCategoryBranch(sceneGraphCategory);
            userModelRoot.addChild(categoryRoot);
        }
        return categoryRoot;
    }

    private J2DNode findChildNode(J2DGroup parent, Predicate<J2DNode> predicate) {
        // Scans children by index from 0 to countChildren() - 1 and returns the first match, or
        // null when none matches or the parent is empty.
        return IntStream.range(0, parent.countChildren()).mapToObj(parent::getChild).filter(predicate).findFirst().orElse(null);
    }

}
