/*
 * Panel that lets the user choose structures for text symbols of a scene view: a tree of chosen
 * structures, a button that opens the add menu, a popup menu on the tree and a Delete key binding.
 * Every addition, from the menu or from a drop onto the tree, goes through one cached consumer
 * that inserts the structure into the tree and, for Net, Schacht and Rack scenes, hands it to
 * TextSymbolControl on the event thread. Deletion removes selected nodes from the tree and then
 * removes their structures from TextSymbolControl. For those three scene types, the tree is loaded
 * from TextSymbolControl and reloaded whenever the view's database connects or disconnects.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.model.catalog.Structure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class StructureChoicePanel extends JPanel {

	private static final long serialVersionUID = 7534106427318531929L;

	/**
	 * Created by its field initializer, before the constructor body runs, because addStructure and
	 * enableRightPopupButton use it.
	 */
	private final JButton rightPopupButton = new RightPopupButton();
	private final StructureChoiceTree structureChoiceTree;
	private final Action structureDeleteAction;
	/**
	 * Created lazily on the first getStructureConsumer call and then reused for the tree's drops
	 * and every menu item.
	 */
	private Consumer<Structure> structureConsumer;

	/**
	 * Order matters: the tree and the delete action must exist before initUi, the key binding and
	 * the popup handler use them, and the database listener fills a tree that already has its
	 * button.
	 */
	public StructureChoicePanel(JSceneViewPanel<?, ?> sceneViewPanel,
			TextSymbolControl textSymbolControl) {
		super(new BorderLayout());
		this.structureChoiceTree = createStructureChoiceTree(sceneViewPanel, textSymbolControl);
		this.structureDeleteAction = createStructureDeleteAction(sceneViewPanel, textSymbolControl);
		initUi();
		registerKeyEventVkDelete();
		addPopupHandler(sceneViewPanel, textSymbolControl);
		addDatabaseListener(sceneViewPanel, textSymbolControl);
	}

	private StructureChoiceTree createStructureChoiceTree(JSceneViewPanel<?, ?> viewPanel,
			TextSymbolControl textSymbolControl) {
		return new StructureChoiceTree(getStructureConsumer(viewPanel, textSymbolControl));
	}

	private Action createStructureDeleteAction(JSceneViewPanel<?, ?> viewPanel,
			TextSymbolControl textSymbolControl) {
		return new StructureDeleteAction(evt -> removeStructure(viewPanel, textSymbolControl));
	}

	private void removeStructure(JSceneViewPanel<?, ?> viewPanel,
			TextSymbolControl textSymbolControl) {

		// Nothing is selected when this returns null, so pressing Delete then does nothing.
		var selectionPaths = this.structureChoiceTree.getSelectionPaths();
		if (selectionPaths == null)
			return;

		Arrays.stream(selectionPaths)
				.map(TreePath::getLastPathComponent)
				.map(DefaultMutableTreeNode.class::cast)
				.forEach(treeNode -> {

					((DefaultTreeModel) this.structureChoiceTree.getModel())
							.removeNodeFromParent(treeNode);

					SwingUtilities.invokeLater(() -> {

						var sceneGraphModel = viewPanel.getSceneModel();
						var structure = (Structure) treeNode.getUserObject();

						textSymbolControl.removeStructure(sceneGraphModel.getSceneType(),
								sceneGraphModel.getSceneRoot(), structure);

						// Only a two-dimensional view is repainted here.
						if (viewPanel.getSceneViewDimension() == SceneViewDimension.TwoDimensional)
							viewPanel.revalidateRepaint();

					});
				});

	}

	private void initUi() {
		add(createStructureChoiceTreeScrollPane(), BorderLayout.CENTER);
		add(createRightPopupButtonPanel(), BorderLayout.EAST);
	}

	private JScrollPane createStructureChoiceTreeScrollPane() {
		var scrollPane = new JScrollPane(this.structureChoiceTree);

		// Starts at a width of 50 and a height of three tree rows; the user can then drag the
		// bottom edge through MouseResizer.
		scrollPane.setPreferredSize(
				new Dimension(50, this.structureChoiceTree.getRowHeight() * 3));
		// getParent is this panel's parent, so the container holding the whole panel is laid out
		// again after each resize.
		MouseResizer.installMouseResizer(scrollPane, () -> {
			getParent().revalidate();
			getParent().repaint();
		});

		return scrollPane;
	}

	private JPanel createRightPopupButtonPanel() {
		var panel = new JPanel(new VerticalFlowLayout());
		panel.add(this.rightPopupButton);
		return panel;
	}

	private void registerKeyEventVkDelete() {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Delete work while the tree, or anything else
		// inside this panel, has focus.
		var inputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		var actionMap = this.getActionMap();

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		actionMap.put("delete", this.structureDeleteAction);
	}

	private void addPopupHandler(JSceneViewPanel<?, ?> viewPanel,
			TextSymbolControl textSymbolControl) {

		var popupMouseAdapter = createPopupHandler(viewPanel, textSymbolControl);

		this.structureChoiceTree.addMouseListener(popupMouseAdapter);
		// Passes no clicked path and anchors the menu at the top right corner of the button, so
		// without a selection the menu lists the top-level structures.
		this.rightPopupButton.addActionListener(evt -> {
			var dimension = this.rightPopupButton.getSize();
			popupMouseAdapter.showPopup(this.structureChoiceTree.getSelectionPaths(), null,
					new Point(dimension.width, 0), this.rightPopupButton);
		});

		// Keeps the button's enabled state in step with the selection; addStructure updates it as
		// well.
		this.structureChoiceTree.getSelectionModel().addTreeSelectionListener(evt -> {
			enableRightPopupButton();
		});
	}

	private PopupMouseAdapter createPopupHandler(JSceneViewPanel<?, ?> viewPanel,
			TextSymbolControl textNodeUpdate) {

		return new PopupMouseAdapter(viewPanel, textNodeUpdate, this.structureDeleteAction) {
			@Override
			JMenuItem createMenuItem(Structure structure) {
				return new StructureMenuItem(structure,
						getStructureConsumer(viewPanel, textNodeUpdate));
			}
		};

	}

	/**
	 * The consumer is built from the arguments of the first call and cached, so later calls return
	 * it unchanged whatever they pass.
	 */
	public Consumer<Structure> getStructureConsumer(JSceneViewPanel<?, ?> jSceneViewPanel,
			TextSymbolControl textSymbolControl) {

		if (Objects.isNull(this.structureConsumer)) {
			this.structureConsumer = structure -> {
				// The node is added to the tree for every scene type; only Net, Schacht and Rack
				// scenes also pass the structure to TextSymbolControl.
				StructureChoicePanel.this.addStructure(structure);
				if (Stream
						.of(SceneType.Net, SceneType.Schacht, SceneType.Rack)
						.anyMatch(sceneType -> jSceneViewPanel
								.getSceneType() == sceneType)) {
					// The task reads the scene model only when it runs, so it uses the model
					// current at that moment.
					SwingUtilities.invokeLater(() -> {
						var sceneModel = jSceneViewPanel.getSceneModel();
						textSymbolControl.addStructure(sceneModel.getSceneRoot(),
								sceneModel.getSceneType(), structure);
						if (jSceneViewPanel
								.getSceneViewDimension() == SceneViewDimension.TwoDimensional)
							jSceneViewPanel.revalidateRepaint();
					});
				}
			};
		}

		return this.structureConsumer;

	}

	private void addDatabaseListener(JSceneViewPanel<?, ?> jSceneViewPanel,
			TextSymbolControl textSymbolControl) {

		var sceneType = jSceneViewPanel.getSceneType();

		// For other scene types the tree starts empty and is never reloaded from the database.
		if (Stream
				.of(SceneType.Net, SceneType.Schacht, SceneType.Rack)
				.anyMatch(type -> sceneType == type)) {
			var databaseListener = createDatabaseListener(
					() -> setTreeData(textSymbolControl.getStructures(sceneType)));

			setTreeData(textSymbolControl.getStructures(sceneType));
			((IfcaDatabaseCompound) jSceneViewPanel).getDatabase().addDatabaseListener(databaseListener);

			// Removes the database listener once the observer reports an entity equal to this view
			// panel; a null database is skipped.
			SceneViewObserver.getInstance().addSceneEntityListener(sceneEntity -> {
				if (Objects.equals(sceneEntity, jSceneViewPanel))
					Optional.ofNullable(
							((IfcaDatabaseCompound) jSceneViewPanel).getDatabase())
							.ifPresent(db -> db.removeDatabaseListener(databaseListener));
			});

		}

	}

	private DatabaseListener createDatabaseListener(Update update) {
		return new DatabaseListener() {
			@Override
			public void databaseDisconnected(Database database) {
				// Both connection changes reload the tree on the event thread, since the listener
				// may be called from another thread.
				SwingUtilities.invokeLater(update::update);
			}

			@Override
			public void databaseConnected(Database database) {
				SwingUtilities.invokeLater(update::update);
			}
		};
	}

	/**
	 * Clears first, so a reload replaces the tree rather than adding to it; null entries are
	 * skipped.
	 */
	private void setTreeData(Iterable<Structure> structures) {

		this.structureChoiceTree.clear();

		for (var structure : structures)
			Optional.ofNullable(structure).ifPresent(this::addStructure);

	}

	/**
	 * Nests each element of Structure.getPath under the previous one, reusing existing nodes and
	 * creating missing ones. For a path A, B this finds or creates A under the root and B under A,
	 * then expands down to B.
	 */
	private void addStructure(Structure structure) {
		var structures = Structure.getPath(structure);
		TreeNode parentTreeNode = (TreeNode) this.structureChoiceTree.getModel().getRoot();
		var treePath = new TreePath(this.structureChoiceTree.getModel().getRoot());

		for (var s : structures) {
			parentTreeNode = this.structureChoiceTree.findTreeNode(parentTreeNode, s);
			treePath = treePath.pathByAddingChild(parentTreeNode);
		}

		this.structureChoiceTree.expandPath(treePath);
		// Tells the tree's expansion listeners about the path as well as expanding it.
		this.structureChoiceTree.fireTreeExpanded(treePath);
		enableRightPopupButton();
	}

	/**
	 * The button is enabled when something is selected or the tree is empty; a filled tree with no
	 * selection disables it, because the menu would offer nothing new without a selected parent.
	 */
	private void enableRightPopupButton() {
		var treePaths = this.structureChoiceTree.getSelectionPaths();
		this.rightPopupButton
				.setEnabled(Objects.nonNull(treePaths) || ((DefaultMutableTreeNode) this.structureChoiceTree
						.getModel()
						.getRoot()).getChildCount() == 0);
	}

}
