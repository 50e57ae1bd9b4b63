/*
 * Lets the user drag the bottom edge of a component to change its height. installMouseResizer
 * builds an instance whose constructor registers it as mouse and motion listener, so the caller
 * keeps no reference. Move and press events test for the bottom pixel row; a press there sets
 * resizing, and later drag events resize until release clears it. After each resize the UpdateUi
 * callback lets the owner lay out its container again.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class MouseResizer extends MouseAdapter {

	private final JComponent resizeComponent;
	private final UpdateUi updateUi;
	/**
	 * True only between a press on the bottom row and the next release; mouseDragged ignores drags
	 * while it is false.
	 */
	private boolean resizing;

	private MouseResizer(UpdateUi update, JComponent jComponent) {
		this.resizeComponent = jComponent;
		this.updateUi = update;
		init();
	}

	static void installMouseResizer(JComponent resizeComponent, UpdateUi update) {
		new MouseResizer(update, resizeComponent);
	}

	/**
	 * Must run once, from the constructor, since it is the only place the adapter is attached to
	 * the component.
	 */
	private void init() {
		this.resizeComponent.addMouseListener(this);
		this.resizeComponent.addMouseMotionListener(this);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Resets the resize cursor that mouseMoved may have set when the pointer leaves over the
		// edge.
		this.resizeComponent.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// resize cursor only on the bottom edge of the component
		if (e.getPoint().y + 1 == this.resizeComponent.getBounds().height)
			this.resizeComponent.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		else
			this.resizeComponent.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// a drag resizes only when it starts on the bottom edge of the component
		this.resizing = e.getPoint().y + 1 == this.resizeComponent.getBounds().height;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		this.resizing = false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!this.resizing)
			return;
		// The event is captured in the lambda, so the height comes from the drag position at the
		// time of the event, not at the time the task runs.
		SwingUtilities.invokeLater(() -> {

			var r = this.resizeComponent.getBounds();
			// The event y is relative to the component, so it becomes the new height directly:
			// dragging to y = 120 makes the component 120 pixels high.
			r.height = e.getPoint().y;
			this.resizeComponent.setBounds(r);

			r.width = 10;

			this.resizeComponent.setPreferredSize(r.getSize());
			this.resizeComponent.setSize(r.getSize());

			this.resizeComponent.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));

			// Lets the owner revalidate and repaint the container so the new preferred size takes
			// effect in its layout.
			this.updateUi.revalidateRepaint();

		});
	}

	@FunctionalInterface
	interface UpdateUi {

		void revalidateRepaint();

	}

}
