/*
 * Builds a ready-to-use InputSplitter by wiring a DXFEntitySplitter into a new J2DInstanceSplitter
 * and that into the InputSplitter, so instances made here never lack their splitter.
 */
package de.daldavik.infocable.modules.patchassitent.input;

public class InputSplitterFactory {
        
    public static InputSplitter create() {
        InputSplitter inputSplitter = new InputSplitter();
        DXFEntitySplitter dxfEntitySplitter = new DXFEntitySplitter();
        J2DInstanceSplitter j2dInstanceSplitter = new J2DInstanceSplitter();
        j2dInstanceSplitter.setDxfEntitySplitter(dxfEntitySplitter);
        inputSplitter.setJdInstanceSplitter(j2dInstanceSplitter);
        return inputSplitter;
    }
    
}
