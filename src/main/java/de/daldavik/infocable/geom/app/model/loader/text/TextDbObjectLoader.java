/*
 * Builds the text data objects behind a scene's text symbols and registers them on each net
 * object's TextDbObjectSupport. Parents are split into zones and everything else. Non-zone
 * instances get instance text objects, and Rack and Schacht scenes also get port text objects
 * refreshed from the database; both maps then feed the rule and free text selects. Zones get one
 * text object per ZoneTextType, only in Net scenes and only when they have none yet, with a line
 * style read from the database. Database errors are logged rather than thrown.
 */
package de.daldavik.infocable.geom.app.model.loader.text;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.database.methods.text.free.SelectFreeTextDbObjectMethods;
import de.daldavik.infocable.geom.app.db.text.instance.PortTextMethods;
import de.daldavik.infocable.geom.app.db.text.rule.element.SelectTextObjectMethods;
import de.daldavik.infocable.geom.app.model.node.TextNetObjectSupplier;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupport;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.app.options.model.ZoneTextType;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TextDbObjectLoader {

    private final IfcaDatabase database;
    /**
     * Created lazily by getPortTextMethods on first use and reused for the life of this loader.
     */
    private PortTextMethods portTextMethods;

    public TextDbObjectLoader(IfcaDatabase db) {
        database = Objects.requireNonNull(db);
    }

    /**
     * Non-zone parents are loaded first for every scene type, while zone texts are added only for
     * Net scenes. The cast to Zone holds because the second call keeps only Zone net objects.
     */
    public void loadAllTextDbObjects(SceneObject sceneRoot, SceneType sceneType, Collection<TextSymbolParent<?>> textSceneParents) {
        Predicate<TextNetObject> predicateZone = Zone.class::isInstance;
        loadTextDbObjects(sceneRoot, getTextSymbolParents(textSceneParents, predicateZone.negate()));
        if (sceneType == SceneType.Net) {
            getTextSymbolParents(textSceneParents, predicateZone)
                    .forEach(parent -> addZoneTextDbObject((Zone) parent.getTextNetObject()));
        }
    }

    public void loadTextDbObjects(SceneObject sceneRoot, Collection<TextSymbolParent<?>> textSymbolParents) {
        if (!textSymbolParents.isEmpty()) {
            // Keyed by net object id. The same map is used to add instance texts and is passed to
            // both selects.
            Map<Long, Instance> instanceMap = getInstanceTextNetObjects(sceneRoot.getSceneType(), textSymbolParents);
            // Stays empty outside Rack and Schacht scenes, so the selects then receive no port
            // texts.
            Map<Long, PortTextDbObject> portTextDbObjectMap = Collections.emptyMap();
            addInstanceTextDbObject(sceneRoot.getSceneType(), instanceMap);
            if (sceneRoot.getSceneType() == SceneType.Rack || sceneRoot.getSceneType() == SceneType.Schacht) {
                portTextDbObjectMap = getPortTextDbObjects(sceneRoot.getSceneType(), textSymbolParents);
                addPortInstanceTextDbObject(portTextDbObjectMap);
            }
            if (Objects.nonNull(sceneRoot)) {
                selectRuleTextDbObjects(sceneRoot, instanceMap, portTextDbObjectMap);
                selectSelectFreeTextDbObjects(sceneRoot, instanceMap, portTextDbObjectMap);
            }
        }
    }

    /**
     * In a Net scene a PathWay is kept only when isTrassenEndsymbol is true, while other scene
     * types keep every Instance. Collectors.toMap throws IllegalStateException if two parents
     * carry instances with the same id.
     */
    private Map<Long, Instance> getInstanceTextNetObjects(SceneType sceneType,
            Collection<TextSymbolParent<?>> textSymbolParents) {
        Predicate<TextNetObject> predicate = textNetObject -> textNetObject instanceof Instance;
        if (sceneType == SceneType.Net) {
            predicate = predicate.and(textNetObject -> !PathWay.class.isInstance(textNetObject)
                    || ((PathWay) textNetObject).isTrassenEndsymbol());
        }
        return textSymbolParents.stream().map(TextNetObjectSupplier::getTextNetObject).filter(predicate)
                .map(textNetObject -> (Instance) textNetObject)
                .collect(Collectors.toMap(AbstractNetObject::getId, Function.identity()));
    }

    private Map<Long, PortTextDbObject> getPortTextDbObjects(SceneType sceneType,
            Collection<TextSymbolParent<?>> textSymbolParents) {
        return textSymbolParents.stream()
                .filter(textSymbolParent -> textSymbolParent.getTextNetObject() instanceof PortInstance)
                .map(textSymbolParent -> {
                    PortInstanceTextDbObject portInstanceTextDbObject = new PortInstanceTextDbObject(sceneType,
                            (PortInstance) textSymbolParent.getTextNetObject());
                    // Each port text object takes the scale currently held by the
                    // PortInstanceTextScale singleton.
                    portInstanceTextDbObject.setScale(PortInstanceTextScale.getInstance().getScale());
                    return portInstanceTextDbObject;
                }).collect(Collectors.toMap(t -> t.getTextNetObject().getId(), Function.identity()));
    }

    /**
     * Returns a new list and leaves the caller's collection unchanged.
     */
    private Collection<TextSymbolParent<?>> getTextSymbolParents(
            Collection<TextSymbolParent<?>> textSceneParents, Predicate<TextNetObject> predicateNetObject) {
        return textSceneParents.stream()
                .filter(textSceneParent -> predicateNetObject.test(textSceneParent.getTextNetObject()))
                .collect(Collectors.toList());
    }

    private void selectRuleTextDbObjects(SceneObject sceneRoot, Map<Long, Instance> instanceMap,
            Map<Long, PortTextDbObject> portTextDbObjectMap) {
        // Any SQL, interrupt or runtime failure is logged and not rethrown, so loading goes on
        // with the free texts.
        try {
            SelectTextObjectMethods selectTextObjectMethods = SelectTextObjectMethods.getInstance(database);
            selectTextObjectMethods.selectRuleTextDbObjects(sceneRoot, instanceMap, portTextDbObjectMap);
        } catch (SQLException | InterruptedException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    private void selectSelectFreeTextDbObjects(SceneObject sceneRoot, Map<Long, Instance> instanceMap,
            Map<Long, PortTextDbObject> portTextDbObjectMap) {
        // Failures are handled the same way as in the rule select.
        try {
            SelectFreeTextDbObjectMethods selectFreeTextDbObjectMethods = SelectFreeTextDbObjectMethods
                    .getInstance(database);
            selectFreeTextDbObjectMethods.selectSelectFreeTextDbObjects(sceneRoot, instanceMap, portTextDbObjectMap);
        } catch (SQLException | InterruptedException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    private void addInstanceTextDbObject(SceneType sceneType, Map<Long, Instance> instances) {
        instances.values().forEach(instance -> {
            // Repeats the PathWay test, which matters outside Net scenes. There
            // getInstanceTextNetObjects keeps every PathWay, so one without an end symbol is still
            // passed to the selects but gets no instance text here.
            if (!PathWay.class.isInstance(instance) || ((PathWay) instance).isTrassenEndsymbol()) {
                TextDbObjectSupport textDbObjectSupport = TextDbObjectSupportFactory
                        .getTextDbObjectSupport(instance);
                // An instance that already holds an instance text for this scene type is skipped,
                // so repeated loads add no duplicates.
                if (!textDbObjectSupport.containsInstanceTextDbObject(sceneType)) {
                    SceneType[] sceneTypes = getSceneTypes(sceneType, instance);
                    textDbObjectSupport.addTextDbObject(new InstanceTextDbObject(instance, sceneTypes));
                }
            }
        });
    }

    /**
     * Example: an instance accepted by testNetObject with SCHRANK or GESTELL that has a Tkn gets
     * {Net, Rack}, so one text object serves both scene types. An ordinary instance loaded in a
     * Rack scene gets just {Rack}.
     */
    private SceneType[] getSceneTypes(SceneType sceneType, TextNetObject textNetObject) {
        if (isRackObject(textNetObject)) {
            return new SceneType[] { SceneType.Net, SceneType.Rack };
        } else if (StructureConstants.testNetObject(textNetObject, "SCHACHT")) {
            return new SceneType[] { SceneType.Net, SceneType.Schacht };
        } else {
            return new SceneType[] { sceneType };
        }
    }

    /**
     * True when the object tests as SCHRANK or GESTELL and either has a Tkn or has no mounting
     * point. The casts assume an Instance, which holds for the caller here.
     */
    private boolean isRackObject(TextNetObject textNetObject) {
        return StructureConstants.testNetObject(textNetObject, "SCHRANK", "GESTELL") && (Objects
                .nonNull(((Instance) textNetObject).getTkn())
                || Objects.isNull(((Instance) textNetObject).getMountingPoint()));
    }

    private void addPortInstanceTextDbObject(Map<Long, PortTextDbObject> portInstanceTextDbObjects) {
        // Port text objects are refreshed from the database before they are registered, so each
        // support receives the updated objects.
        getPortTextMethods().updatePortTextDbObjects(portInstanceTextDbObjects.values());
        portInstanceTextDbObjects.values().forEach(portInstanceTextDbObject -> {
            TextDbObjectSupport textDbObjectSupport = TextDbObjectSupportFactory
                    .getTextDbObjectSupport(portInstanceTextDbObject.getTextNetObject());
            textDbObjectSupport.addTextDbObject(portInstanceTextDbObject);
        });
    }

    private PortTextMethods getPortTextMethods() {
        if (Objects.isNull(portTextMethods)) {
            portTextMethods = PortTextMethods.getInstance(database);
        }
        return portTextMethods;
    }

    private void addZoneTextDbObject(Zone zone) {
        TextDbObjectSupport textDbObjectSupport = TextDbObjectSupportFactory.getTextDbObjectSupport(zone);
        List<ZoneTextDbObject> zoneTextDbObjects = textDbObjectSupport.getZoneTextDbObjects(zone);
        // Zone texts are created only when the zone has none, which keeps reloads from adding a
        // second set. Each text type triggers its own line style lookup.
        if (zoneTextDbObjects.isEmpty()) {
            Arrays.stream(ZoneTextType.getZoneTextTypes())
                    .forEach(zonTextType -> textDbObjectSupport.addZoneTextDbObject(new ZoneTextDbObject(zone,
                            zonTextType, getZoneLineStyle(zone))));
        }
    }

    private LineStyle getZoneLineStyle(Zone zone) {
        try {
            // The configuration flag chooses between a style lookup by the zone type's sty_id and
            // the deprecated lookup by its symbol.
            if (!LineStyleMethods.getInstance(database).isStyIdLinesCfg()) {
                return getZoneLineStyleNoStyId(zone);
            } else {
                GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods
                        .getInstance(database);
                long styId = zone.getZoneType().getSty_id();
                return geometryAttributeMethods.getZoneLineStyle(styId);
            }
        } catch (SQLException ex) {
            // On an SQL error the text still gets GeometryAttributeMethods.DEFAULT_LINE_STYLE, so
            // zone text creation goes on.
            OdErrorLogger.logThrowable(ex);
            return GeometryAttributeMethods.DEFAULT_LINE_STYLE;
        }
    }

    /**
     * Used only when isStyIdLinesCfg is false. It looks the style up by the zone type's symbol and
     * lets SQLException reach getZoneLineStyle.
     */
    @Deprecated
    private LineStyle getZoneLineStyleNoStyId(Zone zone) throws SQLException {
        GeometryAttributeMethods geometryAttributeMethods = GeometryAttributeMethods.getInstance(database);
        String symbol = zone.getZoneType().getSymbol();
        return geometryAttributeMethods.getZoneLineStyleNoStyId(symbol);
    }
}
