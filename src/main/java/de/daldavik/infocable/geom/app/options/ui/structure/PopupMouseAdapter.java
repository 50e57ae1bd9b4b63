/*
 * Builds and shows the popup menu of structures for the structure choice tree and for the panel's
 * popup button. Mouse events on the tree, or a direct call to showPopup, pick one of three cases:
 * children of the selected structures plus the delete action, children of the clicked structure,
 * or the top-level structures. Candidates come from the text options of the scene view panel, and
 * any structure already on the path of a structure that TextSymbolControl holds for the scene type
 * is left out. Subclasses supply the menu item for each structure through createMenuItem.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.options.database.ViewOptions;
import de.daldavik.infocable.geom.app.options.database.text.TextOptions;
import de.daldavik.infocable.geom.app.options.res.ViewSettingsResourceUtil;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.model.catalog.Structure;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

abstract class PopupMouseAdapter extends MouseAdapter {

	private final TextSymbolControl textNodeUpdate;
	private final JSceneViewPanel<?, ?> sceneViewPanel;
	private final Action deleteAction;

	PopupMouseAdapter(JSceneViewPanel<?, ?> viewPanel, TextSymbolControl nodeUpdate,
			Action delAction) {
		super();
		this.textNodeUpdate = nodeUpdate;
		this.sceneViewPanel = viewPanel;
		this.deleteAction = delAction;
	}

	/**
	 * The popup trigger fires on press on some platforms and on release on others, so all three
	 * mouse handlers delegate and showPopup checks isPopupTrigger itself.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			// The adapter is only ever attached to a JTree, so the event source can be cast.
			var labelChoiceTree = (JTree) evt.getSource();

			var clickedPath = labelChoiceTree.getPathForLocation(evt.getX(), evt.getY());
			var selPaths = labelChoiceTree.getSelectionPaths();

			showPopup(selPaths, clickedPath, evt.getPoint(), labelChoiceTree);
		}
	}

	/**
	 * A selection takes precedence over the clicked path; with neither, only structures without a
	 * parent are offered.
	 */
	void showPopup(TreePath[] selectedPaths, TreePath clickedPath, Point pnt, Component invoker) {

		var popupMenu = new JPopupMenu(
				ViewSettingsResourceUtil.getString("e74f1f06-cc5b-4c03-9230-5a6681d852fa"));

		if (selectedPaths != null && selectedPaths.length > 0) {

			addSelectedStructures(popupMenu, selectedPaths);

		} else if (clickedPath != null) {

			addClickedStructures(popupMenu, clickedPath);

		} else {

			addAvailableStructures(popupMenu, structure -> {
				return Objects.isNull(structure.getParent());
			});

		}

		// The menu is not shown when no item was added, for example when every top-level structure
		// is already chosen.
		if (popupMenu.getComponentCount() > 0)
			popupMenu.show(invoker, pnt.x, pnt.y);
	}

	/**
	 * Adds the available children of every selected structure, then the delete action, so this
	 * case always yields a non-empty menu.
	 */
	private void addSelectedStructures(JPopupMenu popupMenu, TreePath[] selectedPaths) {
		for (var tp : selectedPaths) {

			Structure parentStructure = (Structure) ((DefaultMutableTreeNode) tp.getLastPathComponent())
					.getUserObject();

			addAvailableStructures(popupMenu, structure -> {
				return Objects.equals(parentStructure, structure.getParent());
			});

		}

		// The separator goes in only when structure items precede it, so the delete action never
		// sits under a lone separator.
		if (popupMenu.getComponentCount() > 0)
			popupMenu.addSeparator();

		popupMenu.add(deleteAction);
	}

	private void addClickedStructures(JPopupMenu popupMenu, TreePath clickedPath) {
		var parentStructure = (Structure) ((DefaultMutableTreeNode) clickedPath.getLastPathComponent())
				.getUserObject();

		addAvailableStructures(popupMenu, structure -> {
			return Objects.equals(parentStructure, structure.getParent());
		});
	}

	private void addAvailableStructures(JPopupMenu popupMenu, Predicate<Structure> predicateStructure) {

		for (var availableStructure : getAvailable(sceneViewPanel))
			if (predicateStructure.test(availableStructure))
				addMenuItem(popupMenu, availableStructure);
	}

	private void addMenuItem(JPopupMenu popupMenu, Structure structure) {
		var sceneGraphType = sceneViewPanel.getSceneType();

		if (!isSelectedStructure(sceneGraphType, structure))
			popupMenu.add(createMenuItem(structure));
	}

	/**
	 * Checks each chosen structure and every structure on its path, so a structure counts as
	 * chosen when it or any element of that path equals it; null entries are skipped.
	 */
	private boolean isSelectedStructure(SceneType sceneGraphType, Structure structure) {
		for (var selectedStructures : textNodeUpdate.getStructures(sceneGraphType))
			if (selectedStructures != null)
				for (var selectedStructure : Structure.getPath(selectedStructures))
					if (Objects.equals(structure, selectedStructure))
						return true;

		return false;
	}

	/**
	 * Yields an empty iterable when the panel has no text options, so the menu then gets no
	 * structure items.
	 */
	private Iterable<Structure> getAvailable(JSceneViewPanel<?, ?> sceneViewPanel) {
		return ViewOptions.getTextOptions(sceneViewPanel)
				.map(TextOptions::getAllStructures)
				.orElse(Collections::emptyIterator);
	}

	/**
	 * Called once per offered structure while the menu is built; the returned item is added as it
	 * is.
	 */
	abstract JMenuItem createMenuItem(Structure structure);

}
