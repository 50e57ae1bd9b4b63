package de.daldavik.infocable.geom.app.view.ui.frame;

import de.daldavik.cafm.geom.app.view.ui.frame.FrameType;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;

/**
 * List of programm internal kind of frames.
 *
 */
public enum IfcaFrameType implements FrameType, PredicateFrameType
{
    /**
     * Frame to show 3D DXFDocuments.
     */
    ODA_NET_VIEW_FRAME
    {
        // This 3D frame may be opened more than once, unlike the interface default where it is not
        // overridden here.
        @Override
        public boolean isDuplicable() {
            return true;
        }

        @Override
        public SceneViewDimension getSceneViewDimension() {
            return SceneViewDimension.ThreeDimensional;
        }
    },
    /**
     * Frame to display a given net.
     */
    NET_VIEW_FRAME2D,
    /**
     * Old frame to display racks.
     */
    @Deprecated
    RACK_VIEW_FRAME_2D
    {
        // Only one rack view frame of this kind is allowed at a time.
        @Override
        public boolean isSingleFrame() {
            return true;
        }
    },
    /**
     * Frame to display OSM data.
     */
    OSM_FRAME_2D,
    /**
     * Frame to view and manipulate patchpanel.
     */
    PPV_SCHEMA_FRAME_2D,
    /**
     * Frame to display full documentation for a given signalpath.
     */
    SIGNAL_PATH_SCHEMA_FRAME_2D,
    /**
     * Frame for patch method 'patch assistent'
     */
    PATCH_ASSISTENT_FRAME_2D,
    /**
     * Frame to display the racks in a server room with a given net as patch reference.
     */
    SERVER_SCHEMA_FRAME_2D
    {
        // Explicitly not a single frame, while still allowing duplicates of the server schema
        // view.
        @Override
        public boolean isSingleFrame() {
            return false;
        }

        @Override
        public boolean isDuplicable() {
            return true;
        }

    },
    /**
     * Frame to display odafiles located below a Sewershaft.
     */
    ODA_SCHACHT_FRAME
    {
        // Only one frame of this kind is allowed at a time and it is rendered in three dimensions.
        @Override
        public boolean isSingleFrame() {
            return true;
        }
        @Override
        public SceneViewDimension getSceneViewDimension() {
            return SceneViewDimension.ThreeDimensional;
        }
    },
    /**
     * Frame to display odafiles located below a ODARack.
     */
    ODA_RACK_FRAME
    {
        @Override
        public boolean isSingleFrame() {
            return true;
        }
        @Override
        public SceneViewDimension getSceneViewDimension() {
            return SceneViewDimension.ThreeDimensional;
        }
    };

    @Override
    public long getId() {
        // The id is the ordinal, so reordering, inserting or removing constants changes the id of
        // every later frame type; append new constants at the end.
        return ordinal();
    }

    @Override
    public String getName() {
        // The name is the constant name, so renaming a constant changes the value handed out here.
        return name();
    }
}
