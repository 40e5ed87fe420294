/*
 * Bitmap helpers for setting a view's background, blurring, applying a matrix and writing a file.
 * boxBlur reads the pixels into an int array and runs blurRows twice. Each pass blurs rows and
 * writes them transposed, so the second pass, handed the swapped width and height, blurs the
 * original columns and turns the image back upright.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers whose results are always new bitmaps, so callers may recycle the input.
 */
public class BitmapUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Box blur of the given radius, horizontal then vertical.
     */
    public static Bitmap boxBlur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h], turned = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, turned, w, h, radius);
        blurRows(turned, pixels, h, w, radius);
        // The result is ARGB_8888 whatever the source's config.
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        target.setPixels(pixels, 0, w, 0, 0, w, h);
        return target;
    }

    /**
     * Blurs each row of in (w x h) and writes it as a column of out (h x w): a running mean over
     * the pixels within radius, fewer at the ends of a row.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        for (int y = 0; y < h; y++) {
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            // Radius 1 on a 4-pixel row: the window grows to pixels 0–1 at x 0 and 0–2 at x 1,
            // slides to 1–3 at x 2, then shrinks to 2–3 at x 3, with n counting the pixels in it.
            for (int x = -radius; x < w; x++) {
                if (x + radius < w) {
                    int c = in[y * w + x + radius];
                    // The unsigned shift keeps alpha in 0–255, where a signed shift would carry
                    // the sign bit of opaque pixels.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                if (x - radius > 0) {
                    int c = in[y * w + x - radius - 1];
                    a -= c >>> 24;
                    r -= (c >> 16) & 0xff;
                    g -= (c >> 8) & 0xff;
                    b -= c & 0xff;
                    n--;
                }
                if (x >= 0) {
                    // x * h + y writes input row y as column y of the output, whose rows are h
                    // long.
                    out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
        }
    }

    public static Bitmap transform(Bitmap src, Matrix matrix) {
        // filter true smooths the pixels when the matrix scales or rotates.
        Bitmap target = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // createBitmap hands back src itself for an identity matrix.
        return target == src ? src.copy(src.getConfig(), true) : target;
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG ignores the quality value. A missing directory throws FileNotFoundException, an
            // IOException, so false is returned, and finally closes the stream on every path.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
