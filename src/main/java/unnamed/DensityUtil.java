/*
 * Converts dp to whole pixels and reads the system status bar height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        // Rounds to nearest: 15 dp at density 1.5 is 22.5, returned as 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimen, so the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
