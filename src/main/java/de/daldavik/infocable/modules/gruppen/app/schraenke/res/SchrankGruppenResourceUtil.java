package de.daldavik.infocable.modules.gruppen.app.schraenke.res;

import java.util.ResourceBundle;

/**
 * {@link ResourceBundle}-Helferklasse für die Ressourcenbezeichnungen der Schrankgruppen.
 */
public class SchrankGruppenResourceUtil {

    /**
     * Der Basisname des Ressource-Bundles {@code schraenke} im Paket dieser Klasse.
     */
    private static final String BASE_NAME = SchrankGruppenResourceUtil.class.getPackage().getName() + ".schraenke";

    /**
     * Das Ressource-Bundle, welches alle benötigten Ressourcenbezeichnungen in diesem Paket enthält.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    /**
     * Privater Konstruktor der Hilfsklasse.
     */
    private SchrankGruppenResourceUtil() {
    }

    /**
     * Gibt den zur angegebenen Resource-ID passenden String aus dem {@link ResourceBundle} zurück.
     *
     * @param resourceKey die Resource-ID.
     * @return die zur ID gespeicherte Zeichenkette.
     */
    public static String getString(String resourceKey) {
        // Throws MissingResourceException for an unknown key rather than returning null or a
        // default.
        return RESOURCE.getString(resourceKey);
    }
}
