/*
 * Drives VideoActivity end to end under Robolectric. Each test installs generated videos in
 * TestMedia and opens the activity with open, which also hands the player's TextureView a surface.
 * It then waits with awaitPlaying or TestMedia.await, because the probe and playback finish
 * asynchronously. setUp must run before the activity builds a MediaPlayer, since its create
 * listener sets the video size on each new shadow, and video registers each file's duration with
 * the shadow player so the same file plays with a known length.
 */
package com.renlara.instafit;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFMpegTest;
import com.noel.mobie.winkedt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppConstants;
import unnamed.AudioPlayer;
import unnamed.RangeSeekBar;
import unnamed.VideoPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video mode on the host's media: Robolectric's players know what the tests tell them about the
 * test videos, and its TextureView gets no surface, so the tests hand it one as the device's
 * compositor does (legacy graphics: a native-mode Surface is never valid). FFMpeg runs the real
 * ffmpeg, in the one sandbox it shares with FFMpegTest (see there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoActivityTest {
    /**
     * State codes compared with player.getState(); each must equal the value the player reports
     * for that state.
     */
    private static final int PLAYING = 768789;
    private static final int COMPLETE_PAUSE = 768790;
    private static final int ERROR = 48049;

    /**
     * A fresh folder for each test holds the generated files and is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both set by open and read by every test after it.
     */
    private VideoActivity activity;
    private VideoPlayerView player;

    @Before
    public void setUp() {
        // Granted before any activity starts, so the media strip can query TestMedia.
        TestMedia.grantStoragePermissions();
        // The device's player knows the size of the test videos (320x240).
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                // Set on each player as soon as it is created, before the app can read the video
                // size.
                ReflectionHelpers.setField(shadow, "videoWidth", 320);
                ReflectionHelpers.setField(shadow, "videoHeight", 240);
            }
        });
    }

    /**
     * A test video of the given length, known to the media store and the device's player.
     */
    private File video(String name, int seconds) throws Exception {
        // makeVideo writes the clip; its length in seconds is registered in milliseconds, so 2
        // seconds becomes 2000, the trim end an uncut video reports.
        File file = FFMpegTest.makeVideo(tmp.newFile(name), seconds);
        // The data source is built from the file's Uri, the same form the tests expect the app to
        // hand the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /**
     * Opens video mode; the device's compositor then gives the player's TextureView its surface.
     */
    private void open() {
        // setup runs create, start and resume, so the strip's media query begins here.
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Private fields such as player, mMediaPlayer and surface are read by reflection, so the
        // tests depend on those names.
        player = ReflectionHelpers.getField(activity, "player");
        // Calls the listener the compositor would call, with a square 320 by 320 size.
        textureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
    }

    private TextureView textureView() {
        // The TextureView is the first child of the surfaceView_layout container.
        return (TextureView) ((ViewGroup) player.getContainer().findViewById(R.id.surfaceView_layout)).getChildAt(0);
    }

    private void awaitPlaying() throws Exception {
        // Fails with timed out if the player never reaches PLAYING within the await limit.
        TestMedia.await(() -> player.getState() == PLAYING);
    }

    private static void tap(View view, float x) {
        // A down and an up at the same time and place make a tap; y is fixed at 10 pixels.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Opens the cut panel and taps the bar at a quarter and at three quarters: the range becomes
     * about the middle half of the video (the thumbs' padding aside).
     */
    private void cutMiddleHalf() {
        activity.findViewById(R.id.video_cut).performClick();
        // Runs posted work so the cut panel is shown and the seek bar has its width before the
        // taps.
        ShadowLooper.idleMainLooper();
        RangeSeekBar bar = (RangeSeekBar) ((ViewGroup) activity.findViewById(R.id.cutRangeSeekBarParent)).getChildAt(0);
        // On a 400 px bar the taps land at 100 and 300; for a 2000 ms video that puts the thumbs
        // near 500 and 1500 ms, which the first test checks to within 50 ms.
        tap(bar, bar.getWidth() / 4f);
        tap(bar, bar.getWidth() * 3 / 4f);
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null if there is
     * none.
     */
    private static RecyclerView list(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedVideoPlaysInsideItsCutRange() throws Exception {
        TestMedia.install(video("clip.mp4", 2));
        open();

        // The strip picks the newest video; it is probed and plays from its start.
        awaitPlaying();
        // An uncut video's range spans its whole length of 2000 ms.
        assertEquals(0, player.getTrimStart());
        assertEquals(2000, player.getTrimEnd());

        cutMiddleHalf();
        assertEquals(500, player.getTrimStart(), 50);
        assertEquals(1500, player.getTrimEnd(), 50);

        // Tapping the video plays the range; it stops at its end.
        player.getContainer().findViewById(R.id.surfaceView_layout).performClick();
        // Read so the test can sample the shadow player's position while it plays.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        List<Integer> positions = new ArrayList<>();
        // Samples about every 220 ms of wall time while advancing the looper 100 ms, and stops
        // after 40 samples or as soon as the state leaves PLAYING.
        for (int i = 0; i < 40 && player.getState() == PLAYING; i++) {
            Thread.sleep(220);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            positions.add(mediaPlayer.getCurrentPosition());
        }
        // If the range end were never reached, the loop would end still PLAYING and this check
        // would fail.
        assertEquals(COMPLETE_PAUSE, player.getState());
        assertFalse(mediaPlayer.isPlaying());
        for (int position : positions) {
            // Every sample must fall within the range; the end has 100 ms of slack for a sample
            // read just past it.
            assertTrue(position >= player.getTrimStart() && position <= player.getTrimEnd() + 100);
        }
    }

    @Test
    public void aNewSurfaceResumesPlayingAndAPlaybackErrorStaysAnError() throws Exception {
        TestMedia.install(video("clip.mp4", 2));
        open();
        awaitPlaying();

        // Leaving and coming back: the old surface is released, and so is its texture by the view
        TextureView.SurfaceTextureListener compositor = textureView().getSurfaceTextureListener();
        // The current Surface is kept so the test can see it released.
        Surface surface = ReflectionHelpers.getField(player, "surface");
        assertTrue(surface.isValid());
        // A true return tells the view to release the texture; the player's Surface must be
        // invalid afterwards.
        assertTrue(compositor.onSurfaceTextureDestroyed(new SurfaceTexture(0)));
        assertFalse(surface.isValid());
        // A new texture must restart playback without a new video being picked.
        compositor.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        awaitPlaying();

        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mMediaPlayer");
        // Fires the error callback a failing device player would fire; the state must stay ERROR
        // after it.
        shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
        assertEquals(ERROR, player.getState());
    }

    @Test
    public void aSoundtrackPreparesAndAnUnknownOneReportsAnError() throws Exception {
        List<Integer> states = new ArrayList<>();
        // Both players share one listener, so states records their reports in call order.
        AudioPlayer.StateListener listener = (state, what, extra) -> states.add(state);
        // A generated video serves as the playable soundtrack; unknown.mp3 is an empty file with
        // no media info registered with the shadow player.
        new AudioPlayer(RuntimeEnvironment.getApplication(), Uri.fromFile(video("song.mp4", 2)), 1f, listener).prepare();
        new AudioPlayer(RuntimeEnvironment.getApplication(), Uri.fromFile(tmp.newFile("unknown.mp3")), 1f, listener).prepare();
        // The list is checked right after the prepare calls without running the looper, so both
        // reports arrive during prepare.
        assertEquals(Arrays.asList(AudioPlayer.STATE_READY, AudioPlayer.STATE_ERROR), states);
    }

    @Test
    public void unreadableVideoIsRefused() throws Exception {
        // An empty file with a video name: TestMedia reports it as video/mp4, so the strip offers
        // it and loading must refuse it.
        File bad = tmp.newFile("bad.mp4");
        TestMedia.install(bad);
        open();

        TestMedia.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.video_cant_load), ShadowToast.getTextOfLatestToast());
        // A refused video leaves the player unprepared and with no source.
        assertFalse(player.isPrepared());
        assertNull(ReflectionHelpers.getField(player, "sourceUri"));
    }

    @Test
    public void colourBackgroundReachesThePlayer() {
        // An empty store, so the colour panel is used with no video loaded.
        TestMedia.install();
        open();
        activity.findViewById(R.id.video_background).performClick();
        ShadowLooper.idleMainLooper();

        // Item 0 is the blurred frame, the colours follow.
        RecyclerView colours = list(activity.findViewById(R.id.video_bottom_layout));
        // Child 1 is the first colour, which the check below expects to be COLORS[0].
        colours.getChildAt(1).findViewById(R.id.gallery_item).performClick();

        // A colour background makes the player report display mode -1.
        assertEquals(-1, player.getDisplayMode());
        View surfaceLayout = player.getContainer().findViewById(R.id.surfaceView_layout);
        assertEquals(AppConstants.COLORS[0], ((ColorDrawable) surfaceLayout.getBackground()).getColor());
    }

    @Test
    public void drawerGoesBackToCollage() {
        // Without storage access no strip loads, so no media query outlives the test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Opens with READ_MEDIA_VIDEO denied after setUp granted it.
        open();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_collage, 0);

        // The collage request starts PhotoActivity with Collage set to true, and video mode
        // finishes itself.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getBooleanExtra("Collage", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newVideoResetsTheRange() throws Exception {
        File first = video("first.mp4", 2);
        File second = video("second.mp4", 3);
        // second becomes ten seconds older than first, so the newest-first strip shows first at
        // position 0 and second at 1.
        second.setLastModified(first.lastModified() - 10000);
        TestMedia.install(first, second);
        open();
        awaitPlaying();
        cutMiddleHalf();
        // After the cut the player is paused; the next pick must still reset the range.
        assertEquals(COMPLETE_PAUSE, player.getState());

        // The older video, second in the strip.
        RecyclerView strip = list(activity.findViewById(R.id.video_bottom_layout));
        strip.getChildAt(1).findViewById(R.id.gallery_item).performClick();

        awaitPlaying();
        // The range is the new video's whole 3000 ms, not the previous cut.
        assertEquals(0, player.getTrimStart());
        assertEquals(3000, player.getTrimEnd());
    }

    @Test
    public void aRetriedQueryStillPlaysTheNewestVideo() throws Exception {
        File older = video("older.mp4", 3);
        // Moves older back ten seconds so newer is the newest.
        older.setLastModified(older.lastModified() - 10000);
        TestMedia.install(older, video("newer.mp4", 2));
        // The media store fails at first; the strip asks again a moment later.
        TestMedia.failNextQuery = true;
        // The first query throws inside TestMedia; a trim end of 2000 ms shows the retry picked
        // newer, not older at 3000 ms.
        open();
        awaitPlaying();
        assertEquals(2000, player.getTrimEnd());
    }

    @Test
    public void saveExportsTheCutSquareAndShares() throws Exception {
        TestMedia.install(video("clip.mp4", 2));
        open();
        awaitPlaying();
        cutMiddleHalf();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Waits for the share activity, which starts once the export on another thread has
        // finished.
        TestMedia.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The overlay followed the export to its end.
        assertEquals(activity.getString(R.string.video_saving, 100),
                ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        // getNextStartedActivity takes the intent that peek only looked at.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("video/mp4", share.getStringExtra("mime"));
        File output = new File(share.getStringExtra("path"));
        assertTrue(output.length() > 0);
        // Runs ffprobe from the host PATH; it prints the first video stream's width, then its
        // height, then the container duration, one value per line.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", output.getPath()).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(probe.getInputStream()));
        assertEquals("320", lines.readLine());
        assertEquals("320", lines.readLine());
        // The duration in seconds must match the cut range to within 0.1 s: about 1.0 for a 500 to
        // 1500 ms cut.
        assertEquals((player.getTrimEnd() - player.getTrimStart()) / 1000.0, Double.parseDouble(lines.readLine()), 0.1);
    }
}
