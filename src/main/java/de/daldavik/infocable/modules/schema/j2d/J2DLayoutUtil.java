package de.daldavik.infocable.modules.schema.j2d;

import static de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.PortType.IN;
import static de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.PortType.IN_OUT;
import static de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.PortType.OUT;

import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.math.Convert2D3d;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DTooltipNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.Localization;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.NumberedPort;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.factories.PortLineNumbers.PortType;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.ui.util.icon.IconName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Every member is static, so the helpers keep no state apart from the constants and the resource
 * bundle loaded at class initialization.
 */
public final class J2DLayoutUtil {
    /**
     * The bundle is looked up once, under the package path of SignalPathModule plus "/signalpath".
     * Any getString call below throws MissingResourceException if its key is absent.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");

    public static final float BORDER_X = 16f;
    public static final float BORDER_Y = 16f;
    public static final float DELTA_Y = 5f;

    /**
     * Base icon size from which the other icon sizes, paddings and font sizes are derived. For a
     * 32x32 base, TINY is 24x24, MEDIUM is 40x40 and BIG is 64x56.
     */
    public static final Dimension NORMAL_ICON = ImgSize.LARGE.getSize();
    /**
     * The int casts truncate, so fractional results are rounded down.
     */
    public static final Dimension TINY_ICON = new Dimension((int) (NORMAL_ICON.width * 0.75), (int) (NORMAL_ICON.height * 0.75));
    public static final Dimension MEDIUM_ICON = new Dimension((int) (NORMAL_ICON.width * 1.25), (int) (NORMAL_ICON.height * 1.25));
    public static final Dimension BIG_ICON = new Dimension(2 * NORMAL_ICON.width, (int) (NORMAL_ICON.height * 1.75));

    public static final int IMAGE_GAP = 10;

    /**
     * One icon slot plus the border. getHorizontalPadding adds three quarters of this when a strip
     * is drawn.
     */
    public static final double STR_WIDTH = BORDER_X + NORMAL_ICON.getWidth() + IMAGE_GAP;
    /**
     * Reserves horizontal room for two icon slots, each being the icon width plus IMAGE_GAP,
     * beside the text.
     */
    public static final double TEXT_PADDING = 2 * (NORMAL_ICON.getWidth() + IMAGE_GAP);

    /**
     * Font sizes follow the icon height so that a text line matches its icon. With a 32 px base:
     * BIG 56, MEDIUM 48, TINY 24, LINE_SPACE 16.
     */
    public static final int FONTSIZE_SMALL = NORMAL_ICON.height;
    public static final int FONTSIZE_BIG = (int) (FONTSIZE_SMALL * 1.75);
    public static final int FONTSIZE_MEDIUM = (int) (FONTSIZE_SMALL * 1.5);
    public static final int FONTSIZE_TINY = (int) (FONTSIZE_SMALL * 0.75);

    public static final int LINE_SPACE = (int) (FONTSIZE_SMALL * 0.5);
    public static final float BOX_LINE_WIDTH = 100;

    /**
     * The font size is stored unscaled and the scale is set separately on the shape. The Y
     * mirroring and the left alignment are applied to every label text this class creates.
     */
    public static J2DTextShape createTextShape(String text, double fontSize, double scale) {
        TextHorizontalAlignment textShapeHorizontalAlign = TextHorizontalAlignment.LEFT;
        J2DTextShape j2DTextShape = new J2DTextShape(text);
        j2DTextShape.setScale(scale);
        j2DTextShape.setFontSize(fontSize);
        j2DTextShape.setMirrorY(true);
        j2DTextShape.setHorizontalAlignment(textShapeHorizontalAlign);
        return j2DTextShape;
    }

    /**
     * Uses the default LINE_SPACE between lines.
     */
    public static Point2D getTextLocation(J2DTextShape ts, Point2D base, double line) {
        return getTextLocation(ts, base, LINE_SPACE, line);
    }

    /**
     * Takes the font size and the X scale from the shape itself, so a shape with unequal X and Y
     * scale is spaced by its X scale.
     */
    public static Point2D getTextLocation(J2DTextShape ts, Point2D base, double lineSpace, double line) {
        return getTextLocation(base, line, ts.getFontSize(), lineSpace, ts.getScaleX());
    }

    public static Point2D getTextLocation(Point2D base, double line, double fontSize, double lineSpace, double scale) {
        return new Point2D.Double(base.getX(), base.getY() + line * scale * (fontSize + lineSpace));
    }

    /**
     * Produces "name (symbol)", for example "P1 (A)". The port must have a location.
     */
    public static String getPortBez(PortInstance poi) {
        return poi.getName() + " (" + poi.getLocation().getSymbol() + ")";
    }

    /**
     * Compares only the first and the last node of the compound. An empty compound yields false.
     */
    public static boolean allSameRoot(CompoundNode compNode) {
        boolean sameRoot = false;
        if (compNode.getNodes().size() > 0) {
            sameRoot = isSameRoot(compNode.getNodes().get(0), compNode.getLastNode());
        }
        return sameRoot;
    }

    /**
     * Nodes count as sharing a root if they are equal, or if both have a root instance and the two
     * root ids match. A missing root on either side leaves only the equality test.
     */
    public static boolean isSameRoot(SwgNode swgNodeIn, SwgNode swgNodeOut) {
        boolean sameRoot = swgNodeIn.equals(swgNodeOut);
        if (!sameRoot && swgNodeIn.getRootInstance() != null && swgNodeOut.getRootInstance() != null) {
            sameRoot = swgNodeIn.getRootInstance().getId() == swgNodeOut.getRootInstance().getId();
        }
        return sameRoot;
    }

    /**
     * A strip widens the padding by 0.75 * STR_WIDTH on top of TEXT_PADDING.
     */
    public static double getHorizontalPadding(boolean strip) {
        return TEXT_PADDING + (strip ? 0.75 * STR_WIDTH : 0);
    }

    /**
     * A quarter of one line pitch. With font 32 and line space 16 this is 48 * 0.25 = 12.
     */
    public static double getVerticalPadding() {
        final int lineSpacing = FONTSIZE_SMALL + LINE_SPACE;
        return (lineSpacing * 0.25);
    }

    /**
     * Zero or negative counts give 0, so an empty block takes no space. Otherwise, 3 lines at a
     * pitch of 48 give 3 * 48 + 12 = 156.
     */
    public static double getHeight(int numberOfLines) {
        if (numberOfLines > 0) {
            final int lineSpacing = FONTSIZE_SMALL + LINE_SPACE;
            return lineSpacing * numberOfLines + getVerticalPadding();
        } else {
            return 0;
        }
    }

    /**
     * Unlike getHeight(int), this always adds the vertical padding, so 0 lines still yield the
     * padding alone.
     */
    public static double getEdgeLabelHeight(int numberOfLines) {
        final int lineSpacing = FONTSIZE_SMALL + LINE_SPACE;
        return lineSpacing * numberOfLines + getVerticalPadding();
    }

    /**
     * Width is the widest text bound plus the horizontal padding. An empty collection yields 0
     * rather than the padding on its own.
     */
    public static double getWidth(Collection<? extends PreLabel<?>> preLabel, boolean strip) {
        double width = getHorizontalPadding(strip);
        Optional<Double> max = preLabel.stream().map(l -> l.getTextShape().getBounds2D(false).getWidth()).max(Double::compare);
        if (max.isPresent()) {
            width += max.get();
        } else {
            width = 0;
        }
        return width;
    }

    public static double getHeight(Collection<? extends PreLabel<?>> preLabel) {
        return getHeight(preLabel.size());
    }

    /**
     * Index 0 holds the width and index 1 the height.
     */
    public static double[] getDimension(Collection<? extends PreLabel<?>> preLabel, boolean strip) {
        return new double[]{getWidth(preLabel, strip), getHeight(preLabel)};
    }

    /**
     * Horizontal step from the icon column to the text: icon width plus IMAGE_GAP, times scale.
     * For example, (32 + 10) * 1.5 = 63.
     */
    public static double getDeltaX(Dimension iconSize, double scale) {
        return (iconSize.getWidth() + IMAGE_GAP) * scale;
    }

    public static double getDeltaX(double scale) {
        return getDeltaX(NORMAL_ICON, scale);
    }

    /**
     * The rectangle is in unscaled coordinates and the result is scaled. X is inset by BORDER_X
     * from the left edge. Y starts the label block's height below the rectangle's max Y, shifted
     * by one LINE_SPACE.
     */
    public static Point2D getBasePoint(Rectangle2D rect, double height, double scale) {
        return new Point2D.Double((rect.getMinX() + BORDER_X) * scale, (rect.getMaxY() - height + LINE_SPACE) * scale);
    }

    /**
     * IN and OUT get their own icons. Every other type, IN_OUT included, falls through to the
     * in-out icon.
     */
    public static Image getIconImage(PortType type, Dimension size, SvgIconHandler iconHandler) {
        final String name = type.equals(PortType.IN) ? "port-in" :
                type.equals(PortType.OUT) ? "port-out" :
                        "port-in-out";
        final String path = LayoutView.getIconPath(name);
        return ImgUtil.getImage(iconHandler.getSvgIcon(path, size));
    }

    /**
     * The passed label is discarded when the instance has a catalog object and replaced by the
     * catalog name, plus the structure label if there is one. The result is
     * "<html><b>instance</b><br>catalog<br>structure</html>". With an empty label and no catalog
     * object it is only the bold instance name. label must not be null.
     */
    public static String getInstanceToolTip(String label, Instance instance) {
        if (instance.getCatalogObject() != null) {
            label = instance.getCatalogObject().getName();
            if (instance.getCatalogObject().getStructure() != null) {
                Structure structure = instance.getCatalogObject().getStructure();
                label += "<br>" + structure.getLabel();
            }
        }
        if (!label.isEmpty()) label = "<br>" + label;
        label = "<html><b>" + instance.getName() + "</b>" + label + "</html>";
        return label;
    }

    /**
     * Marks a port text that stands for a port which is not distinct. createPortPreLabel also
     * greys such labels.
     */
    public static String notDistinctText(String text) {
        return text + " ...";
    }

    /**
     * Appends to the given list, or to a new one when null, and returns that same list so results
     * can be accumulated across calls. The order is structure, catalog name, then instance name in
     * bold. Only the instance-name entry gets the full HTML tooltip; the first two use their plain
     * text.
     */
    public static List<PreLabel<?>> getInstancePreLabels(Instance instance, InstanceOptions options, double scale, List<PreLabel<?>> preLabels) {
        if (preLabels == null) preLabels = new ArrayList<>(2);
        if (options.isCatalogueType() && instance.getCatalogObject() != null && instance.getCatalogObject().getStructure() != null) {
            Structure structure = instance.getCatalogObject().getStructure();
            String text = structure.getLabel();
            J2DTextShape j2DTextShape = J2DLayoutUtil.createTextShape(text, J2DLayoutUtil.FONTSIZE_SMALL, scale);
            preLabels.add(new PreLabel<>(structure, j2DTextShape, j2DTextShape.getText()));
        }
        if (options.isCatalogueName() && instance.getCatalogObject() != null) {
            String text = instance.getCatalogObject().getName();
            J2DTextShape j2DTextShape = J2DLayoutUtil.createTextShape(text, J2DLayoutUtil.FONTSIZE_SMALL, scale);
            preLabels.add(new PreLabel<>(instance.getCatalogObject(), j2DTextShape, j2DTextShape.getText()));
        }
        if (options.isInstanceName()) {
            String text = instance.getName();
            J2DTextShape j2DTextShape = J2DLayoutUtil.createTextShape(text, J2DLayoutUtil.FONTSIZE_SMALL, scale);
            j2DTextShape.setFontStyle(Font.BOLD);
            preLabels.add(new PreLabel<>(instance, j2DTextShape, J2DLayoutUtil.getInstanceToolTip("", instance)));
        }
        return preLabels;
    }

    /**
     * Adds up to two labels to the given or a new list. The first is floor and/or zone, the second
     * is area or else the building of the floor. Nothing is added when localization is null.
     */
    public static List<PreLabel<?>> getLocationPreLabel(Localization localization, LocationOptions options, double scale, final List<PreLabel<?>> labels) {
        String text = "";
        String label = "";
        Object o = null;
        List<PreLabel<?>> labelList = labels;
        if (Objects.isNull(labelList)) {
            labelList = new ArrayList<>(2);
        }
        if (Objects.nonNull(localization)) {
            if (options.isFloor() || options.isZone()) {
                if (localization.getFloor() != null && options.isFloor()) {
                    text = localization.getFloor().getName();
                    label = RESOURCE.getString("2499cf67-19f0-4f48-afcb-808c76540110");
                    o = localization.getFloor();
                }
                if (localization.getZone() != null && options.isZone()) {
                    // When a floor name is already present, the zone is appended, as in "EG / Z1".
                    // The tooltip text then switches to the combined key. The label's model object
                    // becomes the zone in either case.
                    if (text.length() > 0) {
                        text += " / " + localization.getZone().getName();
                        label = RESOURCE.getString("26fe4372-0a22-40d4-acd1-5a6f53b20599");
                    } else {
                        text = localization.getZone().getName();
                        label = RESOURCE.getString("2499cf67-19f0-4f48-afcb-808c76540110");
                    }
                    o = localization.getZone();
                }
                // Only non-empty text yields a label. The tooltip shows the text above the
                // resource caption.
                if (text.length() > 0) {
                    final J2DTextShape ts = createTextShape(text, FONTSIZE_SMALL, scale);
                    labelList.add(new PreLabel<>(o, ts, "<html>" + ts.getText() + "<br>" + label + "</html>"));
                }
            }
            if (options.isAreaBuilding()) {
                if (localization.getArea() != null) {
                    text = localization.getArea().getName();
                    label = RESOURCE.getString("2fdb8428-86c6-444e-8a9b-b6b46ba9ce5c");
                    o = localization.getArea();
                } else if (localization.getFloor() != null) {
                    text = localization.getFloor().getBuilding().getName();
                    label = RESOURCE.getString("81e9766c-9430-494d-9793-e56a6bd89b02");
                    o = localization.getFloor().getBuilding();
                }
                if (text.length() > 0) {
                    final J2DTextShape ts = createTextShape(text, FONTSIZE_SMALL, scale);
                    labelList.add(new PreLabel<>(o, ts, "<html>" + ts.getText() + "<br>" + label + "</html>"));
                }
            }
        }
        return labelList;
    }

    /**
     * Runs a terminal operation on the stream, so the caller's stream is consumed. Each path gives
     * one label with no tooltip.
     */
    public static List<PreLabel<SignalPath>> createSignalpathPreLabels(Stream<SignalPath> signalpaths, int fontSize, double scale) {

        final List<PreLabel<SignalPath>> labels = new ArrayList<>(2);
        signalpaths.forEach(sp -> {
            final J2DTextShape ts = createTextShape(sp.getName(), fontSize, scale);
            labels.add(new PreLabel<>(sp, ts, null));
        });

        return labels;
    }

    /**
     * Flattens the phone instances of all paths in stream order. A phone shared by several paths
     * appears once per path.
     */
    public static List<PreLabel<PhoneInstance>> createPhoneInstancePreLabels(Stream<SignalPath> signalpaths, int fontSize, double scale) {

        final List<PreLabel<PhoneInstance>> labels = new ArrayList<>(2);
        signalpaths.flatMap(s -> s.getPhoneInstances().stream())
                .forEach(p -> {
                    final J2DTextShape ts = createTextShape(p.getName(), fontSize, scale);
                    labels.add(new PreLabel<>(p, ts, null));
                });

        return labels;
    }

    /**
     * Labels come in this order: length, wire, catalog type, catalog name, cable name. Each
     * appears only when its option is set and its data exists.
     */
    public static List<PreLabel<?>> createCablePreLabels(CableOptions options, CablePPV swgEdge, int fontSize, double scale) {
        final List<PreLabel<?>> labels = new ArrayList<>(2);

        String label = RESOURCE.getString("ddb665fe-85f6-480b-955b-b1f8546bdf97");
        final Optional<PreLabel<?>> lengthPreLabel = createCableLengthPreLabel(options, swgEdge.getLength(), label, fontSize, scale);
        if (lengthPreLabel.isPresent()) {
            labels.add(lengthPreLabel.get());
        }

        // The wire's resource caption replaces the length caption in label, and the catalog-type
        // tooltip further down reuses it.
        if (options.isCableLti() && swgEdge.getWire().isPresent()) {
            final Wire wire = swgEdge.getWire().get();
            label = RESOURCE.getString("f3f1bc1e-7a73-4774-9ee0-2aaaf6276819");

            final J2DTextShape ts = createTextShape(wire.getName(), fontSize, scale);
            final String toolTip = "<html>" + ts.getText() + "<br>" + label + "</html>";

            labels.add(new PreLabel<>(wire, ts, toolTip));
        }

        InstanceOptions instanceOptions = options.getInstanceOptions();
        Instance cableInstance = swgEdge.getCable().getCableInstance();
        if (instanceOptions.isCatalogueType() && cableInstance.getCatalogObject() != null
                && cableInstance.getCatalogObject().getStructure() != null) {
            Structure structure = cableInstance.getCatalogObject().getStructure();
            final J2DTextShape ts = J2DLayoutUtil.createTextShape(structure.getLabel(), fontSize, scale);
            final String toolTip = "<html>" + ts.getText() + "<br>" + label + "</html>";
            labels.add(new PreLabel<>(structure, ts, toolTip));
        }
        if (instanceOptions.isCatalogueName() && cableInstance.getCatalogObject() != null) {
            final J2DTextShape ts = J2DLayoutUtil.createTextShape(cableInstance.getCatalogObject().getName(), fontSize, scale);
            labels.add(new PreLabel<>(cableInstance.getCatalogObject(), ts, null));
        }
        if (instanceOptions.isInstanceName()) {
            // The tooltip caption defaults to a resource text. When a catalog object exists it
            // becomes the catalog name, plus the structure label if one is present, mirroring
            // getInstanceToolTip. The text shows the cable name, while the model object is the
            // cable instance.
            label = RESOURCE.getString("58dedb76-dd40-41a4-a703-1d148fc57741");
            if (cableInstance.getCatalogObject() != null) {
                label = cableInstance.getCatalogObject().getName();
                if (cableInstance.getCatalogObject().getStructure() != null) {
                    Structure structure = cableInstance.getCatalogObject().getStructure();
                    label += "<br>" + structure.getLabel();
                }
            }
            final J2DTextShape ts = J2DLayoutUtil.createTextShape(swgEdge.getCable().getName(), fontSize, scale);
            final String toolTip = "<html>" + swgEdge.getCable().getName() + "<br>" + label + "</html>";
            labels.add(new PreLabel<>(cableInstance, ts, toolTip));
        }
        return labels;
    }

    /**
     * Uses the default resource caption for the tooltip.
     */
    public static Optional<PreLabel<?>> createCableLengthPreLabel(CableOptions options, double length, int fontSize, double scale) {
        return createCableLengthPreLabel(options, length, RESOURCE.getString("6cf30f69-12dc-4f51-b695-e12d66f2f483"), fontSize, scale);
    }

    /**
     * A label is produced only if length display is enabled and the length is positive. 12.5
     * becomes "12.50m"; String.format uses the default locale, so the decimal separator may
     * differ. The boxed Double becomes the label object, which createEdgeLabel maps to the ruler
     * icon.
     */
    private static Optional<PreLabel<?>> createCableLengthPreLabel(CableOptions options, double length, String label,  int fontSize, double scale) {
        if (options.isShowSwgLength() && length > 0) {
            final J2DTextShape ts = createTextShape(String.format("%.2f", length) + "m", fontSize, scale);
            final String toolTip = "<html>" + ts.getText() + "<br>" + label + "</html>";
            return Optional.of(new PreLabel<>(length, ts, toolTip));
        }
        return Optional.empty();
    }

    /**
     * If both ends share one port, it gives one IN_OUT label. Otherwise it gives two labels, the
     * out port first and then the in port.
     */
    public static List<PreLabel<NumberedPort>> createPortPreLabel(CableEdge<?> swgEdge, int fontSize, double scale) {
        final List<PreLabel<NumberedPort>> labels = new ArrayList<>(2);
        final PortInstance portIn = swgEdge.getPoiIn().getPort();
        final PortInstance portOut = swgEdge.getPoiOut().getPort();
        if (portIn.equals(portOut)) {
            labels.add(createPortPreLabel(portIn, IN_OUT, fontSize, scale));
        } else {
            labels.add(createPortPreLabel(portOut, OUT, fontSize, scale));
            labels.add(createPortPreLabel(portIn, IN, fontSize, scale));
        }
        return labels;
    }

    /**
     * Bold instance name, then the port's name if a port is set, then a fixed resource caption.
     */
    public static String getPortInstanceToolTip(PortInstance poi) {
        String toolTip = "<b>" + poi.getName() + "</b>";
        if (poi.getPort() != null) {
            toolTip += ("<br>" + poi.getPort().getName());
        }
        return "<html>" + toolTip + "<br>" + RESOURCE.getString("1d293d65-926d-4f9b-a310-7ce229123fcb") + "</html>";
    }

    /**
     * Wraps the port as a NumberedPort with number 0.
     */
    public static PreLabel<NumberedPort> createPortPreLabel(PortInstance port, PortType type, int fontSize, double scale) {
        return createPortPreLabel(new NumberedPort(port, 0, type), fontSize, scale);
    }

    /**
     * Non-distinct ports get the " ..." suffix, a generic resource tooltip instead of the port
     * tooltip, and grey color.
     */
    public static PreLabel<NumberedPort> createPortPreLabel(NumberedPort port, int fontSize, double scale) {
        String text, toolTip;
        if (port.getPort() != null) {
            text = getPortBez(port.getPort());
            if (!port.isDistinct()) {
                text = notDistinctText(text);
            }
            final J2DTextShape ts = createTextShape(text, fontSize, scale);
            if (port.isDistinct()) {
                toolTip = getPortInstanceToolTip(port.getPort());
            } else {
                toolTip = RESOURCE.getString("f0b8fa32-14d2-4288-8dc0-0fbd3d22794a");
            }
            final PreLabel<NumberedPort> label = new PreLabel<>(port, ts, toolTip);
            if (!port.isDistinct()) {
                label.setColor(Color.GRAY);
            }
            return label;
        } else {
            text = "";
            toolTip = "";
            final J2DTextShape ts = createTextShape(text, fontSize, scale);
            final PreLabel<NumberedPort> labels = new PreLabel<>(port, ts, toolTip);
            if (!port.isDistinct()) {
                labels.setColor(Color.GRAY);
            }
            return labels;
        }
    }

    /**
     * Uses J2DTooltipNodeLabel as the factory. The lambda ignores its width argument and passes
     * deltaX directly, which is the same value createEdgeLabel hands it.
     */
    public static J2DInstanceNodeLabel<?> createEdgeLabel(SvgIconHandler iconHandler, Dimension iconSize, Instance swgEdge, PreLabel<?> label, Point2D basePoint, double deltaX, double line, double scale) {
        return createEdgeLabel((origin, object, d, textShape, i, s) -> new J2DTooltipNodeLabel<>(object, origin, deltaX, textShape, i, s), iconHandler, iconSize, swgEdge, label, basePoint, deltaX, line, scale);
    }

    /**
     * Always uses the ruler icon and passes the whole PreLabel as the node's object. Text is
     * placed with a fixed line space of 6 instead of LINE_SPACE.
     */
    public static J2DInstanceNodeLabel<?> createLengthLabel(SvgIconHandler iconHandler, Dimension iconSize, Instance swgEdge, PreLabel<?> label, Point2D basePoint, double deltaX, double line, double scale) {
        final Image image = ImgUtil.getImage(iconHandler.getSvgIcon("lineal", iconSize));
        final Point2D origin = getTextLocation(label.getTextShape(), basePoint, 6, line);
        return new J2DTooltipNodeLabel<>(Convert2D3d.getPoint3d(origin), label, deltaX, image, scale);
    }

    /**
     * The icon is chosen from the label object's type, and some objects are swapped for the given
     * instance so that the node refers to it. A NumberedPort is unwrapped to its PortInstance,
     * keeping the port-direction icon. Signal paths, phone instances and length values get their
     * fixed icons and are replaced by swgEdge.
     */
    public static J2DInstanceNodeLabel<?> createEdgeLabel(NodeLabelFactory factory, SvgIconHandler iconHandler, Dimension iconSize, Instance swgEdge, PreLabel<?> label, Point2D basePoint, double deltaX, double line, double scale) {
        Object object = label.getObject();
        Image img;
        if (object instanceof NumberedPort) {
            img = getIconImage(((NumberedPort) object).getType(), iconSize, iconHandler);
            object = ((NumberedPort) object).getPort();
        } else if (object instanceof SignalPath) {
            IconName name = IconName.SIGNALPATH;
            // A signal path with children gets the SIGNALPATH_V icon instead of SIGNALPATH.
            if (((SignalPath) object).getChildCount() > 0) {
                name = IconName.SIGNALPATH_V;
            }
            img = ImgUtil.getImage(iconHandler.getIfcaIcon(name, iconSize));
            object = swgEdge;
        } else if (object instanceof PhoneInstance) {
            img = ImgUtil.getImage(iconHandler.getIfcaIcon(IconName.PHONE, iconSize));
            object = swgEdge;
        } else if (object instanceof Double) {
            img = ImgUtil.getImage(iconHandler.getSvgIcon("lineal", iconSize));
            object = swgEdge;
        } else {
            img = ImgUtil.getImage(iconHandler.getIfcaIcon(object, iconSize));
        }

        // Wires and catalog objects first get their own icon from the fallback branch above, and
        // only then are replaced by swgEdge as the node object.
        if (object instanceof Wire) {
            object = swgEdge;
        } else if (object instanceof CatalogObject) {
            object = swgEdge;
        }

        final Point2D origin = getTextLocation(label.getTextShape(), basePoint, 6, line);
        return factory.createNodeLabel(Convert2D3d.getPoint3d(origin), object, deltaX, label.getTextShape(), img, scale);
    }

    /**
     * Callback that lets callers choose the concrete node label class. createEdgeLabel passes
     * deltaX as minWidth and the already-chosen icon and object.
     */
    public interface NodeLabelFactory {
        J2DInstanceNodeLabel<?> createNodeLabel(Point3d origin, Object object, double minWidth, J2DTextShape ts,
                Image image, double scale);
    }
}
