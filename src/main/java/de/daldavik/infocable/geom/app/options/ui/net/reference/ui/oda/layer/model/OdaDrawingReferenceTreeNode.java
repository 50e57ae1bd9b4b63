/*
 * Tree node for one drawing reference, holding its names, a visibility flag, a busy flag and the
 * layer wrappers shown in the layer table. It overrides the child and parent handling of
 * DefaultMutableTreeNode with its own typed child list and parent field, so insert, remove,
 * getChildAt, children and getParent all work on these fields and not on the superclass's.
 * Children must be OdaDrawingReferenceTreeNode instances.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class OdaDrawingReferenceTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -3326674363271289828L;

	/**
	 * Parent link kept here instead of in the superclass; set only through setParent, which insert
	 * and both remove methods call.
	 */
	private MutableTreeNode mutableTreeNodeParent;
	private final String name;
	private final String log_name;
	private final String parentName;
	private final DxfReference dxfReference;

	/**
	 * Starts empty so getDxfRefLayernameWrappers never returns null unless a caller sets null.
	 */
	private List<DxfRefLayernameWrapper> dxfRefLayernameWrappers = new ArrayList<>(0);
	/**
	 * Null when the five-argument constructor is used; insert creates it on demand, and the read
	 * methods treat null as no children.
	 */
	private List<OdaDrawingReferenceTreeNode> odaDrawingReferenceChildTreeNodes;

	private boolean visible;
	private boolean busy;

	/**
	 * @param name         Das Names des ZE Elementes in dem dieser Zeichnungsverweis verwendet wird.
	 * @param log_name     Die Bezeichnung innerhalb Infocmable für den Zeichnungsverweis.
	 * @param visible      Sollte der Zeichnungsverweis sichtbar, am BricsCAD, sein. 
	 * @param children     Da Liste die DMNode Kinder halten soll.
	 * @param parentName   Der Parents dieses ZE Elementes, wenn es nicht auf top angebunden ist
	 */
	public OdaDrawingReferenceTreeNode(DxfReference dxfReference,
									   final String name, 
			                           final String log_name, 
			                           final boolean visible,
			                           List<OdaDrawingReferenceTreeNode> children, 
			                           final String parentName) {

		super();

		this.name = name;
		this.log_name = log_name;
		this.visible = visible;
		// A null child list is replaced with a new empty one, so nodes from this constructor
		// always have a list.
		this.odaDrawingReferenceChildTreeNodes = Optional.ofNullable(children).orElseGet(() -> new ArrayList<>(2));
		this.parentName = parentName;
		this.dxfReference = dxfReference;
	}

	/**
	 * @param name         Das Names des ZE Elementes in dem dieser Zeichnungsverweis verwendet wird.
	 * @param log_name     Die Bezeichnung innerhalb Infocmable für den Zeichnungsverweis.
	 * @param visible      Sollte der Zeichnungsverweis sichtbar, am BricsCAD, sein. 
	 * @param parentName   Der Parents dieses ZE Elementes, wenn es nicht auf top angebunden ist
	 */
	public OdaDrawingReferenceTreeNode(DxfReference dxfReference,
			                           final String name, 
			                           final String log_name, 
			                           final boolean visible, 
			                           final String parentName) {

		// This constructor leaves the child list null until the first insert.
		super();

		this.name = name;
		this.log_name = log_name;
		this.visible = visible;
		this.parentName = parentName;
		this.dxfReference = dxfReference;
	}

	public List<DxfRefLayernameWrapper> getDxfRefLayernameWrappers() {
		return dxfRefLayernameWrappers;
	}

	public void setDxfRefLayernameWrappers(List<DxfRefLayernameWrapper> dxfRefLayernameWrappers) {
		this.dxfRefLayernameWrappers = dxfRefLayernameWrappers;
	}

	public String getName() {
		return name;
	}

	public String getLog_name() {
		return log_name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public DxfReference getDxfReference() {
		return dxfReference;
	}

	public Icon getIcon() {
		// Reads visibility from the DXF reference, not from this node's own visible flag, so the
		// icon and isVisible can differ.
		return getDxfReference().isVisible() ? UIManager.getIcon("Tree.leafIcon") : null;
	}

	public List<OdaDrawingReferenceTreeNode> getChildren() {
		return odaDrawingReferenceChildTreeNodes;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// With no child list this returns null instead of throwing; an index out of range on an
		// existing list still throws.
		return odaDrawingReferenceChildTreeNodes != null ? odaDrawingReferenceChildTreeNodes.get(childIndex) : null;
	}

	@Override
	public int getChildCount() {
		return odaDrawingReferenceChildTreeNodes != null ? odaDrawingReferenceChildTreeNodes.size() : 0;
	}

	@Override
	public TreeNode getParent() {
		return mutableTreeNodeParent;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public Enumeration children() {
		return odaDrawingReferenceChildTreeNodes != null ? Collections.enumeration(odaDrawingReferenceChildTreeNodes)
				: Collections.emptyEnumeration();
	}

	@Override
	public void add(MutableTreeNode child) {
		// Appends at the end; getChildCount is 0 when the list is still null, so the first add
		// inserts at index 0.
		insert(child, getChildCount());
	}

	@Override
	public void insert(MutableTreeNode child, int index) {

		if (Objects.isNull(odaDrawingReferenceChildTreeNodes)) {
			odaDrawingReferenceChildTreeNodes = new ArrayList<OdaDrawingReferenceTreeNode>(2);
		}

		// The cast throws ClassCastException for any other node type. The list is changed before
		// the child's parent is set.
		odaDrawingReferenceChildTreeNodes.add(index, (OdaDrawingReferenceTreeNode) child);
		child.setParent(this);
	}

	@Override
	public void remove(int index) {

		if (Objects.nonNull(odaDrawingReferenceChildTreeNodes)) {
			// The removed child's parent link is cleared so it no longer points at this node.
			TreeNode tn = odaDrawingReferenceChildTreeNodes.remove(index);
			if (tn instanceof MutableTreeNode) {
				((MutableTreeNode) tn).setParent(null);
			}
		}
	}

	@Override
	public void remove(MutableTreeNode node) {

		// The parent link is cleared only if the node was actually in the list; removing an
		// unknown node does nothing.
		if (Objects.nonNull(odaDrawingReferenceChildTreeNodes) && odaDrawingReferenceChildTreeNodes.remove(node)) {
			node.setParent(null);
		}
	}

	@Override
	public void removeFromParent() {
		// Needs a parent set through insert or setParent; it asks that parent to remove this node,
		// which clears the parent link.
		mutableTreeNodeParent.remove(this);
	}

	@Override
	public void setParent(MutableTreeNode newParent) {
		this.mutableTreeNodeParent = newParent;
	}

	public String getParentName() {
		return parentName;
	}

	@Override
	public String toString() {

		// Null names print as "null"; the reference is printed through its own toString.
		return getClass().getSimpleName() + "[name=" + Optional.ofNullable(name).orElse("null")
				+ ", log_name=" + Optional.ofNullable(log_name).orElse("null")
				+ ", parentName=" + Optional.ofNullable(parentName).orElse("null")
				+ ", dxfReference=" + Optional.ofNullable(dxfReference).map(DxfReference::toString).orElse(null)
				+ ", visible=" + visible + "]";
	}

	@Override
	public Object clone() {
		// Only the superclass's links are reset. This class's fields are copied by reference, so
		// the copy shares this node's child list, parent and wrapper list.
		return super.clone();
	}
}
