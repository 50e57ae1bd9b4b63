package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Klasse, die alle ResourceBundle Pfade beinhaltet, mit denen gearbeitet wird.
 */
public final class ResourceBundlePath {

    /**
     * Resource Bundle des Patchassistenten
     */
    public static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ResourceBundlePath.class.getName()) + "/patchassistent");

    /**
     * Resource Bundle des IFCA Pakets
     */
    public static final ResourceBundle RESOURCE_RES = ResourceBundle.getBundle("de.daldavik.infocable.model.naming.res.res");

    /**
     * Resource Bundle für J2DSignalpath
     */
    public static final ResourceBundle RESOURCE_SIGNALPATH = ResourceBundle.getBundle("de.daldavik.infocable.modules.signalpath.schema.single.signalpath");

    /**
     * Resource Bundle für eine Klasse und dessen Inhalt, um jeweilige Steckplätze
     * und sonstige Objekte dem Benutzer besser anzuzeigen
     */
    public static final ResourceBundle RESOURCE_SLOT = ResourceBundle.getBundle("de.daldavik.infocable.ui.util.text.res.class");
}
