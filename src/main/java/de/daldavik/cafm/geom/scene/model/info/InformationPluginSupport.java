package de.daldavik.cafm.geom.scene.model.info;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Holds information plugins and asks them in the order they were added; the first plugin that
 * describes an object gives its information.
 *
 * @param <T> type of the described objects
 */
public class InformationPluginSupport<T> {

    /**
     * Copy-on-write, so plugins may be added or removed while first() iterates over a snapshot.
     */
    private final List<InformationPlugin<? super T>> plugins = new CopyOnWriteArrayList<>();

    public InformationPluginSupport() {
    }

    public void addPlugin(InformationPlugin<? super T> plugin) {
        plugins.add(Objects.requireNonNull(plugin));
    }

    public void removePlugin(InformationPlugin<? super T> plugin) {
        plugins.remove(plugin);
    }

    public List<InformationPlugin<? super T>> getPlugins() {
        // Returns the live list. Changes made through it change this support.
        return plugins;
    }

    /**
     * @return the information text of the first plugin describing the object, empty if none does
     */
    public String getInfo(T t) {
        // Only null passes to the next plugin. The default getInfo never returns null, so a plugin
        // that does not override it answers for every object.
        String info = first(plugin -> plugin.getInfo(t));
        return info == null ? "" : info;
    }

    /**
     * @return the short name of the first plugin describing the object, else its string form
     */
    public String getShortName(T t) {
        String name = first(plugin -> plugin.getShortName(t));
        // A null object with no describing plugin gives "null".
        return name == null ? String.valueOf(t) : name;
    }

    private String first(Function<InformationPlugin<? super T>, String> function) {
        for (InformationPlugin<? super T> plugin : plugins) {
            String text = function.apply(plugin);
            // The first non-null answer wins, so the order in which plugins are added decides.
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
