package unnamed;

/**
 * Eight slider values on a 0..100 scale, with 50 as neutral. The getters map them to filter
 * parameters.
 */
public class ImageAdjustments {
    public int brightness = 50;
    public int saturation = 50;
    public int contrast = 50;
    public int hue = 50;
    public int highlights = 50;
    public int shadows = 50;
    public int temperature = 50;
    public int sharpness = 50;

    /**
     * True when any value differs from the neutral 50 that reset restores.
     */
    public boolean hasAdjustments() {
        return ((brightness != 50)
                || (saturation != 50)
                || (contrast != 50)
                || (hue != 50)
                || (highlights != 50)
                || (shadows != 50)
                || (temperature != 50)
                || (sharpness != 50)
        );
    }

    public void reset() {
        brightness = 50;
        saturation = 50;
        contrast = 50;
        hue = 50;
        highlights = 50;
        shadows = 50;
        temperature = 50;
        sharpness = 50;
    }

    /**
     * Copies field by field. A new field must be added here, in reset and in hasAdjustments.
     */
    public ImageAdjustments copy() {
        ImageAdjustments a = new ImageAdjustments();
        a.brightness = brightness;
        a.saturation = saturation;
        a.contrast = contrast;
        a.hue = hue;
        a.highlights = highlights;
        a.shadows = shadows;
        a.temperature = temperature;
        a.sharpness = sharpness;
        return a;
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

    public float getHighlights() {
        // Maps 0..100 to -100..100, and 50 gives 0.
        return (float) (2 * highlights - 100);
    }

    public float getShadows() {
        return (float) (2 * shadows - 100);
    }

    public float getSharpness() {
        return (float) (2 * sharpness - 100);
    }

    public float getTemperature() {
        return (float) (2 * temperature - 100);
    }
}
