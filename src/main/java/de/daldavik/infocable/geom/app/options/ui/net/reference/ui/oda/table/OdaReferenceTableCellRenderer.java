/*
 * Renders the logical-name column, whose value is a DxfReference. It shows the reference's log
 * name with an on or off icon matching its visibility, or the wait text and icon while the
 * reference is busy. Plain strings are shown unchanged with no icon, and any other value gets null
 * text and icon.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table;

import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.ReferencesIcon;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

class OdaReferenceTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -7219275426416046730L;
	
	private static final Icon ON_ICON = ReferencesIcon.getIcon(ReferencesIcon.On, ImgSize.SMALL.getSize());

	private static final Icon OFF_ICON = ReferencesIcon.getIcon(ReferencesIcon.Off, ImgSize.SMALL.getSize());
    
	/**
	 * DefaultTableCellRenderer calls this after applying colours, so overriding it replaces the
	 * default toString text while keeping the selection styling.
	 */
	protected void setValue(Object value) {
        setText(getText(value));
		setIcon(getIcon(value));
	}
	
	private String getText(Object value) {
        if (value instanceof String) {
        	return (String) value;
        }
        else if (value instanceof DxfReference) {
            return getOdaDrawingReferenceText((DxfReference) value);
        }
        else {
        	return null;
        }
	}

    private String getOdaDrawingReferenceText(DxfReference dxfReference) {
        // Busy is checked first, so the wait text replaces the name during a load or delete.
        if (dxfReference.isBusy()) {
            return BePatient.BE_PATIENT;
        } else {
            return dxfReference.getLogName();
        }
    }
    
	private Icon getIcon(Object value) {
	    if (value instanceof DxfReference) {
            return getOdaDrawingReferenceIcon((DxfReference) value);
        } 
	    else {
            return null;
        }

	}
    
	private Icon getOdaDrawingReferenceIcon(DxfReference dxfReference) {
        // A busy reference shows the wait icon whatever its visibility.
        if (dxfReference.isBusy()) {
            return BePatient.ICON_BE_PATIENT;
        } else {
        	if (dxfReference.isVisible()) {
        		return ON_ICON;
        	}
            return OFF_ICON;
        }
    }
    

}
