/*
 * Subclass whose paint2D only delegates to HeaderPaintListener, so it draws the same header and
 * footer; addPanelWithButtons builds and configures a red FlowLayout panel.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class HeaderPaintListenerServer extends HeaderPaintListener {

    /**
     * The implicit super() call registers the listener for the VIEW_FOREGROUND canvas.
     */
    public HeaderPaintListenerServer(){

    }

    public void addPanelWithButtons(int widthOfView) {
        JPanel sidebar = new JPanel();
        sidebar.setBackground(Color.RED);
        sidebar.setLocation(10, 10);
        sidebar.setVisible(true);
        sidebar.setLayout(new FlowLayout());
    }


    @Override
    public void paint2D(JSceneViewPanel<?, ?> pnl, J2DCanvasType canvasType, Graphics2D g) {
        super.paint2D(pnl, canvasType, g);

    }
}
