/*
 * Fixed choices the editor offers: canvas ratios with their icons, the colour and pattern palettes
 * of backgrounds and text, and the save counts that trigger the rating prompt.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.util.Pair;

import com.noel.mobie.winkedt.R;

import java.util.Arrays;
import java.util.List;

/**
 * Static fields only; each array is built once at class load and shared by every reader.
 */
public class AppConstants {
    /**
     * A canvas ratio, width:height. ORIGINAL is the photo's own ratio.
     */
    public enum AspectRatio {
        /**
         * ORIGINAL holds 0:0 because its ratio comes from the photo, so its width and height can't
         * be divided the way the other ratios' can.
         */
        ORIGINAL(0, 0), SQUARE(1, 1), PORTRAIT_4_5(4, 5), PORTRAIT_3_4(3, 4), PORTRAIT_2_3(2, 3),
        PORTRAIT_9_16(9, 16), LANDSCAPE_4_3(4, 3), LANDSCAPE_3_2(3, 2), LANDSCAPE_16_9(16, 9);

        public final int width;
        public final int height;

        AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * values() returns the constants in declaration order, and ICONS is matched to this array by
     * index, so adding or reordering a ratio needs the same change in ICONS. TEXT_COLORS is the
     * very same array as COLORS, so writing an element of one changes the other.
     */
    public static final AspectRatio[] RATIOS = AspectRatio.values();
    // The ratio of the mask images; a mask also fits a canvas of the compatible ratio
    public static final AspectRatio MASK_RATIO = AspectRatio.SQUARE;
    public static final AspectRatio MASK_COMPATIBLE_RATIO = AspectRatio.PORTRAIT_4_5;

    // The icon of each ratio in RATIOS, as it is and checked
    @SuppressWarnings("unchecked")
    public static final Pair<Integer, Integer>[] ICONS = new Pair[]{
            new Pair<>(R.drawable.ratio_original, R.drawable.ratio_original_on),
            new Pair<>(R.drawable.ratio_1_1, R.drawable.ratio_1_1_on),
            new Pair<>(R.drawable.ratio_4_5, R.drawable.ratio_4_5_on),
            new Pair<>(R.drawable.ratio_3_4, R.drawable.ratio_3_4_on),
            new Pair<>(R.drawable.ratio_2_3, R.drawable.ratio_2_3_on),
            new Pair<>(R.drawable.ratio_9_16, R.drawable.ratio_9_16_on),
            new Pair<>(R.drawable.ratio_4_3, R.drawable.ratio_4_3_on),
            new Pair<>(R.drawable.ratio_3_2, R.drawable.ratio_3_2_on),
            new Pair<>(R.drawable.ratio_16_9, R.drawable.ratio_16_9_on)};

    // Border and background colours
    public static final int[] COLORS = ColorPalette.COLORS;
    // Text, text background and text border colours
    public static final int[] TEXT_COLORS = ColorPalette.COLORS;
    // Pattern drawables of the background
    public static final int[] BACKGROUNDS = {R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3,
            R.drawable.pattern_4, R.drawable.pattern_5, R.drawable.pattern_6};
    // The first is the background of a new collage
    public static final int[] BACKGROUND_COLORS = {Color.WHITE};
    // The saves after which the rating prompt shows
    public static final List<Integer> RATE_SAVE_COUNTS = Arrays.asList(2, 6, 15, 40);
}
