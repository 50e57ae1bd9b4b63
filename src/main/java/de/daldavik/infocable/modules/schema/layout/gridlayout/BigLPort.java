/*
 * An LPort with its own width, which starts at PORT_WIDTH (45) and can be changed with setWidth.
 * Both constructors pass their arguments straight to LPort.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.graph.LPort;

/**
 * An LPort with an adjustable width
 */
public class BigLPort extends LPort {

    public static final double PORT_WIDTH = 45;
    private double width = PORT_WIDTH;
    
    public BigLPort(LNode parent) {
        super(parent);
    }

    public BigLPort(LNode parent, Object data) {
        super(parent, data);
    }       

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    
}
