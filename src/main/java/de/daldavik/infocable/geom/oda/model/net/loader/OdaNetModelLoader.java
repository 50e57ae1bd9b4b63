/*
 * Loads the content of a net view by overriding the base model loader's hooks. Stroke rendering is
 * forced on for each load and restored afterwards. The default resume step fits the view or
 * repaints. Before the base load starts, progress monitoring is sized to the expected number of
 * tasks. Symbol loading adds net objects and extra loaders in a fixed order, and Building
 * localities skip references.
 */
package de.daldavik.infocable.geom.oda.model.net.loader;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.oda.model.loader.AbstractOdaModelLoader;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.vis.PrepareNetViewTmpTableModelLoaderWrapper;
import de.daldavik.infocable.geom.app.model.loader.progress.UserModelLoaderProgress;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaAttachmentsLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaClearNetModelTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaNetInstanceLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaOpeningLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaPathWayLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaReferenceLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaTextSymbolLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaTknLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaWTestLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaWlanAntennasLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.loader.tasks.OdaZoneLoaderTask;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.logging.OdaLogging;

import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

public class OdaNetModelLoader extends AbstractOdaModelLoader<OdaNetViewRoot> {

    private static final Logger LOG = Logger.getLogger(OdaNetModelLoader.class.getName());
    static {
        // Attaches the shared ODA log handler once, when the class is loaded.
        LOG.addHandler(OdaLogging.getInstance());
    }

    private final IfcaDatabase ifcaDatabase;
    /**
     * Optional view. When it is null, the resume step repaints instead of fitting, and the
     * linetype scale setup is skipped.
     */
    private OdaNetView odaNetView;
    /**
     * When true, the view is fitted after the additional loaders finish.
     */
    private boolean fitNetContent;

    public OdaNetModelLoader(OdaNetViewModel odaNetViewModel) {
        super(odaNetViewModel);
        this.ifcaDatabase = odaNetViewModel.getDatabase();
        // Registered in the constructor, so the stroke-rendering override applies to every load of
        // this loader.
        addUserModelLoaderListener(createStrokeRenderingModelLoaderListener());
    }

    private OdaNetModelLoaderListener createStrokeRenderingModelLoaderListener() {
        return new OdaNetModelLoaderListener() {

            // Holds the user's setting between beforeModelLoad and afterModelLoad so it can be
            // restored.
            private boolean strokeRendering;

            @Override
            public void beforeModelLoad(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                this.strokeRendering = StrokeRenderingOption.getInstance().isStrokeRendering();
                StrokeRenderingOption.getInstance().setStrokeRendering(true);
            }

            @Override
            public void afterModelLoad(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                StrokeRenderingOption.getInstance().setStrokeRendering(strokeRendering);
            }
        };
    }

    @Override
    protected OdaNetViewModel getOdaSceneModel() {
        return (OdaNetViewModel) super.getOdaSceneModel();
    }

    public void setOdaNetView(OdaNetView odaNetView) {
        this.odaNetView = odaNetView;
    }

    @Override
    public void loadUserModel(boolean firstClearUserModel, Resume resume) {
        try {
            // The default resume applies only when the caller passes none; a supplied resume is
            // used unchanged.
            if (Objects.isNull(resume)) {
                resume = () -> {
                    if (Objects.nonNull(odaNetView)) {
                        odaNetView.fitView();
                    } else {
                        OpenGLPainted.display(getSceneRoot().getOdDbDatabase());
                    }
                };
            }
            super.loadUserModel(firstClearUserModel, resume);
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
            this.interrupt();
        }
    }

    @Override
    protected void load(boolean firstClearUserModel) {
        // The listener and the progress monitor are registered before super.load, so they are in
        // place before any task starts.
        PrepareNetViewTmpTableModelLoaderWrapper.addBeforeModelLoadListener(this,
                ifcaDatabase);
        UserModelLoaderProgress.getInstance().monitorProgress(this,
                getNumLoaderTasks(firstClearUserModel));
        // The second argument is true exactly when the model is not cleared first.
        OdaDxfReferenceFactory.getInstance().clearDrawingsBeforeLoad(getOdaSceneModel(),
                !firstClearUserModel);
        super.load(firstClearUserModel);
    }

    /**
     * Starts at 9. Clearing adds the clear task, and a Building subtracts the reference task that
     * loadReferences skips. For example, clearing a Building gives 9 + 1 - 1 = 9.
     */
    private int getNumLoaderTasks(boolean clearUserModel) {
        int numLoaderTasks = 9;
        if (clearUserModel) {
            ++numLoaderTasks;
        }
        // buildings load no references
        if (getOdaSceneModel().getInstance() instanceof Building) {
            --numLoaderTasks;
        }
        return numLoaderTasks;
    }

    protected void clearUserModel() {
        // Runs the clear task as a batch of one.
        performLoad(new AbstractLoader[]{new OdaClearNetModelTask(ifcaDatabase, getOdaSceneModel())});
    }

    @Override
    protected void loadSymbols() {
        // The base symbols load before the net objects.
        super.loadSymbols();
        loadNetObjects();
    }

    private void loadNetObjects() {
        // TKN and net instance loaders run as the first batch, before the linetype scale
        // multiplier is set and before the additional loaders.
        performLoad(new AbstractLoader[] {new OdaTknLoaderTask(ifcaDatabase, getSceneRoot()),
                new OdaNetInstanceLoaderTask(ifcaDatabase, getSceneRoot())});
        if (Objects.nonNull(odaNetView)) {
            OdaNetViewLinetypeScaleUtil.setLinetypeScaleMultiplier(odaNetView,
                    ifcaDatabase);
        }
        performLoad(getAdditionalLoaders());
        if (fitNetContent) {
            // Only fits when a view is attached; OdaNetView is passed to
            // JOdaSceneViewPanel.fitView.
            Optional.ofNullable(odaNetView).ifPresent(JOdaSceneViewPanel::fitView);
        }
    }

    /**
     * Six loaders in one batch: path ways, zones, openings, WLAN antennas, W test data and
     * attachments.
     */
    private AbstractLoader[] getAdditionalLoaders() {
        return new AbstractLoader[] {new OdaPathWayLoaderTask(ifcaDatabase,
                getSceneRoot()),
                new OdaZoneLoaderTask(ifcaDatabase,
                        getSceneRoot()),
                new OdaOpeningLoaderTask(ifcaDatabase,
                        getSceneRoot()),
                new OdaWlanAntennasLoaderTask(ifcaDatabase,
                        getSceneRoot()),
                new OdaWTestLoaderTask(ifcaDatabase,
                        getSceneRoot()),
                new OdaAttachmentsLoaderTask(ifcaDatabase,
                        getSceneRoot())
        };
    }

    @Override
    protected void loadTextSceneSymbols() {
        super.loadTextSceneSymbols();
        performLoad(new AbstractLoader[] {new OdaTextSymbolLoaderTask(ifcaDatabase,
                getSceneRoot())});
    }

    @Override
    protected void loadReferences() {
        // Building localities skip both the base references and the reference loader task, which
        // matches the decrement in getNumLoaderTasks.
        if (!(getOdaSceneModel().getInstance() instanceof Building)) {
            super.loadReferences();
            performLoad(new AbstractLoader[] {new OdaReferenceLoaderTask(ifcaDatabase, getSceneRoot())});
        }
    }

    @Override
    protected UserModelLoaderListenerSupport<OdaNetViewRoot> createModelLoaderListenerSupport() {
        // Supplies support whose toArray yields net-typed listeners.
        return new OdaNetModelLoaderListenerSupport(this);
    }
}
