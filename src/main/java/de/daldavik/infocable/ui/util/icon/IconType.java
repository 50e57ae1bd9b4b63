/*
 * Only getIconFileName is abstract, so a lambda returning a file name is enough. Alignment 12 and
 * a scaling ratio of TYPE_ICONSIZE percent come from the defaults unless overridden.
 */
package de.daldavik.infocable.ui.util.icon;

@FunctionalInterface
public interface IconType {

    public static final double TYPE_ICONSIZE = 62.5;

    public String getIconFileName();

    public default int getAlignment() {
        return 12;
    }

    public default double getScalingRatioPercent() {
        return TYPE_ICONSIZE;
    }

}
