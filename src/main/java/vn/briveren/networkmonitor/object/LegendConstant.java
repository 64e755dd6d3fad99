/*
 * Map-legend tables that pair numbered thresholds with hex colour strings for speed, downlink
 * bitrate, uplink bitrate, SNR and quality. In every group the seven thresholds fall from level 1
 * to level 7, and threshold N shares its number with colour N. Each group also has an eighth
 * colour with no threshold of its own. The downlink and uplink groups hold identical values but
 * are separate constants.
 */
package vn.briveren.networkmonitor.object;

public class LegendConstant {
    // speed legend
    public static final int SPEED_LEGEND_THRESHOL_1 = 120;
    /**
     * Speed thresholds fall from 120 at level 1 to 0 at level 7, so level 1 holds the largest
     * value.
     */
    public static final int SPEED_LEGEND_THRESHOL_2 = 90;
    public static final int SPEED_LEGEND_THRESHOL_3 = 70;
    public static final int SPEED_LEGEND_THRESHOL_4 = 50;
    public static final int SPEED_LEGEND_THRESHOL_5 = 20;
    public static final int SPEED_LEGEND_THRESHOL_6 = 10;
    public static final int SPEED_LEGEND_THRESHOL_7 = 0;
    /**
     * Colours are #RRGGBB strings; the speed scale runs from red at level 1 through orange,
     * yellow, lime and light blue to dark blue and grey, with black as the eighth.
     */
    public static final String SPEED_LEGEND_THRESHOL_1_COLOR = "#FF0000";
    public static final String SPEED_LEGEND_THRESHOL_2_COLOR = "#FF8040";
    public static final String SPEED_LEGEND_THRESHOL_3_COLOR = "#FFFF00";
    public static final String SPEED_LEGEND_THRESHOL_4_COLOR = "#00FF00";
    public static final String SPEED_LEGEND_THRESHOL_5_COLOR = "#ADD8E6";
    public static final String SPEED_LEGEND_THRESHOL_6_COLOR = "#0000A0";
    public static final String SPEED_LEGEND_THRESHOL_7_COLOR = "#837E7C";
    public static final String SPEED_LEGEND_THRESHOL_8_COLOR = "#000000";

    // downlink bitrate legend
    public static final int DLBITRATE_LEGEND_THRESHOL_1 = 50000;
    /**
     * Downlink thresholds fall from 50000 to 0, with levels 5 and 6 at 384 and 128.
     */
    public static final int DLBITRATE_LEGEND_THRESHOL_2 = 10000;
    public static final int DLBITRATE_LEGEND_THRESHOL_3 = 5000;
    public static final int DLBITRATE_LEGEND_THRESHOL_4 = 1000;
    public static final int DLBITRATE_LEGEND_THRESHOL_5 = 384;
    public static final int DLBITRATE_LEGEND_THRESHOL_6 = 128;
    public static final int DLBITRATE_LEGEND_THRESHOL_7 = 0;
    /**
     * Downlink colours depart from the speed scale at levels 4 to 7, which use a darker green,
     * lime, iced blue and plain blue.
     */
    public static final String DLBITRATE_LEGEND_THRESHOL_1_COLOR = "#FF0000";// red
    public static final String DLBITRATE_LEGEND_THRESHOL_2_COLOR = "#FF8040";
    public static final String DLBITRATE_LEGEND_THRESHOL_3_COLOR = "#FFFF00";//yellow
    public static final String DLBITRATE_LEGEND_THRESHOL_4_COLOR = "#4E9258";
    public static final String DLBITRATE_LEGEND_THRESHOL_5_COLOR = "#00FF00";// grean
    public static final String DLBITRATE_LEGEND_THRESHOL_6_COLOR = "#E0FFFF";// iced blue
    public static final String DLBITRATE_LEGEND_THRESHOL_7_COLOR = "#0000FF";// blue
    public static final String DLBITRATE_LEGEND_THRESHOL_8_COLOR = "#000000";// black

    // uplink bitrate legend
    public static final int ULBITRATE_LEGEND_THRESHOL_1 = 50000;
    /**
     * Uplink thresholds repeat the downlink values exactly, so changing one scale leaves the other
     * untouched.
     */
    public static final int ULBITRATE_LEGEND_THRESHOL_2 = 10000;
    public static final int ULBITRATE_LEGEND_THRESHOL_3 = 5000;
    public static final int ULBITRATE_LEGEND_THRESHOL_4 = 1000;
    public static final int ULBITRATE_LEGEND_THRESHOL_5 = 384;
    public static final int ULBITRATE_LEGEND_THRESHOL_6 = 128;
    public static final int ULBITRATE_LEGEND_THRESHOL_7 = 0;
    /**
     * Uplink colours copy the downlink colours level for level.
     */
    public static final String ULBITRATE_LEGEND_THRESHOL_1_COLOR = "#FF0000";// red
    public static final String ULBITRATE_LEGEND_THRESHOL_2_COLOR = "#FF8040";
    public static final String ULBITRATE_LEGEND_THRESHOL_3_COLOR = "#FFFF00";//yellow
    public static final String ULBITRATE_LEGEND_THRESHOL_4_COLOR = "#4E9258";
    public static final String ULBITRATE_LEGEND_THRESHOL_5_COLOR = "#00FF00";// grean
    public static final String ULBITRATE_LEGEND_THRESHOL_6_COLOR = "#E0FFFF";// iced blue
    public static final String ULBITRATE_LEGEND_THRESHOL_7_COLOR = "#0000FF";// blue
    public static final String ULBITRATE_LEGEND_THRESHOL_8_COLOR = "#000000";// black

    // snr legend threshold
    public static final int SNR_LEGEND_THRESHOL_1 = 120;
    /**
     * SNR thresholds reuse the speed numbers, from 120 down to 0.
     */
    public static final int SNR_LEGEND_THRESHOL_2 = 90;
    public static final int SNR_LEGEND_THRESHOL_3 = 70;
    public static final int SNR_LEGEND_THRESHOL_4 = 50;
    public static final int SNR_LEGEND_THRESHOL_5 = 20;
    public static final int SNR_LEGEND_THRESHOL_6 = 10;
    public static final int SNR_LEGEND_THRESHOL_7 = 0;
    /**
     * SNR colours run in reverse of the speed scale: blue at level 1, red at level 7, then black
     * as the eighth.
     */
    public static final String SNR_LEGEND_THRESHOL_1_COLOR = "#0000FF";
    public static final String SNR_LEGEND_THRESHOL_2_COLOR = "#ADD8E6";
    public static final String SNR_LEGEND_THRESHOL_3_COLOR = "#E0FFFF";
    public static final String SNR_LEGEND_THRESHOL_4_COLOR = "#00FF00";
    public static final String SNR_LEGEND_THRESHOL_5_COLOR = "#FFFF00";
    public static final String SNR_LEGEND_THRESHOL_6_COLOR = "#FF8040";
    public static final String SNR_LEGEND_THRESHOL_7_COLOR = "#FF0000";
    public static final String SNR_LEGEND_THRESHOL_8_COLOR = "#000000";

    // quality legend
    public static final int QUAL_LEGEND_THRESHOL_1 = -6;
    /**
     * Quality thresholds are negative and fall from -6 to -102, with levels 5 to 7 only one apart
     * at -100, -101 and -102.
     */
    public static final int QUAL_LEGEND_THRESHOL_2 = -10;
    public static final int QUAL_LEGEND_THRESHOL_3 = -14;
    public static final int QUAL_LEGEND_THRESHOL_4 = -18;
    public static final int QUAL_LEGEND_THRESHOL_5 = -100;
    public static final int QUAL_LEGEND_THRESHOL_6 = -101;
    public static final int QUAL_LEGEND_THRESHOL_7 = -102;
    /**
     * Quality colours run from dark blue at level 1 through green to yellow at level 4.
     */
    public static final String QUAL_LEGEND_THRESHOL_1_COLOR = "#0000A0";
    public static final String QUAL_LEGEND_THRESHOL_2_COLOR = "#4E9258";
    public static final String QUAL_LEGEND_THRESHOL_3_COLOR = "#00FF00";
    public static final String QUAL_LEGEND_THRESHOL_4_COLOR = "#FFFF00";
    /**
     * Levels 5 to 8 share the same red, so those four levels cannot be told apart by colour.
     */
    public static final String QUAL_LEGEND_THRESHOL_5_COLOR = "#FF0000";
    public static final String QUAL_LEGEND_THRESHOL_6_COLOR = "#FF0000";
    public static final String QUAL_LEGEND_THRESHOL_7_COLOR = "#FF0000";
    public static final String QUAL_LEGEND_THRESHOL_8_COLOR = "#FF0000";
}
