/*
 * Mutable value object that a media probe fills through its setters and callers read through its
 * getters; it holds no logic of its own.
 */
package unnamed;

/**
 * Holds what a media probe found (FFMpeg.probeMedia). A failed probe leaves the defaults: 0, null
 * and false.
 */
public class ProbeResult {
    /**
     * Width and height are kept exactly as set, with no adjustment for rotation.
     */
    private int width;
    private int height;
    /**
     * Kept as a double, so fractional seconds survive.
     */
    private double duration;
    private int rotation;
    /**
     * hasAudio and audioCodecName are set separately, so neither is derived from the other.
     */
    private boolean hasAudio;
    private boolean hasLowDataRate;
    private String audioCodecName;
    private String lowDataRate;
    private String probeOutput;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * In seconds, as ffprobe reports it.
     */
    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Clockwise degrees the video is shown turned by: 0, 90, 180 or 270.
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public void setHasLowDataRate(boolean hasLowDataRate) {
        this.hasLowDataRate = hasLowDataRate;
    }

    public String getAudioCodecName() {
        return audioCodecName;
    }

    public void setAudioCodecName(String audioCodecName) {
        this.audioCodecName = audioCodecName;
    }

    public void setLowDataRate(String lowDataRate) {
        this.lowDataRate = lowDataRate;
    }

    public void setProbeOutput(String probeOutput) {
        this.probeOutput = probeOutput;
    }
}
