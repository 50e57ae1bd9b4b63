/*
 * Static helpers that start loading a net view's model, find the model behind an open net view of
 * a locality, and create a new net view model on a fresh drawing database. A new load is never
 * started while another one runs. Instead, a one-shot listener is registered that repeats the same
 * request after that load ends, and drops it if the load is interrupted. New models use the
 * application's database when the application is an IfcaDatabaseCompound, and null otherwise.
 */
package de.daldavik.infocable.geom.oda.model.net.loader;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.OdaNetViewOdDbDatabaseFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Lader für die Netzansicht.
 */
public class OdaNetViewLoaderUtil
{

    private OdaNetViewLoaderUtil()
    {
    }

    /**
     * Lädt das Model der Netzansicht; läuft bereits ein Ladevorgang, wird nach dessen Ende erneut geladen.
     *
     * @param odaNetView
     * @param fitView
     * @param clearUserModel
     */
    public static void loadOdaNetModel(final OdaNetView odaNetView,
                                       final boolean fitView,
                                       final boolean clearUserModel)
    {
        OdaNetModelLoader odaNetModelLoader = odaNetView.getUserModelLoader();

        if (odaNetModelLoader.isLoading())
        {
            // When the running load ends, the whole method runs again, so if yet another load has
            // started by then, the request queues once more.
            odaNetModelLoader.addUserModelLoaderListener(createAfterModelLoaderListener(() ->
                    loadOdaNetModel(odaNetView, fitView, clearUserModel))
            );
        } else
        {
            // The selection is cleared before the reload, so no selected objects are carried into
            // the new model.
            odaNetView.getSceneSelectionModel().clearAll();

            if (fitView)
            {
                odaNetModelLoader.setOdaNetView(odaNetView);
            }

            odaNetModelLoader.loadUserModel(clearUserModel, null);
        }
    }

    /**
     * The listener removes itself on both afterModelLoad and interrupted, so it fires at most
     * once. Only afterModelLoad runs the update.
     */
    private static OdaNetModelLoaderListener createAfterModelLoaderListener(final Update update)
    {
        return new OdaNetModelLoaderListener()
        {
            @Override
            public void afterModelLoad(OdaNetViewRoot userModelData,
                                       UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport)
            {
                listenerSupport.removeUserModelLoaderListener(this);
                update.update();
            }

            @Override
            public void interrupted(OdaNetViewRoot userModelData,
                                    UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport)
            {
                listenerSupport.removeUserModelLoaderListener(this);
            }
        };
    }

    /**
     * Only the first open OdaNetView for the locality is used; further open net views are ignored.
     * Returns null when none is open.
     */
    public static OdaNetViewModel getOdaNetViewModel(Locality compound)
    {
        List<OdaNetView> odaNetViews = getOdaNetViews(compound);
        if (odaNetViews.isEmpty())
        {
            return null;
        }
        return getOdaNetViewModel(odaNetViews.get(0));
    }

    @Deprecated
    private static OdaNetViewModel getOdaNetViewModel(OdaNetView netView)
    {
        OdaNetViewModel odaNetViewModel = netView.getSceneModel();
        // One-time switch per model: the first lookup calls bypassLinetypeOdGsCacheErrors on the
        // view and then sets the model's flag, so later lookups skip the call.
        if (odaNetViewModel.isBypassLinetypeOdGsCacheErrors() == false)
        {
            netView.bypassLinetypeOdGsCacheErrors();
            odaNetViewModel.setBypassLinetypeOdGsCacheErrors(true);
        }
        return odaNetViewModel;
    }

    private static List<OdaNetView> getOdaNetViews(Locality compound)
    {
        // Open net view panels of other types are dropped by the instance check.
        return LocalityUtil.getOpenNetViewPanels(compound).stream()
                .filter(OdaNetView.class::isInstance)
                .map(OdaNetView.class::cast)
                .collect(Collectors.toList());
    }

    static public OdaNetViewModel createOdaNetViewModel(Locality compound)
    {
        IfcaDatabase ifcaDatabase = getDatabase();
        OdaNetViewOdDbDatabaseFactory netOdDbDatabaseFactory = OdaNetViewOdDbDatabaseFactory.getFactory(ifcaDatabase, OdaNetViewOdDbDatabaseFactory.class);
        OdDbDatabase odDbDatabase = netOdDbDatabaseFactory.createOdDbDatabase();

        // The database file name comes from the locality; see getDocumentName for the format.
        odDbDatabase.setFilename(getDocumentName(compound));

        return new OdaNetViewModel(odDbDatabase, ifcaDatabase, compound);
    }

    /**
     * Returns null when there is no application instance or it is not an IfcaDatabaseCompound.
     */
    private static IfcaDatabase getDatabase()
    {
        return Optional.ofNullable(Application.getInstance())
                .filter(IfcaDatabaseCompound.class::isInstance)
                .map(IfcaDatabaseCompound.class::cast)
                .map(IfcaDatabaseCompound::getDatabase)
                .orElse(null);
    }

    /**
     * Example: a floor named EG in a building whose document name is B1 gives "B1[EG]". An area
     * uses the document name of its comp file, recursively. Any other locality uses its own name.
     */
    private static String getDocumentName(Locality locality)
    {
        if (locality instanceof Area)
        {
            return getDocumentName(((Area) locality).getCompFile());
        } else if (locality instanceof Floor)
        {
            return getDocumentName(((Floor) locality).getBuilding()) + "[" + locality.getName() + "]";
        }
        return locality.getName();
    }
}
