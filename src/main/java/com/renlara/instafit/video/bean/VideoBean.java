/*
 * Holds the settings of one export, filled in by saveVideo and handed to FFMpeg.process; the
 * fields are public and unchecked.
 */
package com.renlara.instafit.video.bean;

/**
 * One export job for FFMpeg.process. The native side reads these fields by name.
 */
public class VideoBean {
    public String inputPath;
    public String outputPath;
    /** Trim start and length, in ms. */
    public int startTime;
    public int duration;
    /** Side of the square output canvas, in pixels. */
    public int outputSize;
    /** VideoPlayerView display mode: -1 fills the canvas with backgroundColor, 0..4 a blurred frame. */
    public int blurMode = -1;
    public int backgroundColor;
    /** PNG drawn over the canvas at (watermarkX, watermarkY); null for none. */
    public String watermarkPath;
    public int watermarkX;
    public int watermarkY;
    public boolean hasAudio;

    /**
     * Length of the output in ms.
     */
    public int getDuration() {
        // Returns the trim length as set, not the source video's length.
        return duration;
    }
}
