/*
 * Builds header rows for a schema layout view as two-column String arrays. When a layout has been
 * created, the rows come from the current selection's structured list. Otherwise, if the view is
 * idle, a single dash row stands in for the missing path. Two extra rows are appended while the
 * view is still layouting.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.infocable.model.schema.Layout;

import java.util.ArrayList;
import java.util.List;

public class HeaderHelperUtil {
    private HeaderHelperUtil() {
        //Nothing to do here
    }

    public static List<String[]> help(String noSignalPath,
                                       String searchingForSignalPath, SchemaLayoutView<?, ?> layoutView, boolean created) {
        Layout currentLayout = layoutView.getCurrentLayout();
        List<String[]> sList = new ArrayList<>(2);
        // This replaces the empty list, so any later rows are added to the list that the selection
        // returned.
        if (created) {
            sList = currentLayout.getSelection().createStructuredList();
        } else if (!layoutView.isLayouting()) {
            sList.add(createNoSignalpath(noSignalPath));
        }
        // Example: not created and layouting gives two rows, one empty pair and then the searching
        // text with "...".
        if (layoutView.isLayouting()) {
            sList.addAll(searchingFor(searchingForSignalPath));
        }
        return sList;
    }

    private static String[] createNoSignalpath(String noSignalPath) {
        String dash = "-";
        // For input "none" the row is "-" and "none-".
        String[] result = {dash, noSignalPath + dash};
        return result;
    }

    private static List<String[]> searchingFor(String searchingForSignalPath) {
        List<String[]> sList = new ArrayList<>(2);
        sList.add(new String[]{"", ""});
        sList.add(new String[]{searchingForSignalPath, "..."});
        return sList;
    }

}
