/*
 * Builds collage layouts from compact digit strings and caches them per photo count, pairing each
 * with its thumbnail. create finds the thumbnails by counting the entries of all smaller counts,
 * and cells turns one string into rectangles given as four corner points in percent. masks is a
 * separate table read by the mask picker.
 */
package unnamed;

import android.graphics.PointF;
import android.support.v4.util.Pair;

import com.noel.mobie.winkedt.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutFactory {
    /**
     * The masks of a single photo: the thumbnail drawable, the raw image of the shape (the value
     * PhotoCanvas keeps as maskIndex) and the raw image of its border. The first row is no mask.
     */
    public static final int[][] masks = {
            {R.drawable.none, -1, -1},
            {R.drawable.mask_circle, R.raw.mask_circle, R.raw.mask_circle_border},
            {R.drawable.mask_heart, R.raw.mask_heart, R.raw.mask_heart_border},
            {R.drawable.mask_star, R.raw.mask_star, R.raw.mask_star_border},
            {R.drawable.mask_hexagon, R.raw.mask_hexagon, R.raw.mask_hexagon_border},
            {R.drawable.mask_diamond, R.raw.mask_diamond, R.raw.mask_diamond_border}};

    /**
     * The collage layouts for 1 to 9 photos. Each digit is a row of that many cells, top to
     * bottom; after a "v" each digit is a column, left to right.
     */
    private static final String[][] SPECS = {{"1"}, {"2", "11"}, {"3", "111", "12", "v12"}, {"22", "13", "v13"},
            {"23", "32", "v23"}, {"33", "222", "123"}, {"322", "232", "v322"}, {"332", "233", "v332"}, {"333", "v234"}};
    // The thumbnails of SPECS, in the same order
    private static final int[] THUMBS = {R.drawable.layout_1_0, R.drawable.layout_2_0, R.drawable.layout_2_1,
            R.drawable.layout_3_0, R.drawable.layout_3_1, R.drawable.layout_3_2, R.drawable.layout_3_3,
            R.drawable.layout_4_0, R.drawable.layout_4_1, R.drawable.layout_4_2, R.drawable.layout_5_0,
            R.drawable.layout_5_1, R.drawable.layout_5_2, R.drawable.layout_6_0, R.drawable.layout_6_1,
            R.drawable.layout_6_2, R.drawable.layout_7_0, R.drawable.layout_7_1, R.drawable.layout_7_2,
            R.drawable.layout_8_0, R.drawable.layout_8_1, R.drawable.layout_8_2, R.drawable.layout_9_0,
            R.drawable.layout_9_1};
    /**
     * One slot per photo count, filled by create on first request; THUMBS must hold one entry per
     * SPECS entry in the same order (24 here), since create indexes it by running position.
     */
    @SuppressWarnings("unchecked")
    private static final Pair<Integer, PointF[][]>[][] made = new Pair[SPECS.length][];

    /**
     * The layouts for count photos, each its thumbnail and its cells, four corners each (top left,
     * top right, bottom right, bottom left) in percent of the canvas; null for another count. They
     * are made once, so every call hands back the same arrays and a layout is known by identity.
     */
    @SuppressWarnings("unchecked")
    public static Pair<Integer, PointF[][]>[] create(int count) {
        if (count < 1 || count > SPECS.length) {
            return null;
        }
        if (made[count - 1] == null) {
            int thumb = 0;
            // The thumbnails of a count start after those of all smaller counts: count 3 skips 1 +
            // 2 entries, so its four layouts use THUMBS[3] to THUMBS[6].
            for (int i = 0; i < count - 1; i++) {
                thumb += SPECS[i].length;
            }
            Pair<Integer, PointF[][]>[] list = new Pair[SPECS[count - 1].length];
            for (int i = 0; i < list.length; i++) {
                list[i] = new Pair<>(THUMBS[thumb + i], cells(SPECS[count - 1][i]));
            }
            made[count - 1] = list;
        }
        return made[count - 1];
    }

    private static PointF[][] cells(String spec) {
        // A leading 'v' swaps the roles, so the digits then count cells per column instead of per
        // row.
        boolean columns = spec.charAt(0) == 'v';
        String lines = columns ? spec.substring(1) : spec;
        List<PointF[]> cells = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            // Each digit is read as a count from 1 to 9; its band gets an equal share of 100, and
            // the n cells inside it split the band's other axis equally.
            int n = lines.charAt(i) - '0';
            float a0 = 100f * i / lines.length(), a1 = 100f * (i + 1) / lines.length();
            for (int j = 0; j < n; j++) {
                float b0 = 100f * j / n, b1 = 100f * (j + 1) / n;
                // Example '12': row 0 is one cell (0,0)-(100,50), and row 1 gives (0,50)-(50,100)
                // and (50,50)-(100,100). With 'v12' the same numbers swap x and y, giving a
                // full-height left column and a right column split top and bottom.
                float left = columns ? a0 : b0, top = columns ? b0 : a0, right = columns ? a1 : b1, bottom = columns ? b1 : a1;
                cells.add(new PointF[]{new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)});
            }
        }
        // The cell count equals the digit sum, so 'v234' gives 9, matching the photo count of its
        // SPECS row.
        return cells.toArray(new PointF[0][]);
    }
}
