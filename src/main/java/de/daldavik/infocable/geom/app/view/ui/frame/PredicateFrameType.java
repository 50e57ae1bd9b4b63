/*
 * Exposes tests on FrameType values so callers can check a frame's kind without comparing enum
 * constants themselves: one for the old rack view, one for either of the two net view kinds, and
 * one for ODA_SCHACHT_FRAME.
 */
package de.daldavik.infocable.geom.app.view.ui.frame;

import de.daldavik.cafm.geom.app.view.ui.frame.FrameType;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;

public interface PredicateFrameType
{
    public static final Predicate<FrameType> PREDICATE_RACK_VIEW_FRAME_TYPE = (frameType) -> {
        return frameType == IfcaFrameType.RACK_VIEW_FRAME_2D;
    };
    public static final FrameType[] NET_VIEW_FRAME_TYPES = {IfcaFrameType.ODA_NET_VIEW_FRAME, IfcaFrameType.NET_VIEW_FRAME2D};

    /**
     * Uses Objects.equals against each entry of NET_VIEW_FRAME_TYPES, so a null frame type simply
     * yields false.
     */
    public static final Predicate<FrameType> PREDICATE_NET_VIEW_FRAME_TYPE = (frameType) -> {
        return Arrays.stream(NET_VIEW_FRAME_TYPES).anyMatch((netViewFrameType) -> {
            return Objects.equals(netViewFrameType, frameType);
        });
    };
    public static final Predicate<FrameType> PREDICATE_FRONT_VIEW_FRAME_TYPE = (frameType) -> {
        return frameType == IfcaFrameType.ODA_SCHACHT_FRAME;
    };
}
