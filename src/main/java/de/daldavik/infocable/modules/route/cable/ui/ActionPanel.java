/*
 * Ribbon action panel whose base is built with the cancel action type and which adds a single OK
 * action, drawn with the small cable icon. The dialogs that use it attach their own listeners to
 * the cancel and OK actions.
 */
package de.daldavik.infocable.modules.route.cable.ui;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.modules.route.cable.res.RouteResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

public class ActionPanel extends SingleActionPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Instanziert ein neues {@link ActionPanel}.
	 */
	public ActionPanel() {
		super(ActionType.CANCEL);
	}

	@Override
	protected Collection<RibbonAction> createRibbonActions() {
		// Returns a mutable ArrayList that holds only the OK action, which getOkAction creates on
		// demand.
		return Stream.of(getOkAction()).collect(Collectors.toCollection(ArrayList::new));
	}

	@Override
	protected ImgSize getImgSize() {
		return ImgSize.SMALL;
	}

	/**
	 * R&uuml;ckgabe der OK-Ribbon-Aktion
	 * @return OK-Ribbon-Aktion
	 */
	protected RibbonAction getOkAction() {
		// Created lazily on the first call, so repeated calls return one shared instance that
		// keeps the listeners and enabled state the dialogs set on it.
		if (Objects.isNull(this.okAction)) {
			Icon icon = IfcaImg.getIcon(IconName.KABEL, getImgSize());
			// The same resource string and the same icon are passed for both text parameters and
			// both icon parameters.
			this.okAction = new RibbonAction(RouteResourceUtil
					.getString("59cdd47d-a720-437a-90d2-9e8ba1400c43"), icon, icon, RouteResourceUtil
							.getString("59cdd47d-a720-437a-90d2-9e8ba1400c43"));
		}
		return this.okAction;
	}

	private RibbonAction okAction;

}
