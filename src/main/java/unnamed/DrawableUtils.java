/*
 * Builds drawables: a colour-tinted copy of a resource drawable or a plain colour one.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * A tinted copy of the drawable; the shared one keeps its colours.
     */
    public static Drawable tintDrawable(Context context, int resId, int color) {
        // wrap lets setTint work on platform versions without native drawable tinting; mutate
        // comes first so the tint stays on this instance.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }
}
