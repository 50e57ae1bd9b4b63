/*
 * Grades a WLAN test's message signal into four bands by dBm threshold. Each band has a color, an
 * ODA color, a cached icon and a localized label. Every lookup walks the constants in declaration
 * order, from the highest threshold down, and takes the first one whose threshold the signal
 * reaches. Signals below every threshold fall back to Bad. Labels come from a resource bundle
 * located next to this class.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.core.ui.image.ColorIcon;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.wlan.WTest;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

public enum MsgSignalEvaluation {

    /**
     * Thresholds are lower bounds and must stay in descending order, since lookups take the first
     * match. For example, -60 gives Excellent, -70 gives VeryGood, and -90 gives Bad.
     */
    Excellent(Color.GREEN, -62) {
        @Override
        public String toString() {
            // The label is read from the bundle on each toString call.
            return RESOURCE.getString("ff65a876-5d4b-4fb1-baa7-00d52b58356c");
        }
    },
    VeryGood(Color.YELLOW, -75) {
        @Override
        public String toString() {
            return RESOURCE.getString("352efae5-1c1d-42e5-8dcc-81ab01d02aa4");
        }
    },
    Good(Color.BLUE, -82) {
        @Override
        public String toString() {
            return RESOURCE.getString("39672e28-3c1b-47ff-b325-47b7928073bf");
        }
    },
    Bad(Color.RED, -100) {
        @Override
        public String toString() {
            return RESOURCE.getString("ef9ec334-f832-4954-9439-d1de7be75d78");
        }
    };

    /**
     * The base name is this class's package path plus evaluation. The bundle loads once when the
     * enum initializes, so a missing bundle makes class initialization fail.
     */
    private static final String BASE_NAME = FileUtil.getPackagePath(MsgSignalEvaluation.class.getName()) + "/evaluation";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private final Color color;
    private final int dBm;
    /**
     * A per-constant icon cache keyed by size, guarded by synchronizing on the map itself.
     */
    private final Map<ImgSize, ColorIcon> colorIconMap = new HashMap<>(2);

    private MsgSignalEvaluation(Color color, int dBm) {
        this.color = color;
        this.dBm = dBm;
    }

    public int getDezibelMilliwatt() {
        return this.dBm;
    }

    /**
     * Each static lookup repeats the same band search and differs only in what is taken from the
     * matching constant.
     */
    public static OdCmColor getOdCmColor(WTest wtest) {
        return Arrays.stream(MsgSignalEvaluation.values())
                .filter(value -> wtest.getMsgSignal() >= value.getDezibelMilliwatt())
                .findFirst()
                .map(MsgSignalEvaluation::getOdCmColor)
                .orElseGet(() -> MsgSignalEvaluation.Bad.getOdCmColor());
    }

    public static String toString(WTest wtest) {
        return toString(wtest.getMsgSignal());
    }

    /**
     * Takes a raw signal so callers without a WTest can use it. For example, -80 is below -62 and
     * -75 but reaches -82, so it gives Good's label.
     */
    public static String toString(long msgSignal) {
        return Arrays.stream(MsgSignalEvaluation.values())
                .filter(value -> msgSignal >= value.getDezibelMilliwatt())
                .findFirst()
                .map(Enum::toString)
                .orElseGet(() -> MsgSignalEvaluation.Bad.toString());
    }

    public OdCmColor getOdCmColor() {
        return OdCmColorFactory.createOdCmColor(this.getColor());
    }

    public static Color getColor(WTest wtest) {
        return Arrays.stream(MsgSignalEvaluation.values())
                .filter(value -> wtest.getMsgSignal() >= value.getDezibelMilliwatt())
                .findFirst()
                .map(MsgSignalEvaluation::getColor)
                .orElseGet(() -> MsgSignalEvaluation.Bad.getColor());
    }

    /**
     * Icons are cached per constant and size, so repeated calls with the same band and size return
     * the same ColorIcon.
     */
    public static ColorIcon getColorIcon(WTest wtest, ImgSize imgSize) {
        return Arrays.stream(MsgSignalEvaluation.values())
                .filter(value -> wtest.getMsgSignal() >= value.getDezibelMilliwatt())
                .findFirst()
                .map(value -> value.getColorIcon(imgSize))
                .orElseGet(() -> MsgSignalEvaluation.Bad.getColorIcon(imgSize));
    }

    public ColorIcon getColorIcon(ImgSize imgSize) {
        // The check and insert happen under one lock, so concurrent first calls for a size create
        // only one icon.
        synchronized (this.colorIconMap) {
            ColorIcon colorIcon = this.colorIconMap.get(imgSize);

            if (Objects.isNull(colorIcon)) {
                colorIcon = new ColorIcon(getColor(), imgSize.getSize());
                this.colorIconMap.put(imgSize, colorIcon);
            }

            return colorIcon;
        }
    }

    public Color getColor() {
        return this.color;
    }
}
