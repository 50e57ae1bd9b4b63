/*
 * Lists the move, rotate and scale transforms, each carrying a tooltip resource key and its own
 * getIcon override mapped to an IconName. getName returns the plain constant name, while only the
 * tooltip goes through DxfReferencesResourceUtil.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import javax.swing.Icon;

public enum TransformType {

    Move("5778a926-d0ac-4abd-9336-2da4a7860991") {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.MOVE, imgSize);
        }
    }, Rotate("36cf324f-3f28-452f-873f-5ce56869c69b") {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.ROTATE, imgSize);
        }
    }, Scale("10857849-2dd5-4055-a25b-64ec1e992e39") {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.SCALE, imgSize);
        }
    }
    
    ;
    
    private final String ttKey;
    
	private TransformType(String ttKey) {
	    this.ttKey = ttKey;
    }
    
	/**
	 * Returns name(), so the text equals the constant identifier and is not looked up in
	 * resources.
	 */
	public String getName() {
	    return name();
	}
	
	public String getToolTip() {
	    return DxfReferencesResourceUtil.getString(ttKey);
	}
	
	/**
	 * Each constant must override this, so adding a constant without an icon mapping fails to
	 * compile.
	 */
	public abstract Icon getIcon(ImgSize imgSize);
}
