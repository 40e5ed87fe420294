/*
 * Maps a font drawable id to a system typeface by its position in two parallel arrays, so fonts
 * and families must keep the same order and length.
 */
package unnamed;

import android.graphics.Typeface;

import com.noel.mobie.winkedt.R;

/**
 * The fonts of the text tool. An entry of fonts is the font's preview image and also the value a
 * TextItem keeps as its font; families names the system font drawn for the entry at the same
 * position.
 */
public class FontTable {
    public static final int[] fonts = {R.drawable.font_sans, R.drawable.font_serif, R.drawable.font_mono,
            R.drawable.font_condensed, R.drawable.font_cursive, R.drawable.font_casual};
    private static final String[] families = {"sans-serif", "serif", "monospace",
            "sans-serif-condensed", "cursive", "casual"};

    public static Typeface getTypeface(int font) {
        // Linear search by value; an id not found in fonts gives the default typeface.
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i] == font) {
                return Typeface.create(families[i], Typeface.NORMAL);
            }
        }
        return Typeface.DEFAULT;
    }
}
