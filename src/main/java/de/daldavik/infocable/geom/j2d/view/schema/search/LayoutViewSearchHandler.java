/*
 * Runs an incremental text search over the nodes of one view and reports each step as a
 * SearchResult. A singleton keeps the current view, the last search text and a searcher built by
 * the SearcherSupport. startNewSearch must set the view before search is called. Repeated calls
 * with the same text, ignoring case, step to the next hit. Static helpers turn a result into a
 * short popup message.
 */
package de.daldavik.infocable.geom.j2d.view.schema.search;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.core.ui.message.MessageType;
import de.daldavik.core.ui.message.TmpMessage;
import de.daldavik.core.ui.message.TmpMessageConfig;
import de.daldavik.core.ui.message.TmpMessageDuration;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.string.StringHelper;
import de.daldavik.infocable.model.schema.search.Searcher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class LayoutViewSearchHandler {

	protected final static ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(LayoutViewSearchHandler.class.getName()) + "/resource");

	private String text;

	private SearcherSupport searcherSupport;

	private J2DView j2DView;

	private Searcher<J2DNode, Pattern> searcher = null;

	/**
	 * Konstruktor für Objekte der Klasse LayoutViewSearchHandler
	 */
	private LayoutViewSearchHandler() {
	}

	public static LayoutViewSearchHandler getInstance() {
		return LayoutViewSearchHandlerHolder.INSTANCE;
	}

	/**
	 * The holder class lets the JVM create the single instance lazily on the first getInstance
	 * call, guarded by class initialization.
	 */
	private static class LayoutViewSearchHandlerHolder {
		private static final LayoutViewSearchHandler INSTANCE = new LayoutViewSearchHandler();
	}

	public void setSearchSupport(final SearcherSupport support) {
		this.searcherSupport = support;
	}

	public J2DView getView() {
		return this.j2DView;
	}

	public void startNewSearch(final J2DView view) {
		this.j2DView = view;
		// Dropping the searcher forces the next search to build a new one for this view.
		this.searcher = null;
	}

	public static TmpMessage getTmpMessage(final Component component, final SearchResult result) {
		TmpMessage tmpMessage = null;

		// RESULT yields no message, and so does any value not handled below, leaving null.
		if (!result.equals(SearchResult.RESULT)) {
			final Window window = SwingUtilities.getWindowAncestor(component);

			if (result.equals(SearchResult.NO_RESULT)) {
				tmpMessage = new TmpMessage(window, LayoutViewSearchHandler.RESOURCE.getString("01c157ce-45f5-4aa7-9bba-c684cc78479c"),
						new TmpMessageConfig(MessageType.WARNING, TmpMessageDuration.SHORT, null, true));
			} else if (result.equals(SearchResult.REACHED_END)) {
				tmpMessage = new TmpMessage(window, LayoutViewSearchHandler.RESOURCE.getString("37d518b5-145f-4e2d-8547-eb761cabfde1"),
						new TmpMessageConfig(MessageType.INFOMATION, TmpMessageDuration.QUICK, null, true));
			}

		}

		return tmpMessage;
	}

	public static void showTmpMessage(final Component component, final SearchResult result) {

		final TmpMessage tmpMessage = LayoutViewSearchHandler.getTmpMessage(component, result);
		if (tmpMessage != null) {
			final Dimension size = tmpMessage.getSize();
			final Rectangle rect = component.getBounds();
			// The top-left point is the centre of the component's bounds minus half the message
			// size, then converted to screen coordinates relative to the component.
			final Point point = new Point((int) (rect.getCenterX() - size.width * 0.5),
					(int) (rect.getCenterY() - size.height * 0.5));
			SwingUtilities.convertPointToScreen(point, component);

			// Position
			tmpMessage.setLocation(point);
			tmpMessage.setVisible(true);
		}
	}

	public SearchResult search(final String text) {
		SearchResult result = SearchResult.NO_RESULT;
		// Without a SearcherSupport nothing is searched and NO_RESULT is returned.
		if (this.searcherSupport != null) {
			boolean started = false;
			this.j2DView.getSceneSelectionModel().clearHighlightedObjects();
			this.j2DView.getSceneSelectionModel().clearSelectedObjects();

			// A new search starts when there is no searcher or the text differs ignoring case; the
			// same text only advances the running search.
			if (this.searcher == null || this.text == null || !this.text.equalsIgnoreCase(text)) {
				// An existing searcher is reused for new text; only startNewSearch discards it.
				if (this.searcher == null) {
					this.searcher = this.searcherSupport.createSearcher(this.j2DView);
				}
				this.text = text;
				Pattern pattern = StringHelper.compileRegex(text);

				this.searcher.search(pattern);
				started = true;
			}
			final J2DNode resNode;
			if (this.searcher.hasNext()) {
				resNode = this.searcher.next();
			} else {
				resNode = null;
			}
			this.searcherSupport.processResult(this.j2DView, resNode);
			if (resNode != null) {
				result = SearchResult.RESULT;
			} else {
				// An empty fresh search gives NO_RESULT and clears the text, so the next call
				// restarts even with the same text.
				if (started) {
					result = SearchResult.NO_RESULT;
					this.text = null;
					this.j2DView.repaint();
				} else {
					// A running search that runs out gives REACHED_END instead; the text stays, so
					// the following call keeps using this searcher.
					result = SearchResult.REACHED_END;
					this.searcher.traverse(-1);
				}

			}
		}
		return result;
	}
}
