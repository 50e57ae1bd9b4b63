/*
 * Wraps a text database object as IfcaData: the superclass holds its text net object, while
 * getTextData returns the text object that was passed in.
 */
package de.daldavik.infocable.app.data;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;

public class IfcaTextData extends IfcaData {
    private final TextDbObject textElement;

    public IfcaTextData(TextDbObject textDbObject, DataState state) {
        super(textDbObject.getTextNetObject(), state);
        this.textElement = textDbObject;
    }            

    public final TextDbObject getTextData() {
        return textElement;
    }
    
    
}
