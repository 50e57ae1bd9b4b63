package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für Instanzen: Name, Katalogobjekt mit Struktur, Symbol, Beschreibung und Status.
 * Die statischen Teile nutzen auch die Tooltips der besonderen Instanzen.
 */
class InstanceTooltip extends AbstractTooltip<Instance> {

    private final String symbolName;

    /**
     * @param symbolName Name des dargestellten Symbols; null oder leer, wenn keins gezeigt wird
     */
    InstanceTooltip(Supplier<IfcaDatabase> supplier, String symbolName) {
        super(supplier);
        this.symbolName = symbolName;
    }

    /**
     * A null instance gives no tooltip. A runtime error is logged and yields "".
     */
    @Override
    public String getTooltipText(Instance instance) {
        // Only this case yields null; every failure below yields "".
        if (Objects.isNull(instance)) {
            return null;
        }
        try {
            // Each part is either "" or ends with its own LINE_BREAK, so missing parts leave no
            // empty lines. The debug part has no break and therefore comes last.
            return HTML_START
                    + instance.getName() + LINE_BREAK
                    + getCatalogObjectText(instance.getCatalogObject())
                    + getSymbolNameText()
                    + getDescription(instance)
                    + getStatusText(instance)
                    + getDebugInfo(instance, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * The structure line is added only when the catalogue object has a structure.
     */
    private String getCatalogObjectText(CatalogObject catalogObject) {
        if (Objects.isNull(catalogObject)) {
            return "";
        }
        return catalogObject.getName() + LINE_BREAK
                + Optional.ofNullable(catalogObject.getStructure()).map(s -> getStructureText(s) + LINE_BREAK).orElse("");
    }

    /**
     * Blank names count as none; the symbol is set in italics on its own line.
     */
    private String getSymbolNameText() {
        return Optional.ofNullable(symbolName)
                .filter(name -> !name.isBlank())
                .map(name -> "<i>" + name + "</i>" + LINE_BREAK)
                .orElse("");
    }

    /**
     * The description on its own line, cut to {@link #MAX_DESCRIPTION} characters with an
     * ellipsis; "" when the instance has none.
     */
    static String getDescription(Instance instance) {
        // The instance must not be null. Trimming comes before the length check, so surrounding
        // spaces neither count toward MAX_DESCRIPTION nor make a blank text visible. A longer text
        // keeps exactly MAX_DESCRIPTION characters, followed by the &hellip; entity.
        return Optional.ofNullable(instance.getDescription())
                .map(String::trim)
                .filter(description -> !description.isEmpty())
                .map(description -> description.length() > MAX_DESCRIPTION
                        ? description.substring(0, MAX_DESCRIPTION) + "&hellip;"
                        : description)
                .map(description -> description + LINE_BREAK)
                .orElse("");
    }

    /**
     * In debug mode the class and database id of the object, in gray; otherwise "".
     */
    static String getDebugInfo(IfcaDatabaseObject object, boolean debug) {
        // getId() must return an integral type for %d. For example, a Tkn with id 42 gives "Tkn
        // id=42" in gray. No line break is appended, so callers put this part last.
        if (!debug || Objects.isNull(object)) {
            return "";
        }
        return String.format("<font color='gray'>%s&nbsp;id=%d</font>", object.getClass().getSimpleName(), object.getId());
    }
}
