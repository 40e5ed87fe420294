/*
 * Runs the video screen: choosing a video, previewing it on a square canvas, trimming it and
 * exporting it. A chosen path is queued in probing and sent to FrameExtractor; onExtractResult
 * pairs each result with the oldest queued path and, if the video has a size and a length, loads
 * it into the player and resets the cut panel. The bottom area switches between the video strip
 * and the backgrounds, and a background choice sets the player's display mode or colour. Saving
 * packs the trim range, background and watermark into a VideoBean and runs FFMpeg on the app
 * executor. Progress arrives through a static handler and ProgressDispatcher; a successful export
 * opens ShareActivity.
 */
package com.renlara.instafit;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFMpeg;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;
import com.renlara.instafit.video.bean.ResourceFetcher;
import com.renlara.instafit.video.bean.VideoBean;

import java.io.File;
import java.util.ArrayDeque;

import unnamed.BackgroundFragment;
import unnamed.ProbeResult;
import unnamed.FrameExtractor;
import unnamed.PathResolver;
import unnamed.PermissionHelper;
import unnamed.ProgressDispatcher;
import unnamed.ProgressHelper;
import unnamed.RecentMediaFragment;
import unnamed.ToastUtil;
import unnamed.VideoCutPanel;
import unnamed.VideoPlayerView;
import unnamed.WatermarkHelper;

/**
 * The video mode: a picked video is probed and plays on the square canvas over a colour or its
 * blurred frame; the cut panel trims it; the save item exports it with FFMpeg and shares it.
 */
public class VideoActivity extends BaseActivity implements BackgroundFragment.BackgroundListener,
        RecentMediaFragment.OnGalleryListener, ProgressDispatcher.ProgressListener, View.OnClickListener {

    /**
     * These request codes keep the permission, share and picker results apart in the result
     * callbacks.
     */
    private static final int REQUEST_PERMISSIONS = 2748;
    private static final int REQUEST_SHARE = 2769;
    private static final int REQUEST_PICK = 2783;
    /**
     * A share screen closed through home ends this activity too.
     */
    private static final int RESULT_FINISH = ShareActivity.RESULT_HOME;
    // VideoPlayerView's error state
    private static final int STATE_ERROR = 48049;
    // FFMpeg's messages: arg2 the percent, arg1 the status
    private static final int MSG_PROGRESS = 0xabc1;
    private static final int MSG_STATUS = 0xabc3;
    // Display mode of the blurred frame, BackgroundFragment's source item
    private static final int BLUR_MODE = 3;
    /**
     * Upper bound on the side of the exported square, in pixels.
     */
    private static final int MAX_SIZE = 1080;

    /**
     * Hands FFMpeg's messages on to ProgressDispatcher on the main thread.
     */
    private static final Handler ffmpegHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                ProgressDispatcher.getInstance().dispatchProgress(msg.arg2);
            } else if (msg.what == MSG_STATUS) {
                ProgressDispatcher.getInstance().dispatchStatus(msg.arg1, null);
            }
        }
    };

    private VideoPlayerView player;
    private VideoCutPanel cutPanel;
    /**
     * Created once and reused, indexed by the bottom mode: 0 the recent videos, 1 the backgrounds.
     */
    private final Fragment[] bottomFragments = {RecentMediaFragment.newInstance(true),
            BackgroundFragment.newInstance(true)};
    /**
     * Starts at -1 so the first setBottomMode(0) always installs a fragment.
     */
    private int currentMode = -1;
    private ProgressHelper progressHelper;
    private TextView progressText;

    // Paths sent to the probe, in order; each result belongs to the oldest
    private final ArrayDeque<String> probing = new ArrayDeque<>();
    /**
     * videoPath and videoInfo are set together, and only for a probe that passed the size and
     * length check.
     */
    private String videoPath;
    private ProbeResult videoInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_video;
    }

    @Override
    protected String getScreenName() {
        return "Video";
    }

    @Override
    protected boolean isBannerEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceFetcher.init(this);
        getSupportActionBar().setTitle(R.string.video_mode_name);
        setCheckedNavItem(R.id.nav_video);

        progressHelper = new ProgressHelper(findViewById(R.id.progress_layout));
        progressText = (TextView) findViewById(R.id.progress_text);
        // Registered here and removed in onDestroy.
        ProgressDispatcher.getInstance().addListener(this);

        // Square canvas as wide as the screen
        ViewGroup canvas = (ViewGroup) findViewById(R.id.video_canvas);
        // Height is set to the screen width before layout; the player's container fills this
        // square.
        canvas.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        player = new VideoPlayerView(this);
        canvas.addView(player.getContainer(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The blurred frame is the background until a colour is chosen.
        player.setDisplayMode(BLUR_MODE);
        player.setStateListener(new VideoPlayerView.StateListener() {
            @Override
            public void onState(int state, int type, int extra, int errorCode) {
                if (state == STATE_ERROR) {
                    ToastUtil.show(VideoActivity.this, R.string.video_cant_load);
                }
            }
        });
        // The cut panel's marker follows playback.
        player.setProgressListener(new VideoPlayerView.ProgressListener() {
            @Override
            public void onProgress(int current) {
                cutPanel.setMiddleValue(current);
            }
        });
        player.setTimeListener(new VideoPlayerView.TimeListener() {
            @Override
            public void onTime(long ms) {
                cutPanel.setMiddleValue((int) ms);
            }
        });
        // The player itself handles clicks on the go-to-beginning button.
        findViewById(R.id.btn_gotobegin).setOnClickListener(player);
        cutPanel = new VideoCutPanel(this, player);
        cutPanel.hide();

        findViewById(R.id.video_gallery).setOnClickListener(this);
        findViewById(R.id.video_background).setOnClickListener(this);
        findViewById(R.id.video_cut).setOnClickListener(this);

        // The video strip is installed only once storage access is granted, here or in the
        // permission and result callbacks.
        if (PermissionHelper.hasStoragePermission(this)) {
            setBottomMode(0);
        } else {
            PermissionHelper.requestStoragePermission(this, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            if (PermissionHelper.hasStoragePermission(this)) {
                setBottomMode(0);
            } else {
                PermissionHelper.showPermissionDeniedDialog(this, REQUEST_PERMISSIONS);
            }
        }
    }

    /**
     * 0 shows the video strip, 1 the backgrounds.
     */
    private void setBottomMode(int mode) {
        // Asking for the mode already shown does nothing, so repeated taps don't replace the
        // fragment.
        if (currentMode != mode) {
            currentMode = mode;
            setFragment(R.id.video_bottom_layout, bottomFragments[mode], null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_gallery:
                setBottomMode(0);
                break;
            case R.id.video_background:
                setBottomMode(1);
                break;
            case R.id.video_cut:
                // The panel needs the duration and the current trim bounds, which exist only once
                // the player is prepared.
                if (player.isPrepared()) {
                    cutPanel.show(player.getDuration(), player.getTrimStart(), player.getTrimEnd(), videoPath);
                } else {
                    ToastUtil.show(this, R.string.video_no_video_tips);
                }
                break;
        }
    }

    @Override
    protected void onUnhandledNavItem(int id) {
        switch (id) {
            case R.id.nav_single:
            case R.id.nav_collage:
                // The Collage extra tells PhotoActivity which mode to open; finishing without
                // animation makes the modes swap in place.
                startActivity(new Intent(this, PhotoActivity.class).putExtra("Collage", id == R.id.nav_collage));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    // A video from the strip or the system picker
    @Override
    public void onImageSelected(String path, boolean fromUser) {
        if (path != null) {
            // Queued before the probe starts so its result can be matched by order; a path picked
            // twice is queued twice.
            probing.add(path);
            FrameExtractor.extractFrames(this, path);
        }
    }

    /**
     * The probe of the oldest pending path: a video without size or length is refused, any other
     * replaces the current one, with the full length as its range.
     */
    public void onExtractResult(ProbeResult info) {
        // The path is polled even when the probe is refused, so later results stay paired with
        // their own paths.
        String path = probing.poll();
        // A refused video only shows a toast; the current video keeps playing untouched.
        if (info.getWidth() <= 0 || info.getHeight() <= 0 || info.getDuration() <= 0) {
            ToastUtil.show(this, R.string.video_cant_load);
            return;
        }
        videoPath = path;
        videoInfo = info;
        // Trim bounds from the previous video would not fit the new one, so the panel is reset and
        // closed before the player loads.
        cutPanel.reset();
        cutPanel.hide();
        player.reset();
        player.setSourceUri(Uri.fromFile(new File(path)));
        player.openSource();
    }

    @Override
    public void onSysGalleryClick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            // Any failure to start the picker is swallowed and the tap does nothing.
            startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
        }
    }

    /**
     * The strip selects its newest video while nothing was picked yet.
     */
    @Override
    public boolean isReady() {
        // False once any path is queued or loaded.
        return videoPath == null && probing.isEmpty();
    }

    @Override
    public void onItemSelected(byte type, int value) {
        // Type 1 carries a colour in value, and display mode -1 fills the canvas with it; any
        // other type goes back to the blurred frame.
        if (type == 1) {
            player.setDisplayMode(-1);
            player.setBackgroundColor(value);
        } else {
            player.setDisplayMode(BLUR_MODE);
        }
    }

    @Override
    public void onBlurEnabled(Checkable checkable) {
    }

    @Override
    public void onBlurDisabled() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The overlay is showing while an export runs, so a second tap is ignored but still
            // consumed.
            if (!progressHelper.isShowing()) {
                if (videoInfo == null || !player.isPrepared()) {
                    ToastUtil.show(this, R.string.video_no_video_tips);
                } else {
                    saveVideo();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exports the trimmed range on a square as large as the video's longer side (at most
     * MAX_SIZE), with the shown background and the watermark, then opens the share screen.
     */
    private void saveVideo() {
        player.pause();
        final VideoBean bean = new VideoBean();
        bean.inputPath = videoPath;
        bean.startTime = player.getTrimStart();
        bean.duration = player.getTrimEnd() - player.getTrimStart();
        // & ~1 clears the lowest bit to make the side even: 1920 by 1080 gives min(1920, 1080) =
        // 1080; 721 by 480 gives 721 & ~1 = 720.
        int size = Math.min(Math.max(videoInfo.getWidth(), videoInfo.getHeight()), MAX_SIZE) & ~1;
        bean.outputSize = size;
        // Mode and colour are read from the player, so the export matches the background on
        // screen.
        bean.blurMode = player.getDisplayMode();
        bean.backgroundColor = player.getBackgroundColor();
        bean.hasAudio = videoInfo.hasAudio();
        // Without a watermark image the fields stay null and 0, meaning none.
        File watermark = WatermarkHelper.saveWatermarkImage(this, size, 0, size);
        if (watermark != null) {
            Rect rect = WatermarkHelper.getWatermarkRect(this, size);
            bean.watermarkPath = watermark.getPath();
            bean.watermarkX = rect.left;
            bean.watermarkY = rect.top;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Checked before the overlay opens, so a storage failure only shows a toast.
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            ToastUtil.show(this, R.string.video_save_failed);
            return;
        }
        bean.outputPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();

        // Resets the text to 0 percent so the previous export's figure is not shown.
        onProgress(0);
        progressHelper.show();
        FFMpeg.setCallbackHandler(ffmpegHandler);
        final FFMpeg ffmpeg = new FFMpeg();
        ffmpeg.setContext(this);
        ffmpeg.setEnvironment(ResourceFetcher.workDir.getPath());
        MyApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // process blocks this executor thread; only a result of 1 counts as success.
                final int result = ffmpeg.process(bean);
                MyApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted back to the main thread before any view is touched.
                        onSaveDone(result == 1 ? bean.outputPath : null);
                    }
                });
            }
        });
    }

    private void onSaveDone(String path) {
        progressHelper.hide();
        // The overlay is always hidden; a closing activity starts no toast or share screen.
        if (isFinishing()) {
            return;
        }
        if (path == null) {
            ToastUtil.show(this, R.string.video_save_failed);
        } else {
            ShareActivity.start(this, REQUEST_SHARE, path, "video/mp4");
        }
    }

    @Override
    public void onProgress(int progress) {
        // Called with FFMpeg's percent through the dispatcher, and once directly with 0 by
        // saveVideo.
        progressText.setText(getString(R.string.video_saving, progress));
    }

    /**
     * ffmpeg's exit status; the outcome is taken from process's result in onSaveDone.
     */
    @Override
    public void onStatus(int status, String desc) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_FINISH) {
            finish();
        } else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            // The picker returns a content URI; the probe and the player work with file paths, so
            // it is resolved first.
            String path = PathResolver.getPath(this, data.getData());
            if (path != null) {
                onImageSelected(path, false);
            } else {
                ToastUtil.show(this, R.string.video_cant_load);
            }
        } else if (requestCode == REQUEST_PERMISSIONS && PermissionHelper.hasStoragePermission(this)) {
            // Back from the settings page that the denied dialog opened
            setBottomMode(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while an export runs, so the screen is not left during FFMpeg's write.
        if (progressHelper.isShowing()) {
            return;
        }
        // An open cut panel takes the first back press.
        if (cutPanel.isShowing()) {
            cutPanel.hide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the player is released, so no dispatcher call reaches a
        // destroyed activity.
        ProgressDispatcher.getInstance().removeListener(this);
        player.release();
        super.onDestroy();
    }
}
