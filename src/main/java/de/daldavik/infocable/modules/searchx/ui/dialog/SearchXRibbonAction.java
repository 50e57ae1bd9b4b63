package de.daldavik.infocable.modules.searchx.ui.dialog;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

/**
 * The singleton instance of the search X ribbon action.
 *
 *
 */
public class SearchXRibbonAction extends RibbonAction {

    private static final long serialVersionUID = 3535736678832402471L;

    /**
     * The constructor for direct initialization of a ribbon actions with all
     * properties.
     */
    private SearchXRibbonAction() {
        super(SearchXResourceUtil.getString("a9efe380-6c38-4ed5-ab0b-8a3349e03b88"),
                IfcaImg.getIconByObject(IconName.SEARCH, ImgSize.SMALL.getSize()),
                IfcaImg.getIconByObject(IconName.SEARCH, ImgSize.LARGE.getSize()),
                SearchXResourceUtil.getString("35fb2441-8767-485b-9d60-54b2f5fe537d"));
    }

    /**
     * Returns the singleton instance of the search X ribbon action.
     *
     * @return the singleton instance
     */
    public static SearchXRibbonAction getInstance() {
        return SearchXRibbonActionHolder.INSTANCE;
    }

    private static class SearchXRibbonActionHolder {

        /**
         * Class initialisation of the holder builds the instance exactly once on first access.
         */
        private static final SearchXRibbonAction INSTANCE = new SearchXRibbonAction();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
