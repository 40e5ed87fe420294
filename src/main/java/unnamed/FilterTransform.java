/*
 * Turns a filter id into a colour matrix plus an optional 256-entry tone curve and runs both over
 * every pixel in Java. apply picks the settings, transform does the per-pixel work through clamp,
 * and curve builds the lookup table. Glide goes through transform(pool, ...) and caches by getId,
 * while other callers use the static apply directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Applies the filter of one FilterTypes id. The filter thumbnails use it through Glide, and
 * PhotoCanvas calls apply() when it renders the photo.
 */
public class FilterTransform extends BitmapTransformation {
    private final byte filterId;

    public FilterTransform(byte filterId, Context context) {
        super(context);
        this.filterId = filterId;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return apply(toTransform, filterId);
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so each filter id gets its own cache entry.
        return "FilterTransform" + filterId;
    }

    /**
     * A filtered copy of src: a colour matrix, then for some filters a tone curve. The original
     * (id 0) and unknown ids give src itself.
     */
    public static Bitmap apply(Bitmap src, byte filterId) {
        ColorMatrix m = new ColorMatrix();
        int[] curve = null;
        switch (filterId) {
            case 1: // Vivid
                m.setSaturation(1.5f);
                curve = curve(0, 255, .25f);
                break;
            case 2: // Mono
                m.setSaturation(0);
                break;
            case 3: // Sepia
                // Example: white (255,255,255) gives red 344.5 and green 306.8, both clamped to
                // 255, and blue 238.9, rounded to 239.
                m.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 4: // Warm
                // Scales each channel: grey (200,200,200) becomes (220,204,170).
                m.setScale(1.1f, 1.02f, .85f, 1);
                break;
            case 5: // Cool
                m.setScale(.88f, 1, 1.12f, 1);
                break;
            case 6: // Fade
                m.setSaturation(.7f);
                // k = 0 gives a straight line: black rises to 45 and white drops to 235, which
                // flattens contrast.
                curve = curve(45, 235, 0);
                break;
            case 7: // Vintage
                m.setSaturation(.6f);
                // postConcat applies this matrix after the desaturation, so colours are muted
                // first and then shifted towards red and away from blue.
                m.postConcat(new ColorMatrix(new float[]{1.08f, 0, 0, 0, 0, 0, .98f, 0, 0, 0, 0, 0, .8f, 0, 0, 0, 0, 0, 1, 0}));
                curve = curve(30, 240, .2f);
                break;
            case 8: // Noir
                m.setSaturation(0);
                curve = curve(0, 255, .5f);
                break;
            case 9: // Lomo
                m.setSaturation(1.3f);
                curve = curve(0, 255, .45f);
                break;
            default:
                return src;
        }
        return transform(src, m.getArray(), curve);
    }

    /**
     * The 4x5 matrix (in ColorMatrix order) on the red, green and blue of each pixel, then the
     * curve when there is one; the alpha stays.
     */
    public static Bitmap transform(Bitmap src, float[] m, int[] curve) {
        int w = src.getWidth(), h = src.getHeight();
        // Works on an ARGB int copy of w*h pixels and always returns a new ARGB_8888 bitmap,
        // leaving src untouched.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The unsigned shift keeps alpha in 0..255 even when the top bit makes the int
            // negative.
            int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            if (curve != null) {
                // clamp has already put each channel in 0..255, a valid index into the 256-entry
                // curve.
                nr = curve[nr];
                ng = curve[ng];
                nb = curve[nb];
            }
            pixels[i] = a << 24 | nr << 16 | ng << 8 | nb;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    static int clamp(float v) {
        // Rounds half up inside the range, so 127.4 gives 127 and 127.5 gives 128; anything at or
        // below 0 is 0, and anything at or above 255 is 255.
        return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + .5f);
    }

    /**
     * Black goes to low and white to high; k (0..0.5) bends the tones between into an S, for
     * contrast.
     */
    private static int[] curve(int low, int high, float k) {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            // The S term 4k(x-.5)x(1-x) is 0 at black, mid-grey and white; it pulls darks down and
            // lights up. Example with curve(0, 255, .25) at x = .25: .25 - .046875 = .203125,
            // times 255 is 51.8, stored as 52.
            curve[i] = clamp(low + (high - low) * (x + 4 * k * (x - .5f) * x * (1 - x)));
        }
        return curve;
    }
}
