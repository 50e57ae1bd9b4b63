package de.daldavik.infocable.modules.route.cable.ui;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.modules.route.cable.RouteBlinkHandler;
import de.daldavik.infocable.modules.route.cable.model.CableRouteOptions;
import de.daldavik.infocable.modules.route.cable.res.RouteResourceUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

public class ShowRoute extends JDialog {

	private static final long serialVersionUID = -6197539571372856687L;

	/**
	 * Instanziert ein neues {@link ShowRoute}
	 * @param owner Besitzer
	 * @param dialogListener Listener
	 */
	public ShowRoute(Window owner, ShowRouteLengthListener dialogListener) {
		this(owner, RouteResourceUtil.getString("6c1eb41e-b2b9-47b8-9ad4-5f095de10c7a"), null, dialogListener);
	}
	
	/**
	 * Instanziert ein neues {@link ShowRoute}
	 * 
	 * @param owner             Besitzer
	 * @param title             Titel des Fensters
	 * @param cableRouteOptions Optionen f&uuml;r Kabelroutendialog
	 * @param dialogListener    Listener
	 */
	public ShowRoute(Window owner, String title, CableRouteOptions cableRouteOptions,
			ShowRouteLengthListener dialogListener) {
		// createCenter is called from here via initUi, before subclass fields are assigned.
		super(owner, title);
		this.dialogListener = dialogListener;
		this.cableRouteOptions = cableRouteOptions;
		initUi();
	}

	@Override
	protected void dialogInit() {
		super.dialogInit();
		setType(Type.UTILITY);
		setResizable(false);
	}

	private void initUi() {
		createContent();
		pack();
		setLocationRelativeTo(getOwner());
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	private void createContent() {
		JPanel pa = new JPanel(new BorderLayout());
		pa.setBorder(BorderFactory.createEmptyBorder());
		{
			pa.add(createCenter(), BorderLayout.CENTER);
			// The action panel is created lazily here, so OK and cancel listeners are registered
			// once.
			pa.add(getActionlPanel(), BorderLayout.SOUTH);
		}
		getContentPane().add(pa);
	}

	protected JPanel createCenter() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
		panel.add(this.label = new JLabel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * R&uuml;ckgabe des Aktionspanels (Abbrechen/Ok)
	 * @return Aktionspanel
	 */
	protected ActionPanel getActionlPanel() {
		if(Objects.isNull(okCancelPanel)) {
			okCancelPanel = new ActionPanel();
			okCancelPanel.addSingleActionListener(e -> cancel());
			okCancelPanel.getOkAction().addActionListener(e -> apply());
		}
		return okCancelPanel;
	}

	/**
	 * Setzt, ob die &uuml;ber Ok auszuf&uuml;hrende Aktion aktiviert ist
	 * @param enable 'true', falls ausf&uuml;hrbar
	 */
	protected void enableOkAction(boolean enable) {
		getActionlPanel().getOkAction().setEnabled(enable);
	}

	@Override
	public void setVisible(boolean b) {
		if(b) {
			// The blink highlight follows visibility; roots must be set before showing, or
			// getPredicate fails on null.
			RouteBlinkHandler.show(getPredicate(), false);
		} else {
			RouteBlinkHandler.hide(getPredicate());
		}
		super.setVisible(b);
	}

	public ShowRouteListener getShowRouteListener() {
		return () -> setVisible(false);
	}

	protected void cancel() {
		setVisible(false);
		this.dialogListener.cancel();
	}
	
	protected void apply() {
		setVisible(false);
		this.dialogListener.apply(this.vertex, this.length);
	}
	
	private Predicate<NetObject> getPredicate() {
		return netObject -> roots.stream()
				.anyMatch(id -> netObject instanceof Instance && id.longValue() == netObject.getId());
	}

	/**
	 * Anzeigen der Kabelroute mit vordefiniertem Makierungslabel
	 * @param roots    Wurzeln der Kabelroute
	 * @param lblText  Makierungslabel
	 */
	public void showRoute(Collection<Long> roots, String lblText) {
		this.label.setText(lblText);
		showRoute(roots);
	}

	/**
	 * Anzeigen der Kabelroute mit gepr&uuml;fter L&auml;nge und vordefiniertem Makierungslabel
	 * @param roots           Wurzeln der Kabelroute
	 * @param vertex          Endknoten der Kabelroute
	 * @param requiredLength  Gepr&uuml;fte Kabell&auml;nge
	 * @param lblText         Makierungslabel
	 */
	public void showRoute(Collection<Long> roots, CTVertex vertex, double requiredLength, String lblText) {
		this.vertex = vertex;
		this.length = requiredLength;
		this.label.setText(lblText);
		showRoute(roots);
	}

	/**
	 * Anzeigen der Route f&uuml;r die &uuml;bergebenen Wurzeln
	 */
	public void showRoute(Collection<Long> roots) {
		this.roots = roots;

		// The doubled invokeLater postpones the owner repaint until after events queued by showing
		// the dialog.
		SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> {
			Window owner = getOwner();
			if(owner != null) {
				owner.repaint();
			}
		}));
		pack();
		setVisible(true);
	}

	/**
	 * Listener f&uuml;r Route
	 */
	public interface ShowRouteListener {
		void close();
	}

	protected JLabel label;

	protected Collection<Long> roots;
	/**
	 * Default vertex at the origin is passed to the listener when no vertex was set.
	 */
	protected CTVertex vertex = new CTVertex(new Point3d());
	protected double length = 0.;
	protected CableRouteOptions cableRouteOptions;
	protected final ShowRouteLengthListener dialogListener;
	protected int retVal = JOptionPane.CANCEL_OPTION;
	
	private ActionPanel okCancelPanel;
	
}
