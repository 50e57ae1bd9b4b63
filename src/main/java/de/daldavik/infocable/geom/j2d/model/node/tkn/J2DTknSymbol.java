/*
 * Supplies the path and colour for a Tkn cross symbol. The path is built once through the
 * TknSymbol default, which supplies coordinates to createCrossSymbol, and then cached statically,
 * so every instance returns the same Path2D object, which callers should therefore not modify.
 */
package de.daldavik.infocable.geom.j2d.model.node.tkn;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.app.model.symbol.TknSymbol;
import de.daldavik.infocable.geom.j2d.model.symbol.PaintableAndPickable2D;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.Objects;

class J2DTknSymbol implements TknSymbol<Path2D>, PaintableAndPickable2D {

    private static Path2D crossSymbolPath2D = null;

    private final Tkn tkn;

    J2DTknSymbol(Tkn t) {
        this.tkn = t;
    }

    @Override
    public void paint(Graphics2D g) {
        // The colour is set only when the graphics uses attributes; otherwise the cross is drawn
        // in the colour already set.
        if (J2DUtil.isUseAttributes(g)) {
            g.setColor(TknSymbol.getTknColor(tkn));
        }
        g.draw(getCrossSymbol());
    }

    @Override
    public Shape[] getShapes() {
        return new Shape[]{getCrossSymbol()};
    }

    @Override
    public Path2D getCrossSymbol() {
        // Einmal erzeugt und für alle Instanzen zwischengespeichert
        if (Objects.isNull(crossSymbolPath2D)) {
            crossSymbolPath2D = TknSymbol.super.getCrossSymbol();
        }
        return crossSymbolPath2D;
    }

    @Override
    public Path2D createCrossSymbol(Double[][] xyCoordinates) {
        Path2D path2D = new Path2D.Double();
        // Points 0 to 1 and 2 to 3 form two separate strokes, and the moveTo between them keeps
        // the two lines from joining.
        path2D.moveTo(xyCoordinates[0][0], xyCoordinates[0][1]);
        path2D.lineTo(xyCoordinates[1][0], xyCoordinates[1][1]);

        path2D.moveTo(xyCoordinates[2][0], xyCoordinates[2][1]);
        path2D.lineTo(xyCoordinates[3][0], xyCoordinates[3][1]);
        return path2D;
    }

    @Override
    public double getCrossSize() {
        return 9000;
    }



}
