package de.daldavik.infocable.model.res;

import de.daldavik.core.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

public class StatusResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(StatusResourceUtil.class.getName()) + "/status";

    /**
     * Cache of bundles already loaded per locale, searched linearly. It is not synchronized, so
     * concurrent first calls may add the same locale twice.
     */
    private static final List<ResourceBundle> RESOURCE_BUNDLES = new ArrayList<>(2);

    /**
     * Bundle for the default locale, loaded once when the class initializes; a missing bundle
     * fails class loading.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private StatusResourceUtil() {
    }

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }

    public static String getString(String resourceKey, Locale locale) {
        return getResourceBundle(locale).getString(resourceKey);
    }

    /**
     * Looks up by the bundle's own locale, which can differ from the requested one after fallback,
     * so such locales miss the cache and are looked up again through ResourceBundle on each call.
     */
    private static ResourceBundle getResourceBundle(Locale locale) {
        ResourceBundle resourceBundle = RESOURCE_BUNDLES.stream()
                .filter(bundle -> Objects.equals(bundle.getLocale(), locale)).findFirst().orElse(null);

        if (Objects.isNull(resourceBundle)) {
            resourceBundle = ResourceBundle.getBundle(BASE_NAME, locale);
            if (!RESOURCE_BUNDLES.contains(resourceBundle)) {
                RESOURCE_BUNDLES.add(resourceBundle);
            }
        }

        return resourceBundle;
    }
}
