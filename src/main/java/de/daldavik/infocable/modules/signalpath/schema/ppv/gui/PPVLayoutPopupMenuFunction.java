/*
 * Supplies popup menu entries for the point-to-point layout view. The signal paths come from the
 * net object picked from the clicked objects and from any SignalPath among the extra arguments. If
 * there is at least one, a blink item is added that highlights them on the nodes of the view's
 * current layout. For a picked net object, a clipboard name item is also added, framed by a
 * separator, with popup priority 1000.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.gui;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.blink.ShowSignalpathUtil;
import de.daldavik.infocable.modules.signalpath.schema.gui.SignalPathPopupUtil;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVLayout;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunction;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JSeparator;

public class PPVLayoutPopupMenuFunction implements NetObjectPopupMenuFunction {
	
	private final PPVLayoutView layoutView;
	private final ClipboardOwner clipboardOwner = (clipBoard, transf) -> {
		//do nothing wenns an der zwischenablage bastelt...
	};
	
	public PPVLayoutPopupMenuFunction(final PPVLayoutView layoutView) {
		this.layoutView = layoutView;
	}

	@Override
	public List<Component> createPopupMenuComponents(final Component mouseEventComponent, final Point mouseEventPoint,
			final NetObject[] netObjects, final Object... additionalInfo) {
		
		// The clicked path goes in first, then those from additionalInfo; duplicates are kept.
		final List<SignalPath> signalpaths = new ArrayList<>(2);
		
		final NetObject netObject = getNetObject(netObjects);
		
		if (netObject instanceof SignalPath) {
			signalpaths.add((SignalPath) netObject);
		}

		Arrays.stream(additionalInfo)
				.filter(SignalPath.class::isInstance)
				.forEach(object -> signalpaths.add((SignalPath) object));
		
		
		final List<Component> components = new ArrayList<>(2);

		if (!signalpaths.isEmpty()) {
			// The helper may return no item, in which case nothing is added. The curried lambda
			// turns the chosen paths into a listener that highlights them.
			Optional.ofNullable(
					SignalPathPopupUtil.getJMenuItemBlink(signalpaths,swgs -> e -> highlightSignalpaths(swgs)))
					.ifPresent(components::add);

		}
		
		JComponent comp = null;
		
		if(Objects.nonNull(netObject)) {
			comp = SignalPathPopupUtil.getClipBoardJMenuItemName(netObject, clipboardOwner);
		}
		
		if(comp != null) {
			final JSeparator sep = new JSeparator();
			sep.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, 1000);
			components.add(sep);
			components.add(comp);
			comp.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, 1000);
			components.add(sep);
		}
			
		return components;
	}
	
	/**
	 * Highlights the given signal paths on the nodes of the current layout, if there is one.
	 * @param swgs	the signal paths to highlight
	 */
	private void highlightSignalpaths(final Collection<SignalPath> swgs) {
		final PPVLayout current = layoutView.getCurrentLayout();
		// When no layout is currently shown, the highlight action does nothing.
		if(current != null) {
			ShowSignalpathUtil.getInstance().showAllSignalpaths(current.getPPVNodes().stream(), swgs); 
		}	
	}

}
