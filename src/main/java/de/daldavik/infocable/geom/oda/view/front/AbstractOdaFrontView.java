package de.daldavik.infocable.geom.oda.view.front;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.options.database.ViewOptions;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.OdaFrontModelLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontModelLoader;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.geom.oda.view.front.option.ShowPatchesPropertyChangeListener;
import de.daldavik.infocable.geom.oda.view.front.picking.OdaFrontPicking;
import de.daldavik.infocable.geom.oda.view.front.popup.OdaClosePopupMenuFunction;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Frontalansicht (ODA) auf Wurzelinstanzen wie Gestelle oder Schächte: zeigt deren Aufbau mit
 * Einbauten, Ports, Pins und Patches nebeneinander. Die Ansicht lädt ihr {@link OdaFrontModel}
 * mit dem {@link OdaFrontModelLoader}, bietet das Schließen einzelner Wurzelinstanzen im
 * Popupmenü und schaltet die Patches nach den Rack-Optionen.
 *
 * @param <T> Typ der Optionen, die der Optionsdialog der Ansicht bearbeitet
 */
public abstract class AbstractOdaFrontView<T> extends OdaIfcaView<OdaFrontRoot, OdaFrontModel>
        implements InstanceSupplier<List<Instance>> {

    private static final long serialVersionUID = -4391633170624806717L;

    /**
     * Transient, so after deserialization it is null and the getter below makes a new one.
     */
    private transient ShowPatchesPropertyChangeListener showPatchesPropertyChangeListener;

    protected AbstractOdaFrontView() {
        super();
        // Every front view gets the close entry in its popup menu.
        getPopupSupport().addPopupMenuFunction(new OdaClosePopupMenuFunction(this));
    }

    /**
     * The control that opens the options dialog of this view (Alt+V or popup menu).
     */
    protected abstract ViewOptionsDialogControlListener<T> createViewControlVisualize();

    @Override
    protected void addAddDefaultAwtEventListeners() {
        super.addAddDefaultAwtEventListeners();
        addAwtEventListener(createViewControlVisualize());
    }

    @Override
    protected OdaPicking createOdaPicking() {
        return new OdaFrontPicking(this);
    }

    /**
     * The patch layer follows the rack view options only while the view is displayable, so a
     * discarded view is not kept by the options singleton.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Installed after super.addNotify, once the view is displayable.
        getShowPatchesPropertyChangeListener().install();
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify, the reverse order of addNotify.
        getShowPatchesPropertyChangeListener().deInstall();
        super.removeNotify();
    }

    private ShowPatchesPropertyChangeListener getShowPatchesPropertyChangeListener() {
        // Created once and kept, so deInstall acts on the same listener install registered.
        if (Objects.isNull(showPatchesPropertyChangeListener)) {
            showPatchesPropertyChangeListener = new ShowPatchesPropertyChangeListener(this);
        }
        return showPatchesPropertyChangeListener;
    }

    /**
     * The options of the view's scene type are read from the model's database before it loads.
     */
    @Override
    public void setSceneModel(OdaFrontModel odaFrontModel) {
        super.setSceneModel(odaFrontModel);
        // A null model or a model without a database leaves the options' database unchanged. The
        // view options of this view must be AbstractDatabaseOptions, or the cast throws.
        Optional.ofNullable(odaFrontModel).map(OdaFrontModel::getDatabase)
                .ifPresent(((AbstractDatabaseOptions) ViewOptions.getViewOptions(this))::setDatabase);
    }

    @Override
    public AbstractOdaFrontModelLoader getUserModelLoader() {
        // The loader set must be an AbstractOdaFrontModelLoader, or the cast throws.
        return (AbstractOdaFrontModelLoader) super.getUserModelLoader();
    }

    @Override
    protected AbstractOdaFrontModelLoader getDefaultUserModelLoader() {
        // Without a model there is no default loader.
        return Optional.ofNullable(getSceneModel())
                .map(odaFrontModel -> new OdaFrontModelLoader(odaFrontModel.getDatabase(), odaFrontModel))
                .orElse(null);
    }

    /**
     * The root instances shown, in display order. The list is a copy; changing it does not
     * change the view. Without a model it is empty.
     */
    @Override
    public List<Instance> getInstance() {
        // The cast lets the Optional carry List<Instance>; without a model a new empty list comes
        // back on each call.
        return Optional.ofNullable(getSceneModel())
                .map(odaFrontModel -> (List<Instance>) new ArrayList<>(odaFrontModel.getInstance()))
                .orElseGet(() -> new ArrayList<>(2));
    }

    /**
     * The front symbol of the instance in the category, or null if the view does not show it
     * there.
     */
    public OdaFrontInstance getOdaFrontInstance(FrontCategory frontCategory, Instance instance) {
        final OdaSceneCategory odaSceneCategory = Optional.ofNullable(getOdaSceneRoot())
                .map(odaFrontRoot -> odaFrontRoot.getOdaSceneCategory(frontCategory))
                .orElse(null);
        // No root, or no category for it, gives null.
        if (Objects.isNull(odaSceneCategory)) {
            return null;
        }
        final Object odaSceneSymbol = odaSceneCategory.getOdaSceneSymbol(instance);
        // A symbol of another type counts as not shown.
        return odaSceneSymbol instanceof OdaFrontInstance ? (OdaFrontInstance) odaSceneSymbol : null;
    }

    /** Switches the layer off or on; returns whether its state changed. */
    public boolean setIsOff(OdaLayer odaLayer, boolean isOff) {
        // Nothing is written and no transaction is opened when the layer already has the state.
        if (isOff(odaLayer) != isOff) {
            // The transaction is closed when leaving the block, also when setIsOff throws; then no
            // true is returned.
            try (OdaMemoryTransaction memoryTransaction = new OdaMemoryTransaction()) {
                OdaLayerUtil.setIsOff(getOdDbDatabase(), odaLayer.name(), isOff);
                return true;
            }
        }
        return false;
    }

    public boolean isOff(OdaLayer odaLayer) {
        // The layer is looked up by the enum constant's name.
        return OdaLayerUtil.getIsOff(getOdDbDatabase(), odaLayer.name());
    }
}
