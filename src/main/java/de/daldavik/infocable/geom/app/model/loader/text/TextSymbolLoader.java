/*
 * Creates and refreshes the text symbols of a scene object. The public entry first finds the user
 * model root. It then takes either the object itself, when it is a text symbol parent, or every
 * parent collected under that root. A fresh TextDbObjectLoader builds the text data objects, and
 * afterwards a symbol is added for each text object that lacks one and its visibility is updated.
 * Symbol creation runs inside an Oda memory transaction, and its failures are logged.
 */
package de.daldavik.infocable.geom.app.model.loader.text;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.text.factory.TextFontNameFactory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupport;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.app.view.text.TextSymbolUpdateVisibility;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.geom.util.SceneWizard;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public class TextSymbolLoader {

    private final SceneWizard sceneWizard;
    private final IfcaDatabase database;

    /**
     * Besides storing the database, hands it to the shared TextFontNameFactory singleton, so
     * constructing a loader changes that global setting.
     */
    public TextSymbolLoader(IfcaDatabase db) {
        database = Objects.requireNonNull(db);
        sceneWizard = SceneWizard.getInstance(database);
        TextFontNameFactory.getInstance().setDatabase(database);
    }

    public void loadTextSymbols(SceneObject sceneObject) throws InterruptedException, SQLException {
        SceneObject userModelSceneRoot = getUserModelSceneRoot(sceneObject);
        Collection<TextSymbolParent<?>> textSymbolParents;
        // A parent passed directly is loaded alone. Otherwise every parent under the root is
        // handled, and nothing happens when none are found.
        if (sceneObject instanceof TextSymbolParent) {
            textSymbolParents = Arrays.asList((TextSymbolParent<?>) sceneObject);
        } else {
            textSymbolParents = SceneObjectCollector.collectTextSymbolParents(userModelSceneRoot);
        }
        if (!textSymbolParents.isEmpty()) {
            // Text data objects must exist before symbols are added, because addTextSymbols reads
            // them from each support.
            loadTextDbObjects(userModelSceneRoot, sceneObject.getSceneType(), textSymbolParents);
            loadTextSymbols(sceneObject.getSceneType(), textSymbolParents);
        }
    }

    /**
     * For a J2DNode in a Rack scene the root is its rack transform group; otherwise it is the
     * scene model's root. In either case the result is null when no such group or model exists.
     */
    private SceneObject getUserModelSceneRoot(SceneObject sceneObject) {
        if (sceneObject.getSceneType() == SceneType.Rack && sceneObject instanceof J2DNode) {
            return SceneObjectWizard.getJ2DRackTransformGroup(sceneObject).orElse(null);
        } else {
            return Optional.ofNullable(sceneObject.getSceneModel()).map(SceneModel::getSceneRoot).orElse(null);
        }
    }

    public void loadTextDbObjects(SceneObject sceneRoot, SceneType sceneType,
            Collection<TextSymbolParent<?>> textSceneParents) {
        TextDbObjectLoader textDbObjectLoader = new TextDbObjectLoader(database);
        textDbObjectLoader.loadAllTextDbObjects(sceneRoot, sceneType, textSceneParents);
    }

    public void loadTextSymbols(SceneType sceneType, Collection<TextSymbolParent<?>> textSymbolParents)
            throws SQLException, InterruptedException {
        // The transaction is closed after every parent is processed. Any Throwable, including one
        // raised on close, is logged instead of propagated.
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            textSymbolParents.forEach(textSymbolParent -> {
                addTextSymbols(sceneType, textSymbolParent);
                textSymbolParent.getTextSymbols().forEach(this::updateVisibility);
            });
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    private void addTextSymbols(SceneType sceneType, TextSymbolParent<?> textSymbolParent) {
        TextDbObjectSupport textDbObjectSupport = TextDbObjectSupportFactory
                .getTextDbObjectSupport(textSymbolParent.getTextNetObject());
        // Skips text objects already shown by a symbol of this parent, so calling the load again
        // adds only new symbols.
        textDbObjectSupport.getAllTextDbObjects(sceneType)
                .filter(textDbObject -> !containsTextSymbol(textSymbolParent, textDbObject))
                .forEach(textDbObject -> sceneWizard.addTextSymbol(textSymbolParent, textDbObject));
    }

    /**
     * Matches by equals between the text object and each symbol's getInstance() value.
     */
    private boolean containsTextSymbol(TextSymbolParent<?> textSymbolParent, TextDbObject textDbObject) {
        Collection<? extends TextSymbol> textSymbols = textSymbolParent.getTextSymbols();
        return textSymbols.stream()
                .anyMatch(textSymbol -> Objects.equals(textDbObject, textSymbol.getInstance()));
    }

    private void updateVisibility(TextSymbol textSymbol) {
        TextSymbolUpdateVisibility.updateVisibility(textSymbol);
        // Invalidation follows the visibility update so that the symbol reflects its new state.
        textSymbol.invalidate();
    }
}
