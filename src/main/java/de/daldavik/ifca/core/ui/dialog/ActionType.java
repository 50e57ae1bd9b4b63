/*
 * Fixed set of dialog actions, each supplying an icon for a requested size, a localized label and
 * a tooltip. Labels and tooltips are looked up by key in the executecancel bundle beside this
 * class. createRibbonAction combines the three into a RibbonAction that is ready for a button.
 */
package de.daldavik.ifca.core.ui.dialog;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.ResourceBundle;

import javax.swing.Icon;

public enum ActionType {

    /**
     * APPLY and ADD have no tooltip key of their own and show their label as the tooltip. APPLY,
     * ADD and EXECUTE all use the START icon.
     */
    APPLY() {

        @Override
        public Icon getIcon(final ImgSize imgSize) { return IfcaImg.getIcon(IfcaIconType.START, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("aa23e116-3b00-4a7b-84cd-9c8bfab2865f"); }

        @Override
        public String getTooltipText() { return this.getText(); }
    },

    ADD() {
        @Override
        public Icon getIcon(final ImgSize imgSize) { return IfcaImg.getIcon(IfcaIconType.START, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("c96cd2ce-8f11-43e2-9c4d-3f1e1cee40a9"); }

        @Override
        public String getTooltipText() { return this.getText(); }
    },

    /**
     * From EXECUTE onward, each constant reads its tooltip from a separate key.
     */
    EXECUTE() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IfcaIconType.START, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("e100eaf1-5fa2-4f2f-80b2-a9d6b37eb898"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("ac2f2164-7b59-4b5e-a339-af37013f1325"); }
    },
    SAVE() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IfcaIconType.SAVE, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("f36196b8-c421-42e6-aee8-75c5c89598b2"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("59a3752e-ba02-4328-9d6c-2d6b1d74ff7d"); }
    },
    /**
     * OK, LOCATED, SYMBOLLOCATED and CLOSE select their icon by IconName, the others by
     * IfcaIconType.
     */
    OK() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IconName.APPLY, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("dbb9f1f0-0220-4edb-b6c2-0d52855721e8"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("5d52f674-55a1-4a27-80b4-73c4055e83f3"); }
    },
    LOCATED() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IconName.LOCATED, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("8e6a19d2-3524-4ab4-8edb-d3d6ee879a3c"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("39ab1aa8-6ce5-4ffe-9314-bb41e2cc5a9b"); }
    },
    SYMBOLLOCATED() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IconName.SYMBOLLOCATED, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("270233f4-0a80-4d89-b663-9cd34aef8596"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("77633dff-19e5-4248-8f43-4736160f2481"); }
    },
    CANCEL() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IfcaIconType.REMOVE, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("76804a72-d87e-4c8a-b51a-69f131f10d0e"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("3eded2f6-ad8b-44d5-874a-d524f19fdd95"); }
    },
    CLOSE() {

        @Override
        public Icon getIcon(ImgSize imgSize) { return IfcaImg.getIcon(IconName.CLOSE, imgSize); }

        @Override
        public String getText() { return ActionType.RESOURCE.getString("30754f21-9ed3-4e0e-ad15-0c8fc9664999"); }

        @Override
        public String getTooltipText() { return ActionType.RESOURCE.getString("ebc62cab-1da1-4fb1-8471-2d3191e8910f"); }
    };

    /**
     * Static fields of an enum are initialized after its constants, so RESOURCE is still null
     * while the constants are being built. The getters read it only when called later, so they
     * must not be called from a constant's construction.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ActionType.class.getName()) + "/executecancel");

    /**
     * SingleActionPanel requests the size given by ActionPanel.getImgSize, which is LARGE by
     * default.
     */
    public abstract Icon getIcon(final ImgSize imgSize);

    public abstract String getText();

    public abstract String getTooltipText();

    /**
     * The same icon is passed for both icon arguments. Label and tooltip are read from the bundle
     * on each call, and each call builds a new RibbonAction.
     */
    public final RibbonAction createRibbonAction(final ImgSize imgSize) {
        final Icon icon = this.getIcon(imgSize);
        return new RibbonAction(getText(), icon, icon, this.getTooltipText());
    }
}
