/*
 * Gathers the layout option widgets of the signal path schema as nested classes. Two panels build
 * on AppDataOptionPanel, whose constructor calls create and then initPanel with the option, and
 * re-runs initPanel on every property change of that option; the panels' own listeners push user
 * edits back into the option. Three list cell renderers draw enum values with an icon and a label,
 * picking horizontal or vertical icon variants by asking an AlignmentHolder on each render, so a
 * change of orientation shows the next time the list is painted.
 */
package de.daldavik.infocable.modules.signalpath.schema.gui.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.signalpath.schema.options.AlignmentOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.NodeOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Component;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class LayoutOptionPanels {
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
	
	/**
	 * Panel for left right or top down layout (alignment option).
	 *
	 */
	public static class AlignmentOptionPanel extends AppDataOptionPanel<AlignmentOptions> {
		private static final long serialVersionUID = -8815691396505381136L;
		
		
		/**
		 * Both buttons are assigned in create, which the superclass constructor calls before
		 * initPanel reads them.
		 */
		private JRadioButton swgleftRight;

        private JRadioButton swgtopDown;

        public AlignmentOptionPanel(AppData appData, AlignmentOptions options) {
            super(appData, options);
        }

        /**
         * Sets both buttons from the single flag: true selects left-right, false selects top-down.
         */
        @Override
        public void initPanel(AlignmentOptions option) {
            swgleftRight.setSelected(option.isLeftRight());
            swgtopDown.setSelected(!option.isLeftRight());
        }

        /**
         * Reads the button, not the option, so the answer is the current UI state; its signature
         * matches AlignmentHolder's single method, so a method reference to it can serve as a
         * holder.
         */
        public boolean isLeftRight() {
            return swgleftRight.isSelected();
        }

        @Override
        protected void create() {
            swgleftRight = new JRadioButton(
                    RESOURCE.getString("32d626a6-e0ce-4645-b2a4-f11667774d22"));
            swgtopDown = new JRadioButton(
                    RESOURCE.getString("8a6c1b54-c5b0-4c71-9bfc-9232efb0e4bf"));
            // Grouping makes the two buttons mutually exclusive, so selecting one deselects the
            // other.
            ButtonGroup group = new ButtonGroup();

            setLayout(new RiverLayout());
            setBorder(BorderFactory.createTitledBorder(
                    RESOURCE.getString("16d7fc4c-d422-4ef6-aeb7-69b395e6fb72")));
            add(swgleftRight);
            add(swgtopDown);
            group.add(swgleftRight);
            group.add(swgtopDown);
            // Only left-right has a listener: choosing top-down deselects left-right through the
            // group, which fires this listener and stores false, so one listener covers both
            // buttons.
            swgleftRight.addItemListener(l -> 
                    getOption().setLeftRight(swgleftRight.isSelected()));

        }

    }
	
	/**
	 * Panel for spacing (in case of node's positions) and node width. 
	 *
	 */
	public static class NodeOptionPanel extends AppDataOptionPanel<NodeOptions> {
		private static final long serialVersionUID = -8419721726547230652L;
		
		
		private JSpinner nodeWidth;

        private JSpinner tfSpace;

        public NodeOptionPanel(AppData appData, NodeOptions options) {
            super(appData, options);
        }

        /**
         * Runs on construction and after every option change, so the spinners follow values set
         * elsewhere.
         */
        @Override
        public void initPanel(NodeOptions option) {
            tfSpace.setValue(option.getSpacing());
            nodeWidth.setValue(option.getNodeWidth());
        }

        @Override
        protected void create() {
            // spacing
            SpinnerModel model = new SpinnerNumberModel(Float.valueOf(80f), Float.valueOf(10f),
                    Float.valueOf(999f), Float.valueOf(10f));
            // Spacing spinner holds Float values starting at 80, limited to 10 through 999,
            // stepping by 10, for example 80, 90, 100 with the up arrow.
            tfSpace = new JSpinner(model);
            // node width
            model = new SpinnerNumberModel(Float.valueOf(640f), Float.valueOf(10f),
                    Float.valueOf(999f), Float.valueOf(100f));
            // Node width starts at 640 within 10 through 999 and steps by 100: 640, 740, 840, 940,
            // after which a further step would pass 999 and the model does not advance.
            nodeWidth = new JSpinner(model);
            // compose panel
            setLayout(new RiverLayout());
            setBorder(BorderFactory.createTitledBorder(
                    RESOURCE.getString("241b553a-8b65-4453-91e1-80d17a87106e")));
            add(new JLabel(RESOURCE.getString("de224258-52b7-49bf-956f-0cfe211036ee") + " [mm]"));
            add("tab", tfSpace);
            add("br", new JLabel(RESOURCE.getString("0a903a1d-bbea-4119-8fd7-a5f75a2c5c8c") + " [mm]"));
            add("tab", nodeWidth);

            tfSpace.addChangeListener(l -> {
                // Casting to Number and taking floatValue accepts whatever numeric type the model
                // holds and hands the option a primitive float.
                getOption().setSpacing(((Number)tfSpace.getValue()).floatValue());
            });

            nodeWidth.addChangeListener(l -> {
                getOption().setNodeWidth(((Number)nodeWidth.getValue()).floatValue());
            });
        }

        /**
         * Pushes text typed into the spinner editors into their models. nodeWidth is committed
         * first, so a failure there skips tfSpace's commit. On failure the error is logged and
         * each spinner is set to its own current model value, which puts the last valid number
         * back into the editor text.
         */
        public void commitEdit() {
            try {
                nodeWidth.commitEdit();
                tfSpace.commitEdit();
            } catch (ParseException | RuntimeException ex) {
                OdErrorLogger.logThrowable(ex);
                nodeWidth.setValue(nodeWidth.getValue());
                tfSpace.setValue(tfSpace.getValue());
            }
        }

    }
	
   
	/**
	 * Renders SideLabel.LabelPosition values: START and END each get their own icon and text, and
	 * any other value, null included, falls into the combined start-end entry.
	 */
	public static class LabelSideRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -5523777974103054318L;

        private final AlignmentHolder holder;

        public LabelSideRenderer(AlignmentHolder holder) {
            this.holder = holder;
            init();
        }

        private void init() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // The superclass call applies the selection colours and a default text; the icon and
            // text set below replace that content, and alignment switches from the centre set in
            // init to the left.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setHorizontalAlignment(SwingConstants.LEFT);
            String icon;
            String text;
            if (value == SideLabel.LabelPosition.START) {
                // Orientation is read on every render, so in a top-down layout the "-v" icon
                // variant is used, for example start-v.svg instead of start.svg.
                if (holder.isLeftRight()) {
                    icon = "modules/signalpath/start.svg";
                } else {
                    icon = "modules/signalpath/start-v.svg";
                }
                text = RESOURCE.getString("03ce6aac-23c2-4cc9-8654-7a5194259c2d");

            } else if (value == SideLabel.LabelPosition.END) {
                if (holder.isLeftRight()) {
                    icon = "modules/signalpath/end.svg";
                } else {
                    icon = "modules/signalpath/end-v.svg";
                }
                text = RESOURCE.getString("7738c9a7-8ee8-4ea2-afac-b0c953d4cdaf");
            } else {
                if (holder.isLeftRight()) {
                    icon = "modules/signalpath/start-end.svg";
                } else {
                    icon = "modules/signalpath/start-end-v.svg";
                }
                text = RESOURCE.getString("4de715ca-dd95-4acd-8e36-ab900f7272ae");
            }
            // The icon is requested from ImgUtil at the small size on every call.
            setIcon(ImgUtil.createIcon(icon, ImgSize.SMALL.getSize()));
            setText(text);
            return this;
        }

    }
	
	/**
	 * Renders the start and end positions of edge labels.
	 *
	 */
	public static class EdgeLabelPositionRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -1937089407770206479L;

        private final AlignmentHolder holder;

        public EdgeLabelPositionRenderer(AlignmentHolder holder) {
            this.holder = holder;
            init();
        }

        private void init() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setHorizontalAlignment(SwingConstants.LEFT);
            String icon;
            String text;
            // Only START is tested; every other value, null included, is drawn as END. The text
            // keys are the same as in LabelSideRenderer, so both renderers show the same start and
            // end labels.
            if (value == EdgeOptionsSingle.EdgeLabelPosition.START) {
                if (holder.isLeftRight()) {
                    icon = "modules/signalpath/start.svg";
                } else {
                    icon = "modules/signalpath/start-v.svg";
                }
                text = RESOURCE.getString("03ce6aac-23c2-4cc9-8654-7a5194259c2d");

            } else {
                if (holder.isLeftRight()) {
                    icon = "modules/signalpath/end.svg";
                } else {
                    icon = "modules/signalpath/end-v.svg";
                }
                text = RESOURCE.getString("7738c9a7-8ee8-4ea2-afac-b0c953d4cdaf");
            }
            setIcon(ImgUtil.createIcon(icon, ImgSize.SMALL.getSize()));
            setText(text);
            return this;
        }

    }
	
	/**
	 * Renders EdgeLabelOrientation values, where the shown meaning of each value depends on the
	 * layout orientation.
	 */
	public static class OrientationComboRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 8509887150893945613L;

        private final AlignmentHolder holder;

        public OrientationComboRenderer(AlignmentHolder holder) {
            this.holder = holder;
            init();
        }

        private void init() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setHorizontalAlignment(SwingConstants.LEFT);
            String icon;
            String text;
            // In a left-right layout BELOW_RIGHT shows as below, and in a top-down layout as
            // right; the else branch mirrors this with above for left-right and left for top-down.
            if (value == EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT) {
                if (!holder.isLeftRight()) {
                    icon = "modules/signalpath/right.svg";
                    text = RESOURCE.getString("38ee7ab0-c987-4fd6-8e7c-dc51c47393be");
                } else {
                    icon = "modules/signalpath/below.svg";
                    text = RESOURCE.getString("ce62a688-c3cd-4101-ad97-fbf7a1ae21fa");
                }
            } else {
                if (!holder.isLeftRight()) {
                    icon = "modules/signalpath/left.svg";
                    text = RESOURCE.getString("654aebd0-732e-4124-a024-78d7cbde7023");
                } else {
                    icon = "modules/signalpath/above.svg";
                    text = RESOURCE.getString("b8e93291-3820-475c-b6cf-068229a59e57");
                }
            }
            setIcon(ImgUtil.createIcon(icon, ImgSize.SMALL.getSize()));
            setText(text);
            return this;
        }

    }

	
	/**
	 * Lets the renderers ask for the current layout orientation at render time without depending
	 * on a particular panel.
	 */
	public interface AlignmentHolder {
        /**
         * Checks if layout is set to left to right.
         * 
         * @return true for a left to right layout
         */
        public boolean isLeftRight();
    }
}
