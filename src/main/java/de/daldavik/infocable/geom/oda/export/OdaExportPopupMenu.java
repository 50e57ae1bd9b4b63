/*
 * Adds an export submenu to popup menus opened over OpenGL scene panels. It offers a whole-view
 * PDF for rack scenes only, a fenced-region PDF, DXF and DWG. The DXF and DWG items call
 * OdaExport.export. The PDF items refuse whenever the main view's up vector is not exactly +Y,
 * showing a modeless notice instead. Otherwise the fence item first lets the user pick a rectangle
 * on the scene, and the view item exports the whole view on the event thread.
 */
package de.daldavik.infocable.geom.oda.export;

import com.opendesign.core.OdGeVector3d;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.ui.OpenGLJPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Application;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.infocable.geom.oda.export.pdf.OdaPDFExport;
import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;
import de.daldavik.infocable.geom.oda.export.selection.OdaPDFFenceSelection;
import de.daldavik.infocable.geom.oda.file.OdaFileFilter;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OdaExportPopupMenu implements PopupMenuFunction {

    private static final Icon EXPORT_ICON = ImgUtil.createIcon("document-export.svg", ImgSize.SMALL.getSize());
  
    /**
     * The fence icon is the frame icon layered with a mouse marker, so it differs from the plain
     * export icon.
     */
    private static final Icon EXPORT_FENCE_ICON = IfcaImg.getLayeredIcon(IfcaImg.getIcon("modules/routing/rahmen.svg", ImgSize.SMALL), IfcaIconType.MOUSE);

    /**
     * Returns an empty list for any component that is not an OpenGLJPanel, otherwise exactly one
     * submenu.
     */
    public List<Component> getPopupMenuComponents(final Component mouseEventComponent, final Point mouseEventPoint, final Object[] pickedPopupData) {
        final List<Component> menuComponents = new ArrayList<>(2);
        if (mouseEventComponent instanceof OpenGLJPanel) {
            final OpenGLJPanel openGLJPanel = (OpenGLJPanel) mouseEventComponent;
            menuComponents.add(createExportMenu(mouseEventComponent, openGLJPanel.getSceneType(), openGLJPanel.getOdDbDatabase()));
        }
        return menuComponents;
    }

    private JMenu createExportMenu(final Component parent, final SceneType sceneType, final OdDbDatabase odDbDatabase) {
        final String menutext = OdaExportResourceUtil.getString("9a0d1311-97c7-4d83-9471-74b1ebe04bf9");
        final JMenu jMenu = new JMenu(menutext);
        jMenu.setIcon(EXPORT_ICON);
        // The whole-view PDF item is listed first and only for rack scenes; the other three items
        // are always present.
        if (sceneType == SceneType.Rack) {
            jMenu.add(createPDFExportJMenuItem(parent, odDbDatabase, OdaFileFilter.PDF_VIEW));
        }
        jMenu.add(createPDFExportJMenuItem(parent, odDbDatabase, OdaFileFilter.PDF_FENCE));
        jMenu.add(createExportJMenuItem(parent, odDbDatabase, OdaFileFilter.DXF));
        jMenu.add(createExportJMenuItem(parent, odDbDatabase, OdaFileFilter.DWG));
        return jMenu;
    }

    private JMenuItem createExportJMenuItem(final Component parent, final OdDbDatabase odDbDatabase, final OdaFileFilter odaFileFilter) {
        final JMenuItem jMenuItem = new JMenuItem(odaFileFilter.getText(), EXPORT_ICON);
        jMenuItem.setToolTipText(odaFileFilter.getTooltipText());
        jMenuItem.addActionListener((evt) -> OdaExport.export(parent, odDbDatabase, odaFileFilter));
        return jMenuItem;
    }

    /**
     * Builds an item without an icon that hands the database and filter to OdaSVGExport.export.
     */
    private JMenuItem createSVGExportJMenuItem(final Component parent, final OdDbDatabase odDbDatabase, final OdaFileFilter odaFileFilter) {
        final JMenuItem jMenuItem = new JMenuItem(odaFileFilter.getText());
        jMenuItem.setToolTipText(odaFileFilter.getTooltipText());
        jMenuItem.addActionListener((evt) -> OdaSVGExport.export(parent, odDbDatabase, odaFileFilter));
        return jMenuItem;
    }

    private JMenuItem createPDFExportJMenuItem(final Component parentComponent, final OdDbDatabase odDbDatabase, final OdaFileFilter odaFileFilter) {
        final JMenuItem jMenuItem = new JMenuItem(odaFileFilter.getText(), getPDFExportJMenuItemIcon(odaFileFilter));
        jMenuItem.setToolTipText(odaFileFilter.getTooltipText());
        // The up vector is read when the item is clicked, not when the menu is built, so it
        // reflects the current view orientation.
        jMenuItem.addActionListener((evt) -> {
            if (parentComponent instanceof OpenGLJPanel) {
                OpenGLJPanel openGLJPanel = (OpenGLJPanel) parentComponent;
                if (isRotated(openGLJPanel.getJOdaSceneViewPanel().getMainOdGsView().upVector())) {
                    showErrorMessage();
                } else if (odaFileFilter == OdaFileFilter.PDF_FENCE) {
                    // The callback receives the two corner points picked on the scene view panel
                    // and exports that region.
                    new OdaPDFFenceSelection(openGLJPanel.getJOdaSceneViewPanel(), (Point fenceStartPoint, Point fenceEndePoint) -> {
                        odaPDFExport(openGLJPanel, fenceStartPoint, fenceEndePoint);
                    });
                } else {
                    // Runs the whole-view export after the current menu event has been handled;
                    // both fence points are passed as null.
                    SwingUtilities.invokeLater(() -> {
                        odaPDFExport(openGLJPanel, null, null);
                    });
                }
            }
        });
        return jMenuItem;
    }

    private Icon getPDFExportJMenuItemIcon(final OdaFileFilter odaFileFilter) {
        if (odaFileFilter == OdaFileFilter.PDF_FENCE) {
            return EXPORT_FENCE_ICON;
        }
        return EXPORT_ICON;

    }

    /**
     * Uses exact comparison, so only (0, 1, 0) counts as unrotated: (1, 0, 0) or even (0, 0.9999,
     * 0) counts as rotated.
     */
    private boolean isRotated(final OdGeVector3d upVector) {
        if (upVector.getX() == 0.0 && upVector.getY() == 1.0 && upVector.getZ() == 0.0) {
            return false;
        }
        return true;
    }

    /**
     * Logs the message at INFO and shows it in a modeless dialog centred on the main window. The
     * dialog is made visible later on the event thread, so the click handler returns at once.
     */
    private void showErrorMessage() {
        final String title = OdaExportResourceUtil.getString("2117d76c-ccfe-4d3c-a1c8-8ba6f192d743");
        final String message = String.format(OdaExportResourceUtil.getString("8e3c06d5-1633-4bad-8be8-189b700456eb"));
        final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        final JDialog dialog = jOptionPane.createDialog(getMainWindow(), title);
        OpenGLPainted.LOG.log(Level.INFO, message);
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        dialog.setLocationRelativeTo(getMainWindow());
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
    }


    /**
     * Uses the application's main frame when an application instance exists, its frame is present
     * and it is a Window. In every other case it uses SwingUtil's active window.
     */
    private Window getMainWindow() {
        return Optional.ofNullable(Application.getInstance())
                .map((application) -> application.getMainFrame()).filter((optinalJFrame) -> optinalJFrame.isPresent()).map((optinalMainFrame) -> optinalMainFrame.get())
                .filter(Window.class::isInstance)
                .map(Window.class::cast)
                .orElseGet(() -> {
                    return SwingUtil.getActiveWindow();
                });
    }

    /**
     * Null points reach OdaPDFExport from the whole-view item; the fence item passes the picked
     * corners.
     */
    private void odaPDFExport(final OpenGLJPanel openGLJPanel, final Point fenceStartPoint, Point fenceEndePoint) {
        OdaPDFExport.exportPDF(openGLJPanel.getJOdaSceneViewPanel(), fenceStartPoint, fenceEndePoint);
    }

}
