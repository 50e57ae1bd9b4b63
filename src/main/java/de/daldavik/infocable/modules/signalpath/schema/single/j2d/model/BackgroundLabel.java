/*
 * Builds and paints the framed header label of a single signal path schema. It has a signal path
 * row with a big icon and the object's name, and optionally a second row listing the path's phone
 * instances with a medium icon. createBackgroundNodeLabel measures both rows, sizes a rounded
 * background rectangle to fit them and adds the rows as children. paint draws that background
 * before calling the superclass paint. Sizes are kept in model units and multiplied by 100 for
 * drawing, and text bounds are divided by 100 to get back to model units.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DPickable;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.app.model.node.NetObjectSupplier;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.ui.util.icon.IconName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.vecmath.Point3d;

public class BackgroundLabel extends J2DPickable implements NetObjectSupplier {

	/**
	 * Looked up under the package path of SignalPathModule; here it only supplies the second line
	 * of the signal path tooltip.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

	/**
	 * Padding in model units; TEXTGAP_HORIZONTAL is added once inside getTextWidth and twice more
	 * around the text when a row is sized.
	 */
	private static final double TEXTGAP_HORIZONTAL = 50.0;
	private static final double TEXTGAP_VERTICAL = 10.0;

	/**
	 * Text is laid out at scale 100 with Y mirrored, matching the factor of 100 used for every
	 * other coordinate here; measurements divide its bounds by 100 again.
	 */
	public static J2DTextShape getTextShape(String name, Font font) {
		J2DTextShape ts = new J2DTextShape(name);
		ts.setScale(100.0);
		ts.setTextFont(font);
		ts.setMirrorY(true);
		return ts;
	}

	/**
	 * Width of the object's name in the medium font at the given scale, plus 70 units times that
	 * scale, as a lower bound callers can compute before the label exists.
	 */
	public static double getMinWidth(NetObject object, double scale) {
		PreLabel<Object> pl = new PreLabel<Object>(null,
				J2DLayoutUtil.createTextShape(object.getName(), J2DLayoutUtil.FONTSIZE_MEDIUM, scale), null);
		return J2DLayoutUtil.getWidth(Arrays.asList(pl), false) + 70.0 * scale;
	}

	/**
	 * font zur Darstellung der TextShapes
	 * 
	 * @return Schaltungsmodul-Label
	 */
	public static BackgroundLabel createBackgroundNodeLabel(NetObject object, double minWidth,
			SvgIconHandler iconHandler, Color txtColor, Color bgColor, Font font, boolean addPhoneLabel) {
		BackgroundNodeLabel swgLabel = createSignalPathLabel(object, minWidth, iconHandler, txtColor, bgColor, font,
				addPhoneLabel);

		double imgHeight = swgLabel.getImage().getHeight(null);

		BackgroundNodeLabel swgPhone = null;
		if (addPhoneLabel) {
			// Because of this cast, addPhoneLabel may only be true for a SignalPath;
			// createPhoneLabel can still return null when the path has no phones, and the null
			// checks below then leave out the second row.
			swgPhone = createPhoneLabel((SignalPath) object, minWidth, iconHandler, txtColor, bgColor);
		}
		double textWidth = getTextWidth(swgLabel.getTextShape());
		double height = Math.max(getTextHeight(swgLabel.getTextShape()), imgHeight);

		if (Objects.nonNull(swgPhone)) {
			textWidth = Math.max(textWidth, getTextWidth(swgPhone.getTextShape()));
			height += Math.max(getTextHeight(swgPhone.getTextShape()), imgHeight);
		}
		// Example: text bounds 20000 wide give getTextWidth 200 + 50 = 250, which is 350 with both
		// gaps; a minWidth of 400 is larger, so the width is 400.
		double width = Math.max(Math.max(textWidth + (2 * TEXTGAP_HORIZONTAL), minWidth), textWidth);

		// Height is the signal path row plus the phone row if there is one, each at least the
		// signal path icon height, plus 10 above and 10 below.
		height += (2 * TEXTGAP_VERTICAL);

		// The width times 100 becomes lineWidth, which getMarkShape uses as the drawn rectangle's
		// width instead of the wider background bounds.
		BackgroundLabel background = new BackgroundLabel(swgLabel, (int) (width * 100.0), width, height);
		background.setFillColor(bgColor);
		background.setLineColor(txtColor);
		background.addChild(swgLabel);
		if (Objects.nonNull(swgPhone))
			background.addChild(swgPhone);
		return background;
	}

	private static BackgroundNodeLabel createSignalPathLabel(NetObject object, double minWidth,
															 SvgIconHandler iconHandler, Color txtColor, Color bgColor, Font font, boolean addPhoneLabel) {
		double scale = 100.0;
		Dimension swgDim = J2DLayoutUtil.BIG_ICON;
		Image swgImage = ImgUtil.getImage(iconHandler.getIfcaIcon(IconName.SIGNALPATH, swgDim));
		String name = object.getName();
		J2DTextShape ts = getTextShape(name, font);
		double textWidth = getTextWidth(ts);
		double width = Math.max(textWidth + (2 * TEXTGAP_HORIZONTAL), minWidth);
		double height = getHeightByPhoneOption(addPhoneLabel);
		// Centres the text in half the spare width scaled by 100, e.g. (350 - 250) * 100 * 0.5 =
		// 5000; the y value from getHeightByPhoneOption is larger when a phone row is planned.
		Point2D origin = new Point2D.Double(((width - textWidth) * scale * 0.5), height * scale);
		// deltaX reserves the icon width plus 10, scaled by 100.
		BackgroundNodeLabel swgLabel = new BackgroundNodeLabel(object, Convert2D3d.getPoint3d(origin),
				(swgDim.getSize().getWidth() + 10.0) * scale, ts, swgImage, scale);
		swgLabel.setTtText("<html>" + ts.getText() + "<br>" + RESOURCE.getString("79ad58f4-cee0-4c1f-8c17-7c519be62186")
				+ "</html>");
		// style
		swgLabel.setColor(txtColor);
		swgLabel.setBackgroundColor(bgColor);
		return swgLabel;
	}

	private static BackgroundNodeLabel createPhoneLabel(SignalPath signalpath, double minWidth,
			SvgIconHandler iconHandler, Color txtColor, Color bgColor) {
		StringBuilder sb = new StringBuilder();

		// The first phone instance becomes the label's object, while the text holds every phone's
		// name joined with ", ".
		PhoneInstance phoneInstance = signalpath.getPhoneInstances().stream().findFirst().orElse(null);
		signalpath.getPhoneInstances().stream().forEach(p -> {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(p.getName());
		});
		// Returns null when there are no phone instances or when their names join to an empty
		// string.
		if (Objects.nonNull(phoneInstance) && sb.length() > 0) {
			double scale = 100.0;
			Dimension phoneDim = J2DLayoutUtil.MEDIUM_ICON;
			Image phoneImage = ImgUtil.getImage(iconHandler.getIfcaIcon(IconName.PHONE, phoneDim));

			// The phone row uses its own bold Dialog font at the medium size, not the font given
			// for the signal path row.
			Font font = new Font("Dialog", Font.BOLD, J2DLayoutUtil.FONTSIZE_MEDIUM);
			J2DTextShape ts = getTextShape(sb.toString(), font);
			double textWidth = getTextWidth(ts);
			double width = Math.max(textWidth + (2 * TEXTGAP_HORIZONTAL), minWidth);
			double height = getDefaultHeight();
			Point2D origin = new Point2D.Double(((width - textWidth) * scale * 0.5), height * scale);
			BackgroundNodeLabel phoneLabel = new BackgroundNodeLabel(phoneInstance, Convert2D3d.getPoint3d(origin),
					(phoneDim.getSize().getWidth() + 10.0) * scale, ts, phoneImage, scale);
			// style
			phoneLabel.setColor(txtColor);
			phoneLabel.setBackgroundColor(bgColor);
			return phoneLabel;
		} else
			return null;
	}

	private static double getHeightByPhoneOption(boolean addPhoneLabel) {
		// Adds FONTSIZE_BIG of vertical offset only when a phone row will sit in the label.
		return getDefaultHeight() + (addPhoneLabel ? J2DLayoutUtil.FONTSIZE_BIG : 0);
	}

	private static double getDefaultHeight() {
		return (J2DLayoutUtil.FONTSIZE_SMALL / 2);

	}

	private static double getTextHeight(J2DTextShape ts) {
		return ts.getBounds2D(false).getHeight() / 100.0;
	}

	/**
	 * Already includes one TEXTGAP_HORIZONTAL, so callers that add two more gaps pad the text by
	 * three gaps in total.
	 */
	private static double getTextWidth(J2DTextShape ts) {
		return (ts.getBounds2D(false).getWidth() / 100.0) + TEXTGAP_HORIZONTAL;
	}

	/**
	 * Row label whose getShapes returns null and whose setTransform does nothing, so the graphics
	 * transform is left as it is while the row draws.
	 */
	public static class BackgroundNodeLabel extends J2DInstanceNodeLabel<NetObject> {
		public BackgroundNodeLabel(NetObject object, Point3d origin, double deltaX, J2DTextShape textShape, Image image,
				double imgScale) {
			super(object, origin, deltaX, textShape, image, imgScale);
		}

		public Shape[] getShapes() {
			return null;
		};

		protected void setTransform(Graphics2D g) {
			// do NOTHING
		}
	}

	private Shape backgroundShape;
	protected int lineWidth = 0;
	private J2DInstanceNodeLabel<NetObject> nodeLabel;

	protected Color lineColor = Color.black;
	protected Color fillColor = null;

	public BackgroundLabel(BackgroundNodeLabel nodeLabel, int nlWidth, double width, double height) {
		this(nodeLabel, nlWidth, 0.0, 0.0, width, height);
	}

	public BackgroundLabel(BackgroundNodeLabel nodeLabel, int nlWidth, double x, double y, double width, double height) {
		this.nodeLabel = nodeLabel;
		this.lineWidth = nlWidth;
		init(width, height);
	}

	private void init(double width, double height) {
		this.backgroundShape = buildBackgroundShape(0.0, 0.0, width, height);
	}

	@Override
	public Shape[] getShapes() {
		// The outline is built once in init; each call only applies the current transform.
		return new Shape[] { getTransform().createTransformedShape(backgroundShape) };
	}

	@Override
	public NetObject getInstance() {
		// Delegates to the signal path row, so the whole background reports that row's object.
		return this.nodeLabel.getInstance();
	}

	public void build() {
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	@Override
	public void paint(Graphics2D g) {
		// Paints on a copy so that the fill and line colours set for the background do not carry
		// over into the superclass paint on g.
		Graphics2D gl = (Graphics2D) g.create();
		if (this.backgroundShape != null) {
			paintBackgroundShape(gl, this.backgroundShape);
		}

		super.paint(g);
	}

	/**
	 * Ignores nlShape and draws getMarkShape instead. Colours are set only when
	 * J2DUtil.isUseAttributes(g) holds; otherwise the shape is drawn in whatever colour g already
	 * has. A highlighted row fills with the highlight colour, and a null fill colour skips the
	 * fill.
	 */
	protected void paintBackgroundShape(Graphics2D g, Shape nlShape) {
		Shape s = getMarkShape();
		if (J2DUtil.isUseAttributes(g)) {
			Color fill = this.nodeLabel.isHighLight() ? J2DInstanceNodeLabel.HIGHLIGHT_COLOR : fillColor;
			if (fill != null) {
				g.setColor(fill);
				g.fill(s);
			}
			g.setColor(lineColor);
		}
		g.draw(s);
	}

	/**
	 * Outline is the given size plus 16 across and 8 down, scaled by 100: width 350 and height 60
	 * give a path from (0,0) to (36600, 6800).
	 */
	protected Shape buildBackgroundShape(double x, double y, double width, double height) {
		AffineTransform at = new AffineTransform();
		at.scale(100.0, 100.0);
		GeneralPath gp = new GeneralPath();
		gp.moveTo(x, y);
		gp.lineTo(x + width + 16.0, y);
		gp.lineTo(x + width + 16.0, y + height + 8.0);
		gp.lineTo(x, y + height + 8.0);
		gp.closePath();
		return at.createTransformedShape(gp);
	}

	/**
	 * Rounded rectangle over the background bounds, with a corner arc of a third of the height by
	 * integer division. A positive lineWidth replaces the bounds width, e.g. 35000 instead of
	 * 36600. Unlike getShapes, it uses getAffineTransform.
	 */
	public Shape getMarkShape() {
		AffineTransform at = this.getAffineTransform();
		Rectangle rect = this.backgroundShape.getBounds();
		int arc = rect.height / 3;
		Shape s = new RoundRectangle2D.Double(rect.x, rect.y, this.lineWidth > 0 ? this.lineWidth : rect.width,
				rect.height, arc, arc);
		return at.createTransformedShape(s);
	}

}
