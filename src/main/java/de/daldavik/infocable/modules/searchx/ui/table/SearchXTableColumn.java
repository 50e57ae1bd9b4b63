package de.daldavik.infocable.modules.searchx.ui.table;

import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;

import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 * Title: SearchXTableColumn
 * </p>
 * <p>
 * Description: The enumeration represent the UI columns, value returned by method getLabel
 * </p>
 */

public enum SearchXTableColumn {

    // ORDER DEFINES THE COLUMN ORDER
    KTI_NAME("362c0d6a-fb3b-445b-899d-174ef793178e"),

    ST_LABEL("90d244cb-5a6b-4d36-8e18-05098b74b808"),

    KT_KURZBEZ("b63a3407-f590-42bb-bdda-261b5fd43aac");

    /**
     * The resource key is stored, and its text is only looked up when the label is first needed.
     */
    private SearchXTableColumn(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    // PRIVATE MEMBERS
    private final String resourceKey;

    /**
     * Cached on first use; because enum constants are shared, the cache is shared by all tables.
     */
    private String      label;

    // PUBLIC METHODS
    public String getLabel() {
        if (Objects.isNull(label)) {
            label = SearchXResourceUtil.getString(resourceKey);
        }
        return label;
    }

    // PUBLIC STATIC METHODS
    public static String[] getColumnIdentifiers() {
        // Gives the labels in declaration order, which is the order of the table columns.
        return Arrays.stream(SearchXTableColumn.values()).map(SearchXTableColumn::getLabel).toArray(String[]::new);
    }

}
