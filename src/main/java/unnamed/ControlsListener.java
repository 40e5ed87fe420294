/*
 * Callback interface whose single method receives the fullscreen and touch flags.
 */
package unnamed;

/**
 * Told by VideoPlayerView when a touch on the video ends.
 */
public interface ControlsListener {
    void onFocusChanged(boolean enterFullscreen, boolean touchEnable);
}
