/*
 * Controls port text symbols as a lazily created singleton. Before the inherited symbol update
 * runs, it gathers the port texts in the scene whose text is still null and has the database fill
 * them in. The port text type selected in PortInstanceTextType decides whether this lookup happens
 * at all. The database comes from the running Application when that implements
 * IfcaDatabaseCompound; without one, neither the fill-in nor the inherited update runs. The
 * text-object predicate limits symbols to port texts and admits free port texts only when they are
 * instance texts.
 */
package de.daldavik.infocable.geom.app.options.util.port;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.text.instance.PortTextMethods;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControlAdapter;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.util.text.OdaTextSymbolCollector;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Texte zu Baueinheiten
 */
public class PortTextSymbolControl extends TextSymbolControlAdapter {

    private PortTextSymbolControl() {
        super();
    }

    public static PortTextSymbolControl getInstance() {
        return PortTextSymbolControlHolder.INSTANCE;
    }

    private static class PortTextSymbolControlHolder {

        private static final PortTextSymbolControl INSTANCE = new PortTextSymbolControl();
    }

    @Override
    public void scale(TextSymbol textSymbol) {
        if (Objects.nonNull(textSymbol)) {
            textSymbol.invalidate();
        }
    }

    @Override
    public void updateTextSymbols(SceneObject sceneRoot) {
        Collection<PortTextDbObject> portTextDbObjects;

        // No lookup happens when the type is NONE, or when it is NAME and the root is a J2DNode;
        // for example, NAME in a J2D scene gives an empty list, so only the inherited update runs.
        if (PortInstanceTextType.getSelected() == PortInstanceTextType.NONE
                || (PortInstanceTextType.getSelected() == PortInstanceTextType.NAME && sceneRoot instanceof J2DNode)) {
            portTextDbObjects = Collections.emptyList();
        } else {
            portTextDbObjects = collectPortTextDbObjects(sceneRoot);
        }
        // With nothing to fill, the inherited update runs at once; otherwise it is passed on as a
        // callback, so it runs only after the database has set the texts.
        if (portTextDbObjects.isEmpty()) {
            super.updateTextSymbols(sceneRoot);
        } else {
            updatePortTextDbObjects(portTextDbObjects, () -> super.updateTextSymbols(sceneRoot));
        }
    }

    private Collection<PortTextDbObject> collectPortTextDbObjects(SceneObject sceneRoot) {
        // Collects the matching text symbols under the root, casts each symbol's instance to
        // PortTextDbObject and keeps those whose text is still null; the cast relies on the
        // scene-symbol predicate letting through only port text symbols.
        return OdaTextSymbolCollector.collectTextSymbols(sceneRoot, predicateTextSceneSymbol())
                .stream()
                .map(textSymbol -> (PortTextDbObject) textSymbol.getInstance())
                .filter(portTextDbObject -> Objects.isNull(portTextDbObject.getText()))
                .collect(Collectors.toList());
    }

    /**
     * Belegt die Texte der Baueinheiten, die bisher NULL sind, über die
     * Datenbank. Anschließend wird die Methode <code>update()</code>
     * aufgerufen.
     */
    public void updatePortTextDbObjects(Collection<PortTextDbObject> portTextDbObjects, Update update) {
        // If no database is found, no text is filled and update is not called, so the caller's
        // refresh is skipped as well.
        IfcaDatabase database = getDatabase();
        if (Objects.nonNull(database)) {
            PortTextMethods portTextMethods = PortTextMethods.getInstance(database);
            portTextMethods.updatePortTextDbObjects(portTextDbObjects);
            update.update();
        }
    }

    private IfcaDatabase getDatabase() {
        // Gives null when there is no application instance or when it does not implement
        // IfcaDatabaseCompound.
        return Optional.ofNullable(Application.getInstance())
                .filter(IfcaDatabaseCompound.class::isInstance)
                .map(viewPanel -> ((IfcaDatabaseCompound) viewPanel).getDatabase())
                .orElse(null);
    }

    @Override
    public Predicate<TextDbObject> predicateTextObject() {
        return super.predicateTextObject()
                .and(textDbObject -> {
                    // Texts that are not port texts are rejected, and ordinary port texts pass
                    // unchanged.
                    boolean accept = textDbObject instanceof PortTextDbObject;
                    // Freie Texte nur, wenn sie Texte der Baueinheit sind
                    if (accept && textDbObject instanceof PortFreeTextDbObject) {
                        accept = ((PortFreeTextDbObject) textDbObject).isInstanceText();
                    }
                    return accept;
                });
    }
}
