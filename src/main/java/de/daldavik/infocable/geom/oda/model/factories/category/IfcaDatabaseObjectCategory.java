/*
 * Maps a model object, or the simple class name of a model type given as a string, to its scene
 * category for a given scene type. Each constant pairs a test, which recognises its objects by
 * instanceof or by name, with an apply that returns a category only for the scene types it
 * supports and null for all others. The static getSceneCategory asks every constant in declaration
 * order and keeps the first non-null answer. Only INSTANCE reaches the database. It gets the
 * database through getDatabase from the running application and uses it to tell installations from
 * root instances.
 */
package de.daldavik.infocable.geom.oda.model.factories.category;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.infocable.model.wlan.WlanAntenna;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Each constant works both as a plain Predicate and as a BiFunction. Every apply returns a
 * category only after test has accepted the object. A null object matches no constant, because
 * instanceof and the name comparison both fail for null.
 */
public enum IfcaDatabaseObjectCategory implements Predicate<Object>, BiFunction<SceneType, Object, SceneCategory>, IfcaDatabaseCompound {
    /**
     * Unlike the other constants, TKN accepts only Tkn instances and never a class name string,
     * which keeps the cast in apply valid. The category comes from the object's own getTknArt. If
     * that yields null, getSceneCategory moves on to the later constants.
     */
    TKN{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return ((Tkn) object).getTknArt().getNetViewCategory();
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Tkn;
        }
    },
    OPENING{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.OPENINGS;
            return null;
        }

        @Override
        public boolean test(Object object) {
            // The string "Opening" is accepted as well as an Opening object, and in a Net scene
            // both yield NetCategory.OPENINGS.
            return object instanceof Opening || Objects.equals(object, Opening.class.getSimpleName());
        }
    },
    PATH_WAY{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            // Path ways have a category only in Net and Schacht scenes, so a Rack scene returns
            // null here.
            if (this.test(object)){
                if (sceneType == SceneType.Net)
                    return NetCategory.PATH_WAYS;
                else if (sceneType == SceneType.Schacht)
                    return FrontCategory.PathWayCategory;
            }
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof PathWay || Objects.equals(object, PathWay.class.getSimpleName());
        }
    },
    WLAN_ANTENNA{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.ANTENNA;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof WlanAntenna || Objects.equals(object, WlanAntenna.class.getSimpleName());
        }
    },
    INSTANCE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object)){
                if (sceneType == SceneType.Net){
                    return NetCategory.INSTANCES;
                }else if (sceneType == SceneType.Rack || sceneType == SceneType.Schacht){
                    if (this.isInstallation(object))
                        return FrontCategory.InstallationCategory;
                    else
                        return FrontCategory.RootInstanceCategory;
                }
            }
            return null;
        }

        // An instance without any matching NETZKN row counts as an installation.
        private boolean isInstallation(Object object){
            // The query runs on every call and nothing is cached. The method answers false without
            // a database, for a non-Instance argument, or when the query throws, so in those cases
            // the object is treated as a root instance.
            if (object instanceof Instance){
                IfcaDatabase db = this.getDatabase();
                if (Objects.nonNull(db)){
                    try {
                        // The condition is built from the instance id, so id 42 gives "42=KTI_ID".
                        // Only a row count of exactly zero makes the instance an installation.
                        return db.countRows("TKN_ID", "INFOCABLE.NETZKN~", String.format("%d=KTI_ID", ((Instance) object).getId())) == 0;
                    } catch (SQLException ex){
                        // The exception is logged and swallowed, and execution falls through to
                        // the false return below.
                        LoggingHandler.logThrowable(ex);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Instance || Objects.equals(object, Instance.class.getSimpleName());
        }
    },
    ZONE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.ZONES;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Zone || Objects.equals(object, Zone.class.getSimpleName());
        }
    },
    WAREHOUSE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.WAREHOUSE;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Warehouse || Objects.equals(object, Warehouse.class.getSimpleName());
        }
    },
    MESS_WERTE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.MESSWERT;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof WTest || Objects.equals(object, WTest.class.getSimpleName());
        }
    },
    PORT_INSTANCE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            // PORT_INSTANCE, PIN, SLOT_INSTANCE and PPV have only front categories, so they return
            // null for a Net scene.
            if (this.test(object) && (sceneType == SceneType.Rack || sceneType == SceneType.Schacht))
                return FrontCategory.PortCategory;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof PortInstance || Objects.equals(object, PortInstance.class.getSimpleName());
        }
    },
    PIN{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object) && (sceneType == SceneType.Rack || sceneType == SceneType.Schacht))
                return FrontCategory.PinCategory;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Pin || Objects.equals(object, Pin.class.getSimpleName());
        }
    },
    SLOT_INSTANCE{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object) && (sceneType == SceneType.Rack || sceneType == SceneType.Schacht))
                return FrontCategory.SlotCategory;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof SlotInstance || Objects.equals(object, SlotInstance.class.getSimpleName());
        }
    },
    PPV{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object) && (sceneType == SceneType.Rack || sceneType == SceneType.Schacht))
                return FrontCategory.PpvCategory;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Ppv || Objects.equals(object, Ppv.class.getSimpleName());
        }
    },
    HTR_TR{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            // HTR_TR is the only constant that is limited to Schacht scenes. Net and Rack scenes
            // return null.
            if (sceneType == SceneType.Schacht && this.test(object))
                return FrontCategory.HtrTrCategory;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof HtrTr || Objects.equals(object, HtrTr.class.getSimpleName());
        }
    },
    ATTACHMENTS{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object)){
                if (sceneType == SceneType.Net){
                    return NetCategory.DOCUMENTS;
                }else{
                    return FrontCategory.DocumentCategory;
                }
            }
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof Attachments || Objects.equals(object, Attachments.class.getSimpleName());
        }
    },
    INSTANCE_TEXT_DB_OBJECT{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object)){
                if (sceneType == SceneType.Net)
                    return NetCategory.ODA_INSTANCE_TEXT;
                else if (sceneType == SceneType.Rack || sceneType == SceneType.Schacht)
                    return FrontCategory.InstanceTextCategory;
            }
            return null;
        }

        @Override
        public boolean test(Object object) {
            // Objects match through the abstract base type, but strings match only the names of
            // the two concrete types. The simple name of AbstractInstanceTextDbObject itself is
            // not accepted.
            return object instanceof AbstractInstanceTextDbObject || Objects.equals(object, InstanceTextDbObject.class.getSimpleName()) || Objects.equals(object, PortInstanceTextDbObject.class.getSimpleName());
        }
    },
    FREE_TEXT_DB_OBJECT{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object)){
                if (sceneType == SceneType.Net)
                    return NetCategory.ODA_FREE_TEXT;
                else if (sceneType == SceneType.Rack || sceneType == SceneType.Schacht)
                    return FrontCategory.FreeTextCategory;
            }
            return null;
        }

        @Override
        public boolean test(Object object) {
            // This follows the same scheme as the instance texts: any AbstractFreeTextDbObject
            // subclass matches, while as strings only the names of the instance and port variants
            // match.
            return object instanceof AbstractFreeTextDbObject || Objects.equals(object, InstanceFreeTextDbObject.class.getSimpleName()) || Objects.equals(object, PortFreeTextDbObject.class.getSimpleName());
        }
    },
    RULE_TEXT_DB_OBJECT{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (this.test(object)){
                if (sceneType == SceneType.Net)
                    return NetCategory.ODA_RULE_TEXT;
                else if (sceneType == SceneType.Rack || sceneType == SceneType.Schacht)
                    return FrontCategory.RuleTextCategory;
            }
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof RuleTextDbObject || Objects.equals(object, RuleTextDbObject.class.getSimpleName());
        }
    },
    ZONE_TEXT_DB_OBJECT{
        @Override
        public SceneCategory apply(SceneType sceneType, Object object) {
            if (sceneType == SceneType.Net && this.test(object))
                return NetCategory.ODA_ZONE_TEXT;
            return null;
        }

        @Override
        public boolean test(Object object) {
            return object instanceof ZoneTextDbObject || Objects.equals(object, ZoneTextDbObject.class.getSimpleName());
        }
    };

    /**
     * Declaration order sets precedence when more than one constant returns a category for the
     * same object, so reordering the constants can change results. The result is null when no
     * constant answers, for example for a PathWay in a Rack scene.
     */
    public static SceneCategory getSceneCategory(SceneType sceneType, Object object){
        return Arrays.stream(values()).map(value -> value.apply(sceneType, object)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    public IfcaDatabase getDatabase() {
        // The database is resolved fresh on each call from the application singleton. It is null
        // when there is no application instance or when the application does not implement
        // IfcaDatabaseCompound.
        return Optional.ofNullable(Application.getInstance()).filter(IfcaDatabaseCompound.class::isInstance).map(application -> ((IfcaDatabaseCompound) application).getDatabase()).orElse(null);
    }
}
