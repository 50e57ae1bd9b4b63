/*
 * Tree table of database objects that can be filtered with a regex pattern. Its model, renderers
 * and name lookups all come from one plugin support. filterWithPattern stores the pattern, clears
 * the selection and expands every row, then installs a row filter. That filter keeps a row when
 * the short name of its object, or of the object's Ifca database object, matches, or when any
 * descendant does.
 */
package de.daldavik.infocable.geom.oda.view.event.info.ui;

import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.core.util.wildcard.BasicWildcardFactory;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;

import java.io.Serial;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

class OdDbObjectInfoTree extends TreeTable {
	@Serial
	private static final long serialVersionUID = -3416783298484030959L;
	
	private static final Logger LOG = Logger.getLogger(OdDbObjectInfoTree.class.getName());
	
	private final AbstractOdaInformationPluginSupport odaInformationPluginSupport;
	
	private Pattern regexPattern = BasicWildcardFactory.convertBasicWildcardToPattern("");

	OdDbObjectInfoTree(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super(new OdDbObjectInfoTreeModelAdapter(odaInformationPluginSupport));
		this.odaInformationPluginSupport = Objects.requireNonNull(odaInformationPluginSupport);
		init();
	}

	private void init() {
		// Rows can only be selected as one contiguous range.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setFillsViewportHeight(true);
		setShowGrid(false);
		setRenderer(odaInformationPluginSupport);
		addTreeWillExpandListener(new OdDbObjectInfoTreeWillExpandListener());
	}
	/**
	 * @param odaInformationPluginSupport 
	 */
	private void setRenderer(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		// The column whose class is TreeModel gets the tree renderer, and every other column falls
		// back to the Object renderer.
		setDefaultRenderer(TreeModel.class, new OdDbObjectInfoTreeTableCellRenderer(odaInformationPluginSupport));
		setDefaultRenderer(Object.class, new OdDbObjectInfoTableCellRenderer(odaInformationPluginSupport));
	}
	/**
	 * @param pattern
	 */
	public void filterWithPattern(Pattern pattern) {
		regexPattern = pattern;
		filter();
	}

	private void filter() {
		final var rowFilters = new ArrayList<RowFilter<Object, Object>>(2);
		// A null pattern or ".*" adds no filter. andFilter over an empty list includes every row,
		// which clears any earlier filter.
		if (Objects.nonNull(regexPattern) && !regexPattern.pattern().equals(".*")) {
			rowFilters.add(getPatternRowFilter(regexPattern));
		}
		clearSelection();
		// Expanding first turns descendants into rows, so nested matches can be kept by the
		// filter.
		expandAll();
		getRowSorter().setRowFilter(RowFilter.andFilter(rowFilters));
	}

	public void expandAll() {
		try {
			// getRowCount is read again on each pass, so rows added by expanding a node are
			// visited and expanded too.
			for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
				Object object = getValueAt(rowIndex);
				if (!isExpanded(object)) {
					expand(object);
				}
			}
		} catch (ExpandVetoException ex) {
			// A veto ends the whole loop, and the remaining rows stay collapsed.
			LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}
	/**
	 * @param pattern
	 * @return
	 */
	private RowFilter<Object, Object> getPatternRowFilter(Pattern pattern) {
		return new RowFilter<Object, Object>() {
			@Override
			public boolean include(Entry<? extends Object, ? extends Object> entry) {
				for (int i = 0; i < entry.getValueCount(); i++) {
					try {
						// The value at index i is taken as the row's tree node. The first index
						// that throws no ExpandVetoException decides the row.
						final var parentNode = (DefaultMutableTreeNode) entry.getValue(i);
						return testParentNode(parentNode, pattern);
					} catch (ExpandVetoException ex) {
						LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
						continue;
					}
				}
				return false;
			}
		};
	}
	/**
	 * @param parentNode
	 * @param pattern
	 * @return
	 * @throws ExpandVetoException
	 */
	private boolean testParentNode(DefaultMutableTreeNode parentNode, Pattern pattern) throws ExpandVetoException {
		// A row stays when its own object or any descendant matches, so ancestors of a match
		// remain visible. A matching layer record keeps the layer table row as well.
		return patternMatcherFind(parentNode.getUserObject(), pattern) || testChildNodes(parentNode, pattern);
	}
	/**
	 * @param parentNode
	 * @param pattern
	 * @return
	 * @throws ExpandVetoException
	 */
	private boolean testChildNodes(DefaultMutableTreeNode parentNode, Pattern pattern) throws ExpandVetoException {
		// The search is depth-first and stops at the first matching descendant.
		if (parentNode.getAllowsChildren()) {
			for (int i = 0; i < parentNode.getChildCount(); i++) {
				if (testParentNode((DefaultMutableTreeNode) parentNode.getChildAt(i), pattern)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @param userObject
	 * @param pattern
	 * @return
	 */
	private boolean patternMatcherFind(Object userObject, Pattern pattern) {
		// find accepts a match anywhere in the name, so the regex "all" matches the short name
		// "Wall-01".
		String stringValue = odaInformationPluginSupport.getShortName(userObject);
		if (Objects.nonNull(stringValue) && 
				pattern.matcher(stringValue).find())
		{
			return true;
		}
		/*
		 * шукаємо збіг також у короткому імені пов'язаного об'єкта бази Ifca
		 */
		return 
				Optional.ofNullable(odaInformationPluginSupport.getIfcaDatabaseObject(userObject))
				.map(odaInformationPluginSupport::getShortName)
				.filter(shortName->pattern.matcher(shortName).find())
				.isPresent();
	}
}
