/*
 * Shows a DXF document tree in a scrollable utility window with a single close button below it.
 * Closing by the window frame, by Escape or by the button only hides the dialog, so the same
 * instance and tree can be shown again.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.dxf.viewer.tree.DXFDocumentTree;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DxfLayerDialog extends Dialog {

	private static final long serialVersionUID = -1409888867383633434L;

	public DxfLayerDialog(Component parentComponent, DXFDocumentTree dxfDocumentTree) {
		super(SwingUtilities.getWindowAncestor(parentComponent), DxfReferencesResourceUtil.getString("c1f4f8be-a328-4ead-818c-2bc058d340de"), "DxfLayerDialog");
	    initUi(dxfDocumentTree);
	}
	
	@Override
	protected void dialogInit() {
		super.dialogInit();
		setType(Window.Type.UTILITY);
	    setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
	    WindowUtil.closeJDialogWithEscape(this);
	}
	
	private void initUi(DXFDocumentTree dxfDocumentTree) {
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(BorderLayout.CENTER, new JScrollPane(dxfDocumentTree));
		getContentPane().add(BorderLayout.SOUTH, createSingleActionPanel());
		pack();
	}

	private SingleActionPanel createSingleActionPanel() {
		// The anonymous subclass exists only to make the panel use small images.
		final SingleActionPanel singleActionPanel = new SingleActionPanel(ActionType.CLOSE) {
			private static final long serialVersionUID = 7969425215189322435L;

			@Override
			protected ImgSize getImgSize() {
				return ImgSize.SMALL;
			}
		};
		singleActionPanel.addSingleActionListener(evt -> WindowUtil.closeJDialog(this));
		return singleActionPanel;
	}
	
}
