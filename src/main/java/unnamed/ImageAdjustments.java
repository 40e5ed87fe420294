package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import java.util.Random;

/**
 * Eight slider values on a 0..100 scale, with 50 as neutral. The getters map them to filter
 * parameters.
 */
public class ImageAdjustments {
    public int brightness = 50;
    public int saturation = 50;
    public int contrast = 50;
    public int hue = 50;
    public int fade = 50;
    public int vignette = 50;
    public int warmth = 50;
    public int grain = 50;

    /**
     * True when any value differs from the neutral 50 that reset restores.
     */
    public boolean isChanged() {
        return ((brightness != 50)
                || (saturation != 50)
                || (contrast != 50)
                || (hue != 50)
                || (fade != 50)
                || (vignette != 50)
                || (warmth != 50)
                || (grain != 50)
        );
    }

    public void reset() {
        brightness = 50;
        saturation = 50;
        contrast = 50;
        hue = 50;
        fade = 50;
        vignette = 50;
        warmth = 50;
        grain = 50;
    }

    /**
     * Copies field by field. A new field must be added here, in reset and in isChanged.
     */
    public ImageAdjustments copy() {
        ImageAdjustments copy = new ImageAdjustments();
        copy.brightness = brightness;
        copy.saturation = saturation;
        copy.contrast = contrast;
        copy.hue = hue;
        copy.fade = fade;
        copy.vignette = vignette;
        copy.warmth = warmth;
        copy.grain = grain;
        return copy;
    }

    public float getBrightness() {
        // Maps 0..100 to -0.9..0.9, and 50 gives 0.
        return ((float) (brightness - 50)) / 50f * 0.9f;
    }

    public float getSaturation() {
        // 50 gives 1.0. Above it the value rises three times as steeply, reaching 4.0 at 100.
        // Below it the value falls linearly to 0 at 0.
        if (saturation >= 50) {
            return (saturation - 50) * 3 / 50f + 1.0f;
        } else {
            return saturation / 50f;
        }
    }

    public float getContrast() {
        return 1.0f + ((float) (contrast - 50)) / 50f;
    }// 0..2

    public float getHue() {
        return 3.6f * ((float) (hue - 50));
    } //-180..180

    public float getFade() {
        // Maps 0..100 to -100..100, and 50 gives 0.
        return (float) (2 * fade - 100);
    }

    public float getVignette() {
        return (float) (2 * vignette - 100);
    }

    public float getGrain() {
        return (float) (2 * grain - 100);
    }

    public float getWarmth() {
        return (float) (2 * warmth - 100);
    }

    /**
     * A copy of src with the eight adjustments, or src itself while all are neutral. Brightness,
     * contrast, saturation, hue, warmth and fade are one colour matrix; grain and vignette follow.
     */
    public Bitmap apply(Bitmap src) {
        if (src == null || !isChanged()) {
            return src;
        }
        ColorMatrix m = new ColorMatrix();
        float rad = (float) Math.toRadians(getHue());
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        // Hue turned round the grey axis, keeping the luminance
        m.set(new float[]{.213f + cos * .787f - sin * .213f, .715f - cos * .715f - sin * .715f, .072f - cos * .072f + sin * .928f, 0, 0,
                .213f - cos * .213f + sin * .143f, .715f + cos * .285f + sin * .140f, .072f - cos * .072f - sin * .283f, 0, 0,
                .213f - cos * .213f - sin * .787f, .715f - cos * .715f + sin * .715f, .072f + cos * .928f + sin * .072f, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix step = new ColorMatrix();
        step.setSaturation(getSaturation());
        m.postConcat(step);
        float c = getContrast();
        float b = getBrightness() * 255;
        float w = getWarmth() * .3f;
        // Fade lifts black to lift (below 0 it crushes the darks) and keeps white
        float lift = getFade() * .5f;
        float s = (255 - lift) / 255;
        m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, 128 * (1 - c) + b + w,
                0, c, 0, 0, 128 * (1 - c) + b, 0, 0, c, 0, 128 * (1 - c) + b - w, 0, 0, 0, 1, 0}));
        m.postConcat(new ColorMatrix(new float[]{s, 0, 0, 0, lift, 0, s, 0, 0, lift, 0, 0, s, 0, lift, 0, 0, 0, 1, 0}));
        Bitmap result = FilterTransform.transform(src, m.getArray(), null);
        if (grain == 50 && vignette == 50) {
            return result;
        }
        int width = result.getWidth(), height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // The same seed each time, so that a redraw does not change the grain
        Random random = new Random(0);
        float amount = Math.abs(getGrain()) * .4f;
        float v = getVignette() * .008f;
        float cx = width / 2f, cy = height / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int p = pixels[i];
                float n = amount * (random.nextFloat() * 2 - 1);
                // 0 at the centre to 1 in the corners
                float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / (cx * cx + cy * cy);
                pixels[i] = (p & 0xFF000000) | tone((p >> 16) & 0xFF, n, v, d) << 16
                        | tone((p >> 8) & 0xFF, n, v, d) << 8 | tone(p & 0xFF, n, v, d);
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Grain n added, then darkened (v > 0) or lightened (v < 0) by the vignette at distance d
    private static int tone(int value, float n, float v, float d) {
        float t = value + n;
        return FilterTransform.clamp(v > 0 ? t * (1 - v * d) : t - (255 - t) * v * d);
    }
}
