/*
 * Plays one Uri in a loop through a single MediaPlayer at a base volume, and reports each state
 * change to an optional listener. dispatchState stores the new state and then notifies the
 * listener. prepare must run first: it frees any earlier player, builds a new looping one
 * synchronously, and reports READY or ERROR. start and pause toggle playback. seek maps a timeline
 * position plus a start offset onto the loop, and onSeekComplete turns the player's position back
 * into that timeline. release records the state and position if the player was paused or playing,
 * frees the player and reports IDLE.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayer implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "kf";

    /**
     * Goes up when prepare creates a player and down when release frees one, so it counts players
     * not yet released across all instances.
     */
    public static int instanceCount = 0;

    /**
     * The codes are ordered on purpose: release treats anything above READY (paused or playing) as
     * worth recording, and isReady accepts READY and above.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYING = 5;

    private Context context;
    private Uri uri;
    private float volume;
    /**
     * Whole loops skipped by the last seek, kept so onSeekComplete can rebuild the timeline
     * position.
     */
    private int loopIndex;
    private int duration;
    /**
     * Milliseconds added to every seek target; onSeekComplete subtracts it again.
     */
    private int startOffset;
    private int position;
    private int state;
    private int savedState;
    private int savedPosition;
    private StateListener listener;
    private MediaPlayer player;

    public AudioPlayer(Context context, Uri uri, float volume, StateListener listener) {
        this.context = context;
        this.uri = uri;
        this.volume = volume;
        this.listener = listener;
    }

    public void setStartPosition(int offset) {
        this.startOffset = offset;
    }

    public int getState() {
        return state;
    }

    public void prepare() {
        // Frees any earlier player so each instance holds at most one; if one existed, listeners
        // see IDLE before READY or ERROR.
        release();

        try {
            player = new MediaPlayer();
            player.setLooping(true);
            instanceCount++;
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnSeekCompleteListener(this);
            player.setDataSource(context, uri, null);
            player.setVolume(volume, volume);
            // Blocks the calling thread until the source is ready, so duration can be read right
            // after.
            player.prepare();
            duration = player.getDuration();
            
            dispatchState(STATE_READY, 0, 0);

        }
        catch (IllegalArgumentException ex) {
            // Each failure is reported with MEDIA_ERROR_UNKNOWN and an extra of Integer.MIN_VALUE.
            // The player object is kept, so a later release still frees it.
            dispatchState(STATE_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        }
        catch (IllegalStateException ex) {
            dispatchState(STATE_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        }
        catch (IOException ex) {
            dispatchState(STATE_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        }
        catch (Exception ex) {
            dispatchState(STATE_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        }
    }

    public void start() {
        // Ignored before prepare or while already playing, so listeners never get a repeated
        // PLAYING.
        if (player == null || player.isPlaying()) {
            return;
        }
        
        player.start();
        
        dispatchState(STATE_PLAYING, 0, 0);
        
    }

    public void pause() {
        if (player == null || !player.isPlaying()) {
            return;
        }  

        player.pause();

        dispatchState(STATE_PAUSED, 0, 0);

        // This is the player's raw position within the loop, unlike the timeline value that
        // onSeekComplete computes.
        position = player.getCurrentPosition();
    }

    public void release() {
        // A release from READY, IDLE or ERROR leaves the earlier recorded values in place.
        if (state > STATE_READY) {
            savedState = state;
            savedPosition = position;
        }
        if (player != null) {
            player.reset();
            player.release();
            player = null;

            dispatchState(STATE_IDLE, 0, 0); 

            instanceCount--;
        }
    }

    public boolean isReady() {
        return player != null && state >= STATE_READY;
    }

    /**
     * The field is set before the listener runs, so getState inside the callback already returns
     * the new state.
     */
    private void dispatchState(int state, int what, int extra) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state, what, extra);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        dispatchState(STATE_ERROR, what, extra);
        // Returning false means the error is not handled, so MediaPlayer goes on to call
        // onCompletion, which does nothing here.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }

    public void seek(int positionMs) {
        if (!isReady()) {
            return;
        }
        // Guards the division and modulo below against a zero duration.
        if (duration == 0) {
            return;
        }
        // Example: duration 10000, startOffset 2000, positionMs 25000 gives combined 27000,
        // loopIndex 2 and a seek to 7000.
        int combined = positionMs + startOffset;
        loopIndex = combined / duration;
        int positionWithinLoop = combined % duration;
        player.seekTo(positionWithinLoop);
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        // With the example in seek: 2 * 10000 + 7000 - 2000 = 25000, the position that was
        // requested.
        position = loopIndex * duration + player.getCurrentPosition() - startOffset;
    }

    public void setVolume(float factor) {
        if (player != null) {
            // Scales the constructor volume rather than the current one, so repeated calls don't
            // compound; prepare sets the base volume again.
            player.setVolume(volume * factor, volume * factor);
        }
    }

    public interface StateListener {
        void onStateChanged(int state, int what, int extra);
    }

}
