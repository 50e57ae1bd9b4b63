package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.core.ui.progress.Progress;
import de.daldavik.dxf.viewer.tree.DXFDocumentTree;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JDialog;

/**
 * The <code>LoadDXFDrawingReferenceTask</code> class is responsible for loading
 * DXF drawing references. It processes a
 * collection of {@link DXFReferenceNode} and updates a {@link DXFDocumentTree}
 * accordingly. The class handles the loading of DXF documents and updates the
 * tree structure as well as the UI.
 * 
 */
public class LoadDXFDrawingReferenceTask implements Runnable {

	/**
	 * None of these arguments is null-checked; only progress may be null.
	 */
	private final DXFReferenceLoaderUtil dxfReferenceLoaderUtil;

	private final DXFDocumentTree dxfDocumentTree;

	private final Collection<DXFReferenceNode> dxfReferenceNodes;

	private final JDialog dxfLayerDialog;

	private final Progress progress;

	/**
	 * Constructs a <code>LoadDXFDrawingReferenceTask</code> with the specified
	 * parameters.
	 * 
	 * @param dxfReferenceLoaderUtil The utility for loading DXF references.
	 * @param dxfDocumentTree        The tree structure to be updated with loaded DXF
	 *                               documents.
	 * @param dxfReferenceNodes      A collection of DXF reference nodes to be
	 *                               loaded.
	 * @param dxfLayerDialog         The dialog for managing layers of DXF drawings.
	 * @param progress               The progress indicator for showing loading
	 *                               status.
	 */
	public LoadDXFDrawingReferenceTask(DXFReferenceLoaderUtil dxfReferenceLoaderUtil, DXFDocumentTree dxfDocumentTree,
			Collection<DXFReferenceNode> dxfReferenceNodes, JDialog dxfLayerDialog, Progress progress) {
		this.dxfReferenceLoaderUtil = dxfReferenceLoaderUtil;
		this.dxfDocumentTree = dxfDocumentTree;
		this.dxfReferenceNodes = dxfReferenceNodes;
		this.dxfLayerDialog = dxfLayerDialog;
		this.progress = progress;
	}

	/**
	 * Executes the task of loading DXF documents from the specified nodes. Updates
	 * the {@link DXFDocumentTree} and handles progress indication.
	 */
	@Override
	public void run() {
		try {
			// Nodes are processed in the iteration order of the collection, then the tree is
			// sorted once at the end.
			dxfReferenceNodes.forEach(this::updateDxfDocumentTree);

			dxfDocumentTree.sort();

		} finally {
			// Runs even if loading throws, so the progress is always closed and the layer dialog
			// is always shown.
			Optional.ofNullable(progress).ifPresent(Progress::cancel);
			dxfLayerDialog.setVisible(true);
		}
	}

	private void updateDxfDocumentTree(DXFReferenceNode dxfReferenceNode) {
		// A document is only loaded when the reference has none yet; already loaded references are
		// just refreshed in the tree.
		if (Objects.isNull(dxfReferenceNode.getInstance().getDocument())) {
			dxfReferenceLoaderUtil.loadDXFDocument(dxfReferenceNode.getInstance(),
					dxfReferenceNode.getDXFDocument());
		}
		dxfDocumentTree.updateDocument(dxfReferenceNode.getDXFDocument(), false);
	}

}
