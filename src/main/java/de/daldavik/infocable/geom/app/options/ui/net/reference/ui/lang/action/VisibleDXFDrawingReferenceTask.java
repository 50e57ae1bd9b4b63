/*
 * Shows or hides one DXF reference node in a scene view. When the node is being shown, its DXF
 * document is loaded into the node's instance first. The visibility is then set, two-dimensional
 * views are repainted, and saving the new visibility is queued on the Swing event thread. The
 * progress, if any, is cancelled in every case.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;

import java.util.Optional;

import javax.swing.SwingUtilities;

public class VisibleDXFDrawingReferenceTask implements Runnable {

    private final DXFReferenceLoaderUtil dxfReferenceLoaderUtil;
    private final JSceneViewPanel<?, ?> jSceneGraphViewPanel;
    private final Progress progress;
    private final DXFReferenceNode dxfReferenceNode;
    private final boolean visible;

    public VisibleDXFDrawingReferenceTask(final DXFReferenceLoaderUtil dxfReferenceLoaderUtil,
                                          final JSceneViewPanel<?, ?> viewPanel,
                                          final Progress progress,
                                          final DXFReferenceNode dxfReferenceNode,
                                          final boolean visible) {
        this.dxfReferenceLoaderUtil = dxfReferenceLoaderUtil;
        this.jSceneGraphViewPanel = viewPanel;
        this.progress = progress;
        this.dxfReferenceNode = dxfReferenceNode;
        this.visible = visible;
    }

    @Override
    public void run() {
        try {
            // The document is loaded only when the node is made visible; hiding it skips the load.
            if (visible) {
                dxfReferenceLoaderUtil.loadDXFDocument(dxfReferenceNode.getInstance(),
                        dxfReferenceNode.getDXFDocument());
            }
            // The visibility is set whether or not loading was needed, and only after any load has
            // finished.
            dxfReferenceNode.getInstance().setVisible(visible);
            // Only two-dimensional views are repainted here; other view dimensions are left to
            // refresh on their own.
            if (jSceneGraphViewPanel.getSceneViewDimension() == SceneViewDimension.TwoDimensional) {
                if (jSceneGraphViewPanel instanceof J2DIfcaImageView)
                    ((J2DIfcaImageView) jSceneGraphViewPanel).revalidateRepaint();
                jSceneGraphViewPanel.revalidateRepaint();
            }
            // Saving is posted to the event dispatch thread and runs later. It may therefore run
            // after the progress has already been cancelled in the finally block below.
            SwingUtilities.invokeLater(()
                    -> dxfReferenceLoaderUtil.saveDXFReferenceNodeVisibility(dxfReferenceNode, visible));
        } finally {
            // The progress may be null, and it is cancelled even if loading or repainting throws.
            Optional.ofNullable(progress).ifPresent(Progress::cancel);
        }
    }
}
