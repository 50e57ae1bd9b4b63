/*
 * Shows, on Alt+F9, a text report on the nodes under the mouse. mouseMoved remembers the last
 * mouse point; the key handler picks at that point with a J2DPicking on the view's scene root,
 * asks the registered plugins for each hit's short name and info, and writes the text into one
 * reusable dialog that removeNotify disposes. The shared DF format, German symbols with at most
 * three decimals, is also used by other view controls for their numbers.
 */
package de.daldavik.cafm.geom.j2d.view.event.info;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.J2DViewControl;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.cafm.geom.scene.model.info.InformationPlugin;
import de.daldavik.cafm.geom.scene.model.info.InformationPluginSupport;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows with Alt+F9 what the information plugins say about the nodes under the mouse.
 */
public class J2DSceneGraphInformation extends J2DViewControl {

    /** The number format of the information texts. */
    public static final DecimalFormat DF = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY));

    private final InformationPluginSupport<J2DNode> pluginSupport = new InformationPluginSupport<>();
    /**
     * Null until the mouse first moves over the view, so Alt+F9 before that does nothing.
     */
    private Point mousePoint;
    /**
     * Built on the first report and reused for later ones.
     */
    private JDialog dialog;

    public J2DSceneGraphInformation(J2DView j2DView) {
        super(j2DView);
    }

    public void addPlugin(InformationPlugin<? super J2DNode> plugin) {
        pluginSupport.addPlugin(plugin);
    }

    public String format(double value) {
        // DecimalFormat keeps internal state while formatting, so calls through this method lock
        // the shared instance.
        synchronized (DF) {
            return DF.format(value);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mousePoint = e.getPoint();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The extended modifier mask tests whether Alt is held; consuming the event stops later
        // listeners from acting on the same key.
        if (e.getKeyCode() == KeyEvent.VK_F9 && (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0 && mousePoint != null) {
            e.consume();
            showInformation(getInformation(mousePoint));
        }
    }

    /**
     * @return the information about the nodes at the view point, most specific first
     */
    public String getInformation(Point viewPoint) {
        // A null root means the view's scene root, with default settings: outline picking in a
        // square of 6 pixels, which at scale 2 is 3 world units.
        List<J2DNode> nodes = new J2DPicking(null).pickAtPoint(getJComponent(), getJComponent().cnvViewToWorld(viewPoint));
        StringBuilder text = new StringBuilder();
        for (J2DNode node : nodes) {
            // Each hit adds its short name on one line, then its info text.
            text.append(pluginSupport.getShortName(node)).append('\n').append(pluginSupport.getInfo(node)).append('\n');
        }
        return text.toString();
    }

    private void showInformation(String text) {
        if (dialog == null) {
            dialog = new JDialog(SwingUtilities.getWindowAncestor(getJComponent()));
            JTextArea area = new JTextArea(25, 70);
            area.setEditable(false);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            dialog.add(new JScrollPane(area));
            dialog.pack();
            dialog.setLocationRelativeTo(getJComponent());
        }
        ((JTextArea) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView()).setText(text);
        dialog.setVisible(true);
    }

    @Override
    public void removeNotify() {
        // Disposing frees the dialog window; clearing the field makes a later report build a new
        // dialog.
        super.removeNotify();
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
