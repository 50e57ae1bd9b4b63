/*
 * Maps loader tasks to localized display names for progress reporting. Each constant is a
 * predicate that recognises one or two loader task classes, mostly a 2D class paired with an Oda
 * class. Each constant is also a supplier that resolves its resource key through
 * ProgressResourceUtil. The static lookup walks the constants in declaration order and takes the
 * first one whose predicate accepts the loader. When no constant accepts it, the loader's own
 * identifier is used instead.
 */
package de.daldavik.infocable.geom.app.model.loader.progress.res;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.infocable.geom.j2d.model.net.loader.DXFReferencesLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.InstanceLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.OpeningLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.PathWayLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.TextSceneSymbolLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.TknLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.net.loader.ZoneLoaderTask2D;
import de.daldavik.infocable.geom.j2d.model.rack.loader.PatchesLoaderTask2D;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaAttachmentsLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaClearNetModelTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaNetInstanceLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaOpeningLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaPathWayLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaReferenceLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaTextSymbolLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaTknLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaWTestLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaZoneLoaderTask;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Implementing both Predicate and Supplier lets getDisplayName filter and map the constants with
 * method references. The declaration order matters because the first matching constant wins.
 */
public enum LoaderTaskDisplayName implements Predicate<AbstractLoader>, Supplier<String> {

    /**
     * Each constant passes its resource key to the constructor and overrides test. A null loader
     * fails every test because of the nonNull check.
     */
    PatchesLoaderTask("26955cf0-63a0-418e-9beb-9306183fc76c") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && t instanceof PatchesLoaderTask2D;
        }
    },

    InstallationLoaderTask("f0734d22-c6c4-4e69-8b06-7c4b0bdd83b7") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && t instanceof PatchesLoaderTask2D;
        }
    },

    ClearNetModelTask("69f5d43a-25de-4728-8f6f-19936e19af25") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && t instanceof OdaClearNetModelTask;
        }
    },

    InstanceLoaderTask("9656683d-b4fc-4b89-8815-5f8d1a7f996a") {
        @Override
        public boolean test(AbstractLoader t) {
            // Accepts either loader class, so both kinds of instance loader share one display
            // name.
            return Objects.nonNull(t) && (t instanceof InstanceLoaderTask2D
                    || t instanceof OdaNetInstanceLoaderTask);
        }
    },

    DXFReferencesLoaderTask("f3528bd4-7ca9-455a-ab02-82a0c84adaef") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof DXFReferencesLoaderTask2D
                    || t instanceof OdaReferenceLoaderTask);
        }
    },

    TextElementNodeLoaderTask("571f9a05-ccdf-4642-8c30-a9102f167c48") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof TextSceneSymbolLoaderTask2D
                    || t instanceof OdaTextSymbolLoaderTask);
        }
    },

    ZoneLoaderTask("e049018e-0bf2-402c-96e1-815f30731657") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof ZoneLoaderTask2D
                    || t instanceof OdaZoneLoaderTask);
        }
    },

    PathWayLoaderTask("ff8a68f8-f28c-4002-b5a4-b904f7fb818f") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof PathWayLoaderTask2D
                    || t instanceof OdaPathWayLoaderTask);
        }
    },

    OpeningLoaderTask("e241743b-bc44-4740-bf48-c85dc0170781") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof OpeningLoaderTask2D
                    || t instanceof OdaOpeningLoaderTask);
        }
    },

    TknLoaderTask("f58ed9fd-aeb7-4ee0-9f4e-a27fe1bea2e1") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof TknLoaderTask2D
                    || t instanceof OdaTknLoaderTask);
        }
    },

    OdaWTestLoaderTask("525713c2-7f66-4ff1-a8e1-96044993ce53") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof OdaWTestLoaderTask);
        }
    },

    OdaAttachmentsLoaderTask("975a8dc0-9df3-4a69-8234-2fe3f76aa9c9") {
        @Override
        public boolean test(AbstractLoader t) {
            return Objects.nonNull(t) && (t instanceof OdaAttachmentsLoaderTask);
        }
    };

    /**
     * Key looked up in the progress bundle on every get call; the text itself is not cached here.
     */
    private final String resourceKey;

    private LoaderTaskDisplayName(String resource) {
        resourceKey = resource;
    }

    /**
     * Example: an OdaZoneLoaderTask is accepted by ZoneLoaderTask, so that constant's bundle text
     * is returned, while a loader matched by no constant yields getIdentifier(). Callers must pass
     * a non-null loader, because a null one matches no constant and reaches the identifier
     * fallback.
     */
    public static String getDisplayName(AbstractLoader t) {
        return Arrays.stream(LoaderTaskDisplayName.values()).filter(value -> value.test(t))
                .findFirst().map(LoaderTaskDisplayName::get).orElseGet(() -> t.getIdentifier());
    }

    /**
     * The key is resolved at call time, so ResourceBundle.getString throws
     * MissingResourceException if the bundle lacks it.
     */
    @Override
    public String get() {
        return ProgressResourceUtil.getString(resourceKey);
    }
}
