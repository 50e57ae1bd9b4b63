// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Global functions of the kernel: the dynamic linker and the AutoCAD colour palettes. */
public final class Globals {

    private static final OdRxDynamicLinker LINKER = new OdRxDynamicLinker();

    private Globals() {
    }

    public static OdRxDynamicLinker odrxDynamicLinker() {
        return LINKER;
    }

    /** 256 colours (r | g << 8 | b << 16) for a dark background: entry 0 is black, 7 is white. */
    public static long[] odcmAcadDarkPalette() {
        return palette(0x000000, 0xFFFFFF);
    }

    /** 256 colours (r | g << 8 | b << 16) for a light background: entry 0 is white, 7 is black. */
    public static long[] odcmAcadLightPalette() {
        return palette(0xFFFFFF, 0x000000);
    }

    /** The 0xRRGGBB value of an AutoCAD colour index (1..255; 0 and 256 give white). */
    public static int aciToRgb(int index) {
        int[] base = { 0xFFFFFF, 0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF, 0xFFFFFF, 0x808080, 0xC0C0C0 };
        if (index < 0 || index > 255) {
            return 0xFFFFFF;
        }
        if (index < 10) {
            return base[index];
        }
        if (index >= 250) {
            int grey = 51 + (index - 250) * 204 / 5;
            return grey << 16 | grey << 8 | grey;
        }
        // 24 hues of 15 degrees; each with five brightness steps, every second one pale
        double hue = (index / 10 - 1) * 15.0;
        int step = index % 10;
        double value = new double[] { 1.0, 1.0, 0.8, 0.8, 0.6, 0.6, 0.5, 0.5, 0.3, 0.3 }[step];
        double saturation = step % 2 == 0 ? 1.0 : 0.5;
        return hsvToRgb(hue, saturation, value);
    }

    private static int hsvToRgb(double hue, double saturation, double value) {
        double c = value * saturation;
        double h = hue / 60.0;
        double x = c * (1 - Math.abs(h % 2 - 1));
        double[] rgb = h < 1 ? new double[] { c, x, 0 } : h < 2 ? new double[] { x, c, 0 } : h < 3 ? new double[] { 0, c, x }
                : h < 4 ? new double[] { 0, x, c } : h < 5 ? new double[] { x, 0, c } : new double[] { c, 0, x };
        double m = value - c;
        int r = (int) Math.round((rgb[0] + m) * 255);
        int g = (int) Math.round((rgb[1] + m) * 255);
        int b = (int) Math.round((rgb[2] + m) * 255);
        return r << 16 | g << 8 | b;
    }

    private static long[] palette(int background, int foreground) {
        long[] palette = new long[256];
        for (int i = 0; i < 256; i++) {
            int rgb = i == 0 ? background : i == 7 ? foreground : aciToRgb(i);
            palette[i] = (rgb >> 16 & 0xFF) | (rgb & 0xFF00) | (long) (rgb & 0xFF) << 16;
        }
        return palette;
    }
}
