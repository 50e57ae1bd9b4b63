/*
 * Lists the WLAN channels, from no channel through 2.4 GHz channels 1 to 13 and 5 GHz channels 36
 * to 140, each with its band, carrier and edge frequencies and a colour taken from a shared
 * ColorOption. Static lookups by channel number fall back to channel 1 for text, tooltip and icon,
 * but return an empty Optional for colour. Icons are cached per size for each constant, and a
 * listener on the ColorOption recolours the cached icons whenever the option changes. Group
 * helpers collect the channels by band and by the ColorOption they share.
 */
package de.daldavik.infocable.model.records;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.core.ui.image.ColorIcon;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.infocable.geom.app.options.database.net.wlan.ColorOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WpoChannelColors;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum WpoChannel implements WpoChannelColors {

    /**
     * NO_CHANNEL has band 0.0, so neither band filter includes it, and its number 0 makes
     * getTooltip return the no-channel text.
     */
    NO_CHANNEL(0, new WpoFrequencyBand(WpoFrequencyBand.NO_BAND, 0, 0.0, 0.0), NO_COLOR, null),
    /**
     * Edges lie 12.5 MHz on each side of the carrier: 2412 - 12.5 = 2399.5 and 2412 + 12.5 =
     * 2424.5.
     */
    ISM_KANAL_1(1, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2412, 2399.5, 2424.5), WPO_KANAL2_4GHZ_COLOR_1_2_3, null),
    /**
     * In each group of three sharing a ColorOption, the first channel uses the colour as is, the
     * second makes it darker once and the third twice. Channel 13 has its own option and no
     * adjustment.
     */
    ISM_KANAL_2(2, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2417, 2404.5, 2429.5), WPO_KANAL2_4GHZ_COLOR_1_2_3, color -> color.darker()),
    ISM_KANAL_3(3, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2422, 2409.5, 2434.5), WPO_KANAL2_4GHZ_COLOR_1_2_3, color -> color.darker().darker()),
    ISM_KANAL_4(4, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2427, 2414.5, 2439.5), WPO_KANAL2_4GHZ_COLOR_4_5_6, null),
    ISM_KANAL_5(5, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2432, 2419.5, 2444.5), WPO_KANAL2_4GHZ_COLOR_4_5_6, color -> color.darker()),
    ISM_KANAL_6(6, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2437, 2424.5, 2449.5), WPO_KANAL2_4GHZ_COLOR_4_5_6, color -> color.darker().darker()),
    ISM_KANAL_7(7, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2442, 2429.5, 2454.5), WPO_KANAL2_4GHZ_COLOR_7_8_9, null),
    ISM_KANAL_8(8, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2447, 2434.5, 2459.5), WPO_KANAL2_4GHZ_COLOR_7_8_9, color -> color.darker()),
    ISM_KANAL_9(9, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2452, 2439.5, 2464.5), WPO_KANAL2_4GHZ_COLOR_7_8_9, color -> color.darker().darker()),
    ISM_KANAL_10(10, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2457, 2444.5, 2469.5), WPO_KANAL2_4GHZ_COLOR_10_11_12, null),
    ISM_KANAL_11(11, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2462, 2449.5, 2474.5), WPO_KANAL2_4GHZ_COLOR_10_11_12, color -> color.darker()),
    ISM_KANAL_12(12, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2467, 2454.5, 2479.5), WPO_KANAL2_4GHZ_COLOR_10_11_12, color -> color.darker().darker()),
    ISM_KANAL_13(13, new WpoFrequencyBand(WpoFrequencyBand.BAND_2_4_GHZ, 2472, 2459.5, 2484.5), WPO_KANAL2_4GHZ_COLOR_13, null),

    // !!! Info: 20-MHz-Kanäle haben nur eine Zentralfrequenz
    ISM_KANAL_36(36, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5180, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    /**
     * Entries with carrier 0 show "0MHz" in their tooltip. The 5 GHz entries leave their edges at
     * 0, so the tooltip shows both edges as 0.0.
     */
    ISM_KANAL_38(38, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_40(40, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5200, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    /**
     * Channel 44 is declared before 42, so enum order and grouping order are not numeric.
     */
    ISM_KANAL_44(44, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5220, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_42(42, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_80, null),
    ISM_KANAL_46(46, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_48(48, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5240, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_50(50, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_150, null),
    ISM_KANAL_52(52, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5260, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_54(54, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_56(56, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5280, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_58(58, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_80, null),
    ISM_KANAL_60(60, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5300, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_62(62, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_64(64, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5320, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_100(100, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5500, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_102(102, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_104(104, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5520, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_106(106, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_80, null),
    ISM_KANAL_108(108, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5540, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_110(110, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_112(112, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5560, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_114(114, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_150, null),
    ISM_KANAL_116(116, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5580, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_118(118, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_120(120, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5600, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_122(122, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_80, null),
    ISM_KANAL_124(124, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5620, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_126(126, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_128(128, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5640, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_132(132, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5660, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_134(134, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 0, 0, 0), WPO_KANAL5_0GHZ_COLOR_40, null),
    ISM_KANAL_136(136, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5680, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null),
    ISM_KANAL_140(140, new WpoFrequencyBand(WpoFrequencyBand.BAND_5_0_GHZ, 5700, 0, 0), WPO_KANAL5_0GHZ_COLOR_20, null);

    private final int wpoChannelNumber;
    private final WpoFrequencyBand wpoFrequencyBand;
    /**
     * Several constants hold the same ColorOption, and one change to it affects every channel of
     * the group.
     */
    private final ColorOption colorOption;
    /**
     * Never null after construction: a missing adjustment becomes the identity function.
     */
    private final Function<Color, Color> colorAdjustment;
    /**
     * Keyed by icon size, so each size is created once and reused. Access is guarded by
     * synchronizing on the map itself.
     */
    private final Map<Dimension, ColorIcon> colorIconMap = new HashMap<>(2);

    WpoChannel(
            final int wpoChannelNumber,
            final WpoFrequencyBand wpoFrequencyBand,
            final ColorOption colorOption,
            final Function<Color, Color> colorAdjustment) {

        this.wpoChannelNumber = wpoChannelNumber;
        this.wpoFrequencyBand = wpoFrequencyBand;
        this.colorOption = colorOption;
        this.colorAdjustment = Optional.ofNullable(colorAdjustment).orElseGet(() -> (color) -> color);

        // Each constant registers its own listener. When the option changes, every cached icon
        // takes the new adjusted colour, so icons already handed out update in place.
        colorOption.addPropertyChangeListener((evt) -> {
            final Color color = getColor();
            colorIconMap.values().forEach((colorIcon) -> {
                colorIcon.setColor(color);
            });
        });
    }

    public int getWpoChannelNumber() {
        return wpoChannelNumber;
    }

    public double getBand() {
        return wpoFrequencyBand.getBand();
    }

    public int getCarrierMHz() {
        return wpoFrequencyBand.getCarrierMHz();
    }

    public double getMinMHz() {
        return wpoFrequencyBand.getMinMHz();
    }

    public double getMaxMHz() {
        return wpoFrequencyBand.getMaxMHz();
    }

    public static String getText(final long wpoChannel) {
        // An unknown number shows channel 1's text instead of failing.
        return getWpoChannel(wpoChannel).orElseGet(() -> ISM_KANAL_1).getText();
    }

    public String getText() {
        // The number uses one decimal in the default format locale, e.g. "2.4GHz channel 6" for a
        // non-German language or "Kanal" for German.
        return String.format("%.1fGHz %s %d", getBand(), channelNumberPrefix(), wpoChannelNumber);
    }

    private String channelNumberPrefix() {
        // Only the language is compared, so any German locale, whatever its country, gets the
        // German word.
        if (Objects.equals(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage())) {
            return "Kanal";
        }
        return "channel";
    }

    public static String getTooltip(final long wpoChannel) {
        return getWpoChannel(wpoChannel).orElseGet(() -> ISM_KANAL_1).getTooltip();
    }

    public String getTooltip() {
        if (wpoChannelNumber > 0) {
            // For channel 1 this gives "<html>2412MHz [2399.5MHz ↔ 2424.5MHz]", the entity
            // rendering as a two-way arrow in HTML-capable components.
            return String.format("<html>%dMHz [%.1fMHz &harr; %.1fMHz]", getCarrierMHz(), getMinMHz(), getMaxMHz());
        }
        return "Kein Kanal";
    }

    public static ColorIcon getColorIcon(final long wpoChannel, final ImgSize imgSize) {
        // Calls the Dimension overload, which shares its cache with the ImgSize overload, so equal
        // sizes get the same icon object.
        return getWpoChannel(wpoChannel).orElseGet(() -> ISM_KANAL_1).getColorIcon(imgSize.getSize());
    }

    public ColorIcon getColorIcon(final Dimension dimension) {
        synchronized (colorIconMap) {
            ColorIcon colorIcon = colorIconMap.get(dimension);
            if (Objects.isNull(colorIcon)) {
                // The icon takes the colour current at creation; later changes arrive only through
                // the ColorOption listener.
                colorIcon = new ColorIcon(getColor(), dimension.getSize());
                colorIconMap.put(dimension, colorIcon);
            }
            return colorIcon;
        }
    }

    public ColorIcon getColorIcon(final ImgSize imgSize) {
        synchronized (colorIconMap) {
            ColorIcon colorIcon = colorIconMap.get(imgSize.getSize());
            if (Objects.isNull(colorIcon)) {
                colorIcon = new ColorIcon(getColor(), imgSize.getSize());
                colorIconMap.put(imgSize.getSize(), colorIcon);
            }
            return colorIcon;
        }
    }

    public static Optional<OdCmColor> getOdCmColor(final long wpoChannel) {
        // Empty when no channel has the number or the factory yields null, unlike the text
        // lookups, which fall back to channel 1.
        return getWpoChannel(wpoChannel).map(WpoChannel::getOdCmColor).filter(Objects::nonNull);
    }

    public OdCmColor getOdCmColor() {
        return OdCmColorFactory.createOdCmColor(getColor());
    }

    public Color getColor() {
        // Reads the option's current colour on every call, so the result follows option changes
        // without any caching.
        return colorAdjustment.apply(colorOption.getColor());
    }

    /**
     * Compares the long with the int channel number. Numbers are unique in the table, so at most
     * one constant matches.
     */
    public static Optional<WpoChannel> getWpoChannel(final long number) {
        return Arrays.stream(values()).filter((wpoChannel) -> {
            return wpoChannel.wpoChannelNumber == number;
        }).findFirst();
    }

    /**
     * Groups 2.4 GHz channels by ColorOption in order of first appearance: five entries, [1,2,3],
     * [4,5,6], [7,8,9], [10,11,12] and [13]. Each channel is matched against the groups found so
     * far by a linear search.
     */
    public static List<KeyValue<ColorOption, List<WpoChannel>>> getTwoPointFourColorOptions() {
        final List<KeyValue<ColorOption, List<WpoChannel>>> colorOptions = new ArrayList<>(2);
        for (final WpoChannel wpoChannel : getAllTwoPointFourChannels()) {
            List<WpoChannel> wpoChannels = colorOptions.stream().filter((keyValue) -> {
                return Objects.equals(keyValue.getKey(), wpoChannel.colorOption);
            }).findFirst().map(KeyValue::getValue).orElse(null);
            if (Objects.isNull(wpoChannels)) {
                wpoChannels = new ArrayList<>(2);
                colorOptions.add(new KeyValue<>(wpoChannel.colorOption, wpoChannels));
            }
            wpoChannels.add(wpoChannel);
        }
        return colorOptions;
    }

    /**
     * Same grouping for 5 GHz, matched with Objects.equals. By first appearance at 36, 38, 42 and
     * 50, the groups come out in the order COLOR_20, COLOR_40, COLOR_80, COLOR_150.
     */
    public static List<KeyValue<ColorOption, List<WpoChannel>>> getFivePointZeroColorOption() {
        final List<KeyValue<ColorOption, List<WpoChannel>>> colorOptions = new ArrayList<>(2);
        for (final WpoChannel wpoChannel : getAllFivePointZeroChannels()) {
            List<WpoChannel> wpoChannels = colorOptions.stream().filter((keyValue) -> {
                return Objects.equals(keyValue.getKey(), wpoChannel.colorOption);
            }).findFirst().map(KeyValue::getValue).orElse(null);
            if (Objects.isNull(wpoChannels)) {
                wpoChannels = new ArrayList<>(2);
                colorOptions.add(new KeyValue<>(wpoChannel.colorOption, wpoChannels));
            }
            wpoChannels.add(wpoChannel);
        }
        return colorOptions;
    }

    public static List<WpoChannel> getAllTwoPointFourChannels() {
        return Arrays.stream(WpoChannel.values()).filter((channel) -> {
            // Exact double comparison works because every band value comes from the same constant
            // in WpoFrequencyBand.
            return channel.getBand() == 2.4;
        }).collect(Collectors.toList());
    }

    public static List<WpoChannel> getAllFivePointZeroChannels() {
        return Arrays.stream(WpoChannel.values()).filter((channel) -> {
            return channel.getBand() == 5.0;
        }).collect(Collectors.toList());
    }

    public static List<WpoChannel> getFivePointZeroChannelsByColorOption(final ColorOption colorOption) {
        return getAllFivePointZeroChannels().stream().filter((channel) -> {
            // Compares by identity, unlike the grouping methods, which use Objects.equals.
            return channel.colorOption == colorOption;
        }).collect(Collectors.toList());
    }
}
