/*
 * Decides which text symbols of a scene are shown and redraws them when structure visibility
 * changes. Static helpers choose the set of controls for a scene type and refresh each one. The
 * default methods send structure add/remove and visibility toggles through updateTextSymbols. That
 * method gathers matching symbols through predicateTextSceneSymbol, rebuilds them inside an ODA
 * memory transaction and repaints the OpenGL canvases of the database. Implementations narrow
 * predicateTextObject to their kind of text and must override getPropertyChangeSupport and
 * getStructureVisibilityPropertyName, because the defaults throw.
 */
package de.daldavik.infocable.geom.app.options.util;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibilitySupport;
import de.daldavik.infocable.geom.app.options.util.instance.FreeTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.instance.InstanceTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.instance.RuleTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortFreeTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortRuleTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.zone.ZoneTextSymbolControl;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolUpdateVisibility;
import de.daldavik.infocable.geom.util.text.OdaTextSymbolCollector;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public interface TextSymbolControl extends StructureVisibilitySupport {

    /**
     * Refreshes each control that belongs to the scene type. The zone control always refreshes;
     * every other control refreshes only when it has a structure visibility for this scene type.
     */
    static void updateAllTextSymbols(final SceneObject sceneRoot,
                                     final SceneType sceneType) {
        final List<TextSymbolControl> textSymbolControls =
                getTextSymbolControls(sceneType);
        textSymbolControls.forEach(textSymbolControl -> {
            if (textSymbolControl instanceof ZoneTextSymbolControl ||
                    textSymbolControl.getStructureVisibility(sceneType).isPresent()) {
                textSymbolControl.updateTextSymbols(sceneRoot);
            }
        });
    }

    /**
     * The capacity of 2 is only a sizing hint. The list grows to 3 entries for most scene types, 4
     * for Net and 6 for Rack, always starting with the instance, free and rule controls in that
     * order.
     */
    static List<TextSymbolControl> getTextSymbolControls(final SceneType sceneType) {
        final List<TextSymbolControl> textSymbolControls = new ArrayList<>(2);
        textSymbolControls.add(InstanceTextSymbolControl.getInstance());
        textSymbolControls.add(FreeTextSymbolControl.getInstance());
        textSymbolControls.add(RuleTextSymbolControl.getInstance());
        // Example: Net adds the zone control (4 controls in all), and Rack adds the three port
        // controls (6 in all). Any other type, Schacht included, keeps only the first three.
        if (sceneType == SceneType.Net) {
            textSymbolControls.add(ZoneTextSymbolControl.getInstance());
        } else if (sceneType == SceneType.Rack) {
            textSymbolControls.add(PortFreeTextSymbolControl.getInstance());
            textSymbolControls.add(PortRuleTextSymbolControl.getInstance());
            textSymbolControls.add(PortTextSymbolControl.getInstance());
        }
        return textSymbolControls;
    }

    /**
     * Does nothing when the scene type has no structure visibility. Otherwise the structure is
     * registered first, so the refresh that follows already sees it.
     */
    default void addStructure(final SceneObject sceneObject,
                              final SceneType sceneType, final Structure structure) {
        getStructureVisibility(sceneType).ifPresent(structureVisibility -> {
            structureVisibility.addStructure(structure);
            updateTextSymbols(sceneObject);
        });
    }

    /**
     * The argument order (sceneType, sceneObject) is the reverse of addStructure's, so callers
     * must not swap them. A missing visibility makes the call a no-op.
     */
    default void removeStructure(final SceneType sceneType,
                                 final SceneObject sceneObject, Structure structure) {
        getStructureVisibility(sceneType).ifPresent(structureVisibility -> {
            structureVisibility.removeStructure(structure);
            updateTextSymbols(sceneObject);
        });
    }

    /**
     * Works on the whole scene root, not a sub-object. With the default scale, each collected
     * symbol is only invalidated.
     */
    default void scaleTextSymbols(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        final SceneObject sceneRoot = jSceneViewPanel.getSceneModel().getSceneRoot();
        collectTextSymbols(sceneRoot).forEach(this::scale);
    }

    /**
     * Sets the visibility for the specified {@link SceneType}.
     *
     * @param sceneRoot {@link SceneObject} whose text symbols are updated.
     * @param sceneType {@link SceneType} to set the visibility for.
     * @param visible   Visibility to toggle to.
     * @return Depending on whether visibility has been changed.
     * @implSpec On success, {@link #updateTextSymbols(de.daldavik.cafm.geom.scene.entity.SceneObject)}
     * is called and a property change is fired.
     */
    @Override
    default ReturnCode setVisible(final SceneObject sceneRoot,
                                  final SceneType sceneType, final boolean visible) {
        // The old state is read before the change so the fired event can carry it.
        // PropertyChangeSupport sends nothing when the old and new values are equal, so re-setting
        // the current value raises no event.
        final boolean oldValue = StructureVisibilitySupport.super.isVisible(sceneType);
        final ReturnCode rc = StructureVisibilitySupport.super
                .setVisible(sceneRoot, sceneType, visible);
        // Any code other than Success skips both the refresh and the event. Subclasses that also
        // react to Continue do so only after this returns.
        if (rc == ReturnCode.Success) {
            updateTextSymbols(sceneRoot);
            getPropertyChangeSupport().firePropertyChange(
                    getStructureVisibilityPropertyName(), oldValue, visible);
        }
        return rc;
    }

    default void addPropertyChangeListener(
            final PropertyChangeListener propertyChangeLister) {
        final PropertyChangeListener[] listeners = getPropertyChangeSupport()
                .getPropertyChangeListeners(getStructureVisibilityPropertyName());
        // Prevents duplicate registration under the property name. Because of this, one
        // removePropertyChangeListener call fully detaches a listener.
        if (Arrays.stream(listeners).noneMatch(l -> Objects.equals(l, propertyChangeLister))) {
            getPropertyChangeSupport().addPropertyChangeListener(
                    getStructureVisibilityPropertyName(), propertyChangeLister);
        }
    }

    default void removePropertyChangeListener(
            final PropertyChangeListener propertyChangeLister) {
        getPropertyChangeSupport().removePropertyChangeListener(
                getStructureVisibilityPropertyName(), propertyChangeLister);
    }

    /**
     * Left unoverridden, this makes setVisible throw after the refresh has already run, and makes
     * listener registration fail. TextSymbolControlAdapter supplies a real instance.
     */
    default PropertyChangeSupport getPropertyChangeSupport() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Same rule as getPropertyChangeSupport: implementations must return a name, because every
     * listener call and every event is keyed on it.
     */
    default String getStructureVisibilityPropertyName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Updates text symbols for specified {@link SceneObject}.
     *
     * @param sceneObject {@link SceneObject} to update text symbol visibility for.
     */
    default void updateTextSymbols(final SceneObject sceneObject) {
        final Collection<TextSymbol> textSymbols
                = collectTextSymbols(sceneObject);
        // An empty collection skips the transaction and the repaint entirely.
        if (!textSymbols.isEmpty()) {
            // The transaction is closed by try-with-resources only after every symbol has been
            // built and invalidated, so all changes fall within one transaction.
            try (final AutoCloseable autoCloseableTransaction
                         = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
                textSymbols.forEach(textSymbol -> {
                    setTextSymbolVisible(textSymbol);
                    textSymbol.invalidate();
                });
            } catch (final Throwable ex) {
                OdErrorLogger.logThrowable(ex);
            }
            // repaint every OpenGL canvas showing this database
            if (sceneObject instanceof OdDbDatabaseCompound) {
                // Only database-backed scene objects trigger a repaint here. Other objects are
                // rebuilt but are not redrawn by this method.
                final OdDbDatabase odDbDatabase
                        = ((OdDbDatabaseCompound) sceneObject).getOdDbDatabase();
                OpenGLPainted.getOpenGLPainted(odDbDatabase).forEach(odOpenGLPainted -> {
                    odOpenGLPainted.getCanvas().display();
                });
            }
        }
    }

    /**
     * The subclass filter is fetched once per call and passed to the collector, which walks the
     * tree under sceneRoot.
     */
    default Collection<TextSymbol> collectTextSymbols(final SceneObject sceneRoot) {
        final Predicate<TextSymbol> predicateTextSymbol =
                predicateTextSceneSymbol();
        return OdaTextSymbolCollector.collectTextSymbols(sceneRoot, predicateTextSymbol);
    }

    /**
     * Returns the {@link SceneCategory}s for which a {@link TextSymbol}
     * might be rendered. Empty by default.
     *
     * @param sceneRoot {@link SceneObject} to retrieve list of {@link SceneCategory}s for.
     * @return Array of {@link SceneCategory}s for which a {@link TextSymbol} might be
     * displayed.
     */
    default SceneCategory[] getSceneCategories(final SceneObject sceneRoot) {
        return new SceneCategory[0];
    }

    /**
     * The symbol is rebuilt first, so the visibility update works on its current content.
     */
    default void setTextSymbolVisible(final TextSymbol textSymbol) {
        textSymbol.build();
        TextSymbolUpdateVisibility.updateVisibility(textSymbol);
    }

    /**
     * By default scaling only marks the symbol invalid, so its size is recomputed when it is next
     * drawn.
     */
    default void scale(final TextSymbol textSymbol) {
        textSymbol.invalidate();
    }

    /**
     * Tests each symbol through its backing text object, so overriding predicateTextObject alone
     * is enough to change what collectTextSymbols returns.
     */
    default Predicate<TextSymbol> predicateTextSceneSymbol() {
        return textSymbol -> predicateTextObject().test(
                textSymbol.getInstance());
    }

    /**
     * Subclasses chain onto this with and(), which short-circuits. Their type checks therefore run
     * only on non-null objects.
     */
    default Predicate<TextDbObject> predicateTextObject() {
        return Objects::nonNull;
    }

}
