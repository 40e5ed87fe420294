/*
 * Plays the trimmed range trimStart..trimEnd of a Uri through a MediaPlayer that renders into a
 * TextureView inside an inflated FrameLayout, and keeps an optional AudioPlayer in step with it.
 * When the texture becomes available, openSource builds a new player and calls prepareAsync;
 * onPrepared then reads the size and duration, defaults the trim to the whole clip, lays the
 * picture out through applyTransform and carries out pendingState. play starts a 200 ms timer
 * whose ticks run updateProgress on the main thread; each tick fades the volume, stops or loops at
 * trimEnd, and reports progress. release copies the current state and position into the pending
 * fields, so the next onPrepared resumes where playback was. When displayMode is not -1, texture
 * updates are throttled into captureFrame, which builds a square, optionally blurred bitmap that
 * becomes the background and is passed to the FrameListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.noel.mobie.winkedt.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video play widget.<br>
 * MediaPlayer lifecycle:
 * <ul>
 *     <li>1. init</li>
 *     <li>2. setDataSource</li>
 *     <li>3. prepare/prepareAsync</li>
 *     <li>4. start/stop/pause/seek</li>
 *     <li>5. release</li>
 * </ul>
 */
public class VideoPlayerView implements OnCompletionListener, OnErrorListener, OnInfoListener,
        OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener, SurfaceHolder.Callback,
        OnClickListener, OnTouchListener {

    private static final String TAG = "kg";
    /**
     * Static count shared by every instance: openSource adds one for each new MediaPlayer, and
     * release subtracts one for each player it frees.
     */
    public static int activePlayers = 0;

    // 播放器状态
    private static final int VT_IDLE = 0;
    /**
     * Only the relative order of these values is used. A test of state >= VT_PREPARED is true for
     * PREPARED, PLAY_PAUSE, PLAYING and CompletePause. VT_IDLE, VT_OPENING and VT_ERROR all sort
     * below VT_PREPARED, so an errored player counts as not loaded.
     */
    private static final int VT_OPENING = 768786;
    private static final int VT_PREPARED = 768787;
    private static final int VT_PLAY_PAUSE = 768788;
    private static final int VT_PLAYING = 768789;
    private static final int VT_CompletePause = 768790;
    private static final int VT_ERROR = 48049;

    // 显示模式
    private static final int VT_Scalable = 1;
    /**
     * Of these values, applyTransform tests only VT_ScaleToFill and the four Align values; any
     * other value, including the initial VT_Scalable, fits the picture with no alignment shift.
     */
    private static final int VT_AlignLeft = 3;
    private static final int VT_AlignTop = 4;
    private static final int VT_AlignRight = 5;
    private static final int VT_AlignBottom = 6;
    private static final int VT_ScaleToFill = 7;

    // 错误代码
    private static final int ERROR_ILLEGAL_ARGUMENT = 4098;
    private static final int ERROR_ILLEGAL_STATE = 4099;
    private static final int ERROR_IO = 4100;
    private static final int ERROR_EXCEPTION = 4101;
    private static final int ERROR_MEDIA = 4102;
    private static final int ERROR_NO_VIDEO_SIZE = 4103;

    private Context context;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    private Uri sourceUri;
    private MediaPlayer mMediaPlayer;
    // 视频宽高
    private int videoWidth;
    private int videoHeight;
    // 视频时长
    private int duration;
    private boolean preparing;

    /**
     * Optional audio track. Its positions are relative to trimStart: the code seeks it to the
     * video position minus trimStart, and to 0 when playback goes back to the start.
     */
    private AudioPlayer controller;
    private Timer progressTimer;
    private TimerTask progressTask;
    private Bitmap lastFrame;

    private StateListener stateListener;
    private ControlsListener controlsListener;
    private ProgressListener progressListener = null;
    private FrameListener frameListener = null;
    private TimeListener timeListener;

    // 视频截取显示模式
    private int displayMode = -1;
    // 是否被触摸
    private boolean touchActive = false;

    // start position
    private int trimStart = 0;
    // end position
    private int trimEnd = 0;
    // 显示区域偏移量
    private float offsetX = 0, offsetY = 0;
    // 是否允许Seek
    private boolean allowSeek = true;
    // 是否允许暂停
    private boolean allowPause = true;

    // 是否重置手势
    private boolean gestureReset = true;
    // 是否启用手势
    private boolean gestureEnabled = true;

    // 显示区域提示宽高
    private int widthHint = 0, heightHint = 0;

    // 播放器状态
    private int state = VT_IDLE;
    // 指定播放器状态
    private int pendingState = VT_IDLE;
    // 指定播放器位置
    private int pendingPosition = 0;

    // 最后的暂停位置
    private int lastPosition = -1;
    // 上下翻转
    private boolean flipVertical = false;
    // 左右翻转
    private boolean flipHorizontal = false;
    // 旋转次数, 每次 90 度
    private int rotation = 0;

    // 背景颜色
    private int backgroundColor = Color.WHITE;
    // 显示模式
    private int scaleType = VT_Scalable;
    // 缩放级别
    private float zoom = 1;

    // 禁用用户输入
    private boolean inputLocked = false;
    // 是否可点击
    private boolean clickable = true;
    // 画布偏移量
    private PointF pan = new PointF();
    // 音量
    private float volume = 1f;
    // 是否在结尾增加渐变声音
    private boolean fadeOutEnabled = false;

    // 使用默认的视频宽高
    private boolean useDefaultSize = false;
    // 是否循环播放
    private boolean looping = false;
    // 已重试
    private boolean retrying = false;

    /**
     * Root view returned by getContainer; the layout, the progress bar and the texture all live
     * inside it.
     */
    private FrameLayout container;
    private View surfaceLayout;
    private ProgressBar progressBar;
    private Matrix transformMatrix;
    private TextureView textureView;
    private boolean useTexture;
    private String errorDetail = "Unknown";
    private Bundle infoBundle;
    private boolean touchEnabled = true;

    /**
     * The caller adds this view to its hierarchy; playback cannot begin until the TextureView
     * inside it is attached and its surface becomes available.
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Inflates the layout, adds a TextureView and hooks up the surface callbacks. Nothing plays
     * yet: openSource runs only when the texture becomes available, and it returns at once if
     * setSourceUri has not been called. If the source is set after that point, the caller must
     * call openSource itself.
     */
    public VideoPlayerView(Context context) {
        container = new FrameLayout(context);
        this.context = context;
        this.transformMatrix = new Matrix();
        infoBundle = new Bundle();

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.videoplayer, container);

        progressBar = (ProgressBar) container.findViewById(R.id.video_progressbar);
        surfaceLayout = container.findViewById(R.id.surfaceView_layout);
        container.setOnTouchListener(this);
        useTexture = true;
        textureView = new TextureView(context);
        ((RelativeLayout) surfaceLayout).addView(textureView);

        // stateListener is still null inside the constructor, so this state change reaches no
        // listener.
        setState(VT_OPENING);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Per-texture throttle state, all in milliseconds of frame timestamps. postThreshold
            // starts at 20 and rises in steps of 20, up to 200, while frames arrive more slowly
            // than the threshold.
            private long lastPostTime = -10000;
            private long lastTimestamp = -10000;
            private long intervalSum = 0;
            private int intervalCount = 0;
            private int postThreshold = 20;
            private Handler handler = new Handler(Looper.getMainLooper());
            private RefreshTask refreshTask = new RefreshTask();

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // MediaPlayer.setSurface needs a Surface, so the SurfaceTexture is wrapped here;
                // openSource returns early unless this Surface is valid.
                VideoPlayerView.this.surface = new Surface(surface);
                openSource();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // release copies a playing or paused state into pendingState, so a texture created
                // later reopens the source and resumes; the audio controller, by contrast, is
                // released for good here.
                VideoPlayerView.this.release();

                if (controller != null) controller.release();
                if (VideoPlayerView.this.surface != null) VideoPlayerView.this.surface.release();
                VideoPlayerView.this.surface = null;
                // The texture view then releases the texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (timeListener != null && mMediaPlayer != null) {
                    timeListener.onTime(mMediaPlayer.getCurrentPosition());
                }
                // Restarts the audio when the video is playing and the audio is not. This happens
                // only if the audio is ready and the video position lies strictly inside the trim
                // range. Example: trimStart 5000 and video at 5200 ms make the audio seek to 200
                // before it starts.
                if (controller != null && mMediaPlayer != null && controller.getState() != AudioPlayer.STATE_PLAYING &&
                        state == VT_PLAYING && controller.isReady() && mMediaPlayer.getCurrentPosition() > trimStart && mMediaPlayer.getCurrentPosition() < trimEnd) {
                    controller.seek(mMediaPlayer.getCurrentPosition() - trimStart);
                    controller.start();
                }
                // The steps below only throttle frame capture, which is off when displayMode is -1
                // and skipped in fill mode.
                if (displayMode == -1 || scaleType == VT_ScaleToFill) return;

                // getTimestamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds.
                long currentTimestamp = surface.getTimestamp() / 1000_000;
                long gap = currentTimestamp - lastTimestamp;
                // Gaps between 0 and 200 ms are collected, and every seventh gap the average is
                // checked. Example: seven gaps of 33 ms sum to 231; 231 / 7 = 33, which is more
                // than 20, so the threshold becomes 40. The next batch averages 33, which is less
                // than 40, so the threshold stays. Once it reaches 200 this adaptation stops.
                if (postThreshold < 200 && lastTimestamp != -1) {
                    if (gap > 0 && gap < 200) {
                        intervalSum += gap;
                        intervalCount++;
                        if (intervalCount > 6) {
                            if (intervalSum / intervalCount > postThreshold) {
                                postThreshold += 20;
                                if (postThreshold >= 200) postThreshold = 200;
                            }
                            intervalCount = 0;
                            intervalSum = 0;
                        }
                    }
                }
                lastTimestamp = currentTimestamp;
                // abs() lets a capture still fire when timestamps jump backwards after a seek or a
                // loop; otherwise a capture is posted at most once per threshold.
                if (Math.abs(currentTimestamp - lastPostTime) > postThreshold) {
                    handler.post(refreshTask);
                    lastPostTime = currentTimestamp;
                }
            }

            // A single reused Runnable; posting it through the main-looper handler makes
            // captureFrame run on the UI thread.
            class RefreshTask implements Runnable {
                @Override
                public void run() {
                    captureFrame();
                }
            }
        });
        textureView.setVisibility(View.VISIBLE);
        // Add event listener.
        surfaceLayout.setOnClickListener(this);
        // Enable focus for touch event.
        container.setFocusableInTouchMode(true);
        surfaceLayout.setClickable(true);
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    /**
     * Listening frame updated.
     */
    public void setFrameListener(FrameListener l) {
        frameListener = l;
    }

    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    public void setTimeListener(TimeListener l) {
        timeListener = l;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Counts both ends. Example: trimStart 0 and trimEnd 9999 give 10000. updateVolume uses it to
     * shorten the fade for clips shorter than three seconds.
     */
    public int getTrimLength() {
        return (trimEnd - trimStart + 1);
    }

    public int getScaleType() {
        return scaleType;
    }

    /**
     * Mode -1 turns capture off and brings back the plain background colour, which also sends the
     * FrameListener a null bitmap. Any other mode captures at once; that capture returns null
     * while the player is not prepared.
     */
    public void setDisplayMode(int mode) {
        if (displayMode != mode) {
            displayMode = mode;
            // 重绘surfaceView
            if (displayMode == -1) {
                setBackgroundColor(backgroundColor);
            } else {
                captureFrame();
            }
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * 设置循环播放
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * 设置初始动作
     */
    public void setPendingState(int state) {
        // onPrepared reads this to choose the first action after loading. release overwrites it
        // whenever the state was above VT_PREPARED.
        this.pendingState = state;
    }

    public int getState() {
        return state;
    }

    /**
     * 设置播放源
     */
    public void setSourceUri(Uri source) {
        sourceUri = source;
    }


    /**
     * 取消计时器
     */
    private void cancelTimers() {
        // Both the timer and the task are cancelled and set to null, so play can always start a
        // fresh pair.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }


    /**
     * 更新进度
     */
    private void updateProgress() {
        // Runs on the main thread about every 200 ms while the timer is running. The volume is
        // adjusted first, then the end of the trim range is checked, then progress is reported.
        // Reaching trimEnd without looping pauses the player and moves to VT_CompletePause; the
        // next branch then reports trimEnd, fills the bar and stops the timer. Any exception is
        // ignored.
        if (mMediaPlayer != null) {
            try {
                updateVolume(mMediaPlayer.getCurrentPosition());
                if (mMediaPlayer.getCurrentPosition() >= trimEnd) {
                    if (looping) {
                        replay();
                    } else {
                        pause();
                        setState(VT_CompletePause);
                    }
                }

                int mediaPosition;
                if (state == VT_CompletePause) {
                    mediaPosition = trimEnd;
                    notifyProgress(mediaPosition);
                    // The bar counts from trimStart, while the listener gets the absolute
                    // position. Example: trim 1000..6000 at 3500 ms reports 3500 to the listener
                    // and sets the bar to 2500.
                    progressBar.setProgress(trimEnd - trimStart);
                    cancelTimers();
                } else {
                    mediaPosition = mMediaPlayer.getCurrentPosition();
                    notifyProgress(mediaPosition);
                    progressBar.setProgress(mediaPosition - trimStart);
                }
            } catch (Exception error) {
            }
        } else {
            // 没有播放器时取消计时器
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
    }

    protected Bitmap captureFrame() {
        // Returns null when the player is not prepared, in fill mode, or when capture is off.
        // Otherwise the frame grabbed by captureTexture has already become the background before
        // the listener receives it with extra 0.
        if (!isPrepared() || scaleType == VT_ScaleToFill || displayMode == -1) return null;

        Bitmap target = captureTexture();
        if (target == null) return null;
        if (frameListener != null && displayMode != -1) frameListener.onFrame(target, 0);
        return target;
    }

    /**
     * Grabs a bitmap whose shorter side is getFrameSize() and whose aspect matches the video.
     * Example: a 1920x1080 video with maxSide 320 gives round(320*1920)/1080 = 568 by 320; a
     * 1080x1920 video gives 320 by round(568.9) = 569.
     */
    private Bitmap captureTexture() {
        Bitmap target, src;

        // getBitmap is called with no transform set and the view hidden; the matrix saved in
        // savedTransform is put back after it.
        Matrix savedTransform = new Matrix();
        // The bitmap comes from the raw, unscaled texture; processFrame then reapplies flips and
        // rotation through transformMatrix rather than the display matrix.
        textureView.getTransform(savedTransform);
        textureView.setTransform(null);
        textureView.setVisibility(View.INVISIBLE);
        int w = getVideoWidth();
        int h = getVideoHeight();
        if (w <= 0 || h <= 0) return null;

        int maxSide = getFrameSize();
        if (w < h) {
            src = textureView.getBitmap(maxSide, Math.round(maxSide * 1f * h / w));
        } else {
            src = textureView.getBitmap(Math.round(maxSide * 1f * w) / h, maxSide);
        }
        textureView.setTransform(savedTransform);
        textureView.setVisibility(View.VISIBLE);
        target = processFrame(src);
        // The result replaces lastFrame and the background only if it is usable; applyTransform
        // redraws this lastFrame as the background later.
        if (!BitmapLoader.isUsable(target)) return null;
        lastFrame = target;
        BitmapUtils.setBackground(surfaceLayout, new BitmapDrawable(context.getResources(), lastFrame));
        return target;
    }

    /**
     * Chooses the capture size for each display mode. Example: mode 0, a layout 1080 wide and a
     * 1920x1080 video give min(320, 540, 1080) = 320; mode 1 caps at 128, mode 2 is 64, modes 3
     * and 4 keep 32, and other modes give -1.
     */
    protected int getFrameSize() {
        int layoutWidth = surfaceLayout.getWidth();
        int maxSide = 32; // 最大边长
        switch (displayMode) {
            case 0:
                maxSide = Math.min(Math.min(320, layoutWidth / 2), Math.min(getVideoWidth(), getVideoHeight()));
                break;
            case 1:
                maxSide = Math.min(Math.min(128, layoutWidth / 2), Math.min(getVideoWidth(), getVideoHeight()));
                break;
            case 2:
                maxSide = 64;
                break;
            case 3:
            case 4:
                break;
            default:
                maxSide = -1;
                break;
        }
        return maxSide;
    }

    /**
     * Crops a centred square, then for modes other than 0 scales and box-blurs it, and finally
     * applies flips and rotation. src is recycled here, so the caller must not use it afterwards.
     * Example: 568x320 crops from x = 284 - 160 = 124 to a 320x320 square.
     */
    protected Bitmap processFrame(Bitmap src) {
        if (displayMode == -1) return null;
        Bitmap target, clipped;

        int srcWidth = src.getWidth();

        if (src.getWidth() >= src.getHeight()) {
            clipped = Bitmap.createBitmap(
                    src,
                    src.getWidth() / 2 - src.getHeight() / 2,
                    0,
                    src.getHeight(),
                    src.getHeight()
            );
        } else {
            clipped = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight() / 2 - src.getWidth() / 2,
                    src.getWidth(),
                    src.getWidth()
            );
        }
        src.recycle();

        // The sizes and blur levels per mode: mode 1 uses 128 with blur 2 when srcWidth, measured
        // before the crop, is below 256, and 256 with blur 4 otherwise. Mode 2 uses 64 with blur
        // 4, and mode 3 uses 32 with blur 12. Mode 4 uses 32 with blur 25. Any other mode sets 64
        // and then runs on into case 4, taking blur 25.
        if (displayMode != 0) {
            // scale & filter if needed
            int filterLevel = 4;
            double transformSize = 32;
            switch (displayMode) {
                case 1:
                    if (srcWidth < 256) {
                        transformSize = 128;
                        filterLevel = 2;
                        break;
                    }
                    transformSize = 256;
                    break;
                case 2:
                    transformSize = 64;
                    break;
                case 3:
                    filterLevel = 12;
                    break;
                default:
                    transformSize = 64;
                case 4:
                    filterLevel = 25;
                    break;
            }
            double scale = transformSize / clipped.getWidth();
            int frameSize = (int) (clipped.getWidth() * scale);
            Bitmap scaled = Bitmap.createScaledBitmap(clipped, frameSize, frameSize, true);
            clipped.recycle();
            clipped = BitmapUtils.boxBlur(scaled, filterLevel);
            scaled.recycle();
        }

        // transformMatrix holds the flips and rotation that applyTransform set last; when none of
        // them is active the cropped bitmap is returned as it is.
        if (rotation == 0 && !flipVertical && !flipHorizontal) {
            target = clipped;
        } else {
            target = BitmapUtils.transform(clipped, transformMatrix);
            clipped.recycle();
        }
        return target;
    }


    /**
     * 将视频源绑定到播放器。
     */
    public void openSource() {
        // Returns quietly without a valid surface and a source. Otherwise any old player is
        // released first, so each call starts preparation over. Listeners are attached before
        // setDataSource, and prepareAsync later leads to onPrepared or onError. Argument and state
        // exceptions use extra 1, which handleError retries once; I/O and other exceptions use
        // Integer.MIN_VALUE, which is fatal.
        if (surface == null || !surface.isValid() || sourceUri == null) return;
        // Because state is already VT_OPENING, which is below VT_PREPARED, when release runs next,
        // release skips saving the pending fields. A pendingState set by replay or onClick
        // therefore survives.
        if (VT_OPENING != state) setState(VT_OPENING);
        release();
        preparing = false;
        try {
            mMediaPlayer = new MediaPlayer();
            activePlayers++;
            if (useTexture) {
                mMediaPlayer.setSurface(surface);
            } else {
                mMediaPlayer.setDisplay(surfaceHolder);
            }
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setDataSource(context, sourceUri);

            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.prepareAsync();

            // 开始加载音频..
            if (controller != null && controller.getState() < AudioPlayer.STATE_READY) controller.prepare();
        } catch (IllegalArgumentException e) {
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1, ERROR_ILLEGAL_ARGUMENT);
        } catch (IllegalStateException e) {
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1, ERROR_ILLEGAL_STATE);
        } catch (IOException e) {
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE, ERROR_IO);
        } catch (Exception e) {
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE, ERROR_EXCEPTION);
        }
    }

    /**
     * Rewinds the audio first. With no player it asks for playback from trimStart and opens the
     * source. With a prepared player it pauses, seeks to trimStart and plays. While the player is
     * opening or in error, only the audio seek happens.
     */
    public void replay() {
        if (controller != null) controller.seek(0);

        if (mMediaPlayer == null) {
            pendingState = VT_PLAYING;
            pendingPosition = trimStart;
            openSource();
        } else if (state >= VT_PREPARED) {
            pause();
            mMediaPlayer.seekTo(trimStart);
            play();
        }
    }

    /**
     * Start video playback.
     */
    public void play() {
        // Does nothing unless a prepared player exists and is not already playing.
        if (mMediaPlayer == null || mMediaPlayer.isPlaying() || state < VT_PREPARED) return;

        // Move to start position if completed.
        if (state == VT_CompletePause) {
            mMediaPlayer.seekTo(trimStart);
            if (controller != null) controller.seek(0);
        }

        // A java.util.Timer runs its task on a background thread, so each tick posts
        // updateProgress to the main looper. The first tick runs at once and then repeats every
        // 200 ms; any older timer is cancelled first.
        mMediaPlayer.start();
        setState(VT_PLAYING);
        if (progressTimer != null) progressTimer.cancel();
        if (progressTask != null) progressTask.cancel();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                Handler mainThread = new Handler(context.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
            }
        };
        progressTimer.schedule(progressTask, 0, 200);
    }

    /**
     * Pause video playback.
     */
    public void pause() {
        // lastPosition is recorded only when the player was actually playing; the audio is paused
        // and the timer cancelled in every case.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                setState(VT_PLAY_PAUSE);
                // 记录暂停位置
                lastPosition = mMediaPlayer.getCurrentPosition();
            }
        }
        // Audio controller
        if (controller != null) controller.pause();
        cancelTimers();
    }

    /**
     * 停止视频播放
     */
    public void release() {
        // Saves PLAY_PAUSE, PLAYING or CompletePause together with lastPosition, so that the next
        // onPrepared restores them. The initial lastPosition of -1 is later raised to trimStart
        // there.
        if (state > VT_PREPARED) {
            pendingState = state;
            pendingPosition = lastPosition;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            setState(VT_IDLE);
            activePlayers--;
        }
        cancelTimers();
    }

    public void notifyFocusChanged(boolean enterFullscreen, boolean touchEnable) {
        if (controlsListener != null) {
            controlsListener.onFocusChanged(enterFullscreen, touchEnable);
        }
    }

    /**
     * Zoom below 1 shrinks the picture with an equal margin on each side. Example: zoom 0.8 gives
     * (1 - 0.8) / 2 = 0.1 per side; zoom 1 or more gives no margin.
     */
    public float getMarginRatio() {
        if (zoom > 1) return 0;
        return (1 - zoom) / 2.0f;
    }

    /**
     * 计算画布偏移量 (current areaRect & view & matrix)
     */
    private void updatePan(Matrix matrix) {
        // Records the top-left corner of the mapped, margined area. The rotation that
        // applyTransform added is undone first, about the same centre, so pan is stored without
        // rotation; non-reset calls to applyTransform then translate back onto this corner.
        int areaWidth, areaHeight;
        areaWidth = surfaceLayout.getWidth();
        areaHeight = surfaceLayout.getHeight();
        float ratio = 1 - 2 * getMarginRatio();
        areaWidth = Math.round(areaWidth * ratio);
        areaHeight = Math.round(areaHeight * ratio);
        RectF areaRect = new RectF(0, 0, areaWidth, areaHeight);
        RectF viewRect = new RectF();
        if (rotation != 0) matrix.postRotate(-rotation * 90, areaWidth / 2, areaHeight / 2);
        matrix.mapRect(viewRect, areaRect);
        pan.x = viewRect.left;
        pan.y = viewRect.top;
    }

    /**
     * 设置背景颜色
     *
     * @param color int
     */
    public void setBackgroundColor(int color) {
        // The colour is also kept for applyTransform. The FrameListener is told only when capture
        // is off, with a null bitmap and the colour as extra.
        backgroundColor = color;
        surfaceLayout.setBackgroundColor(color);
        if (frameListener != null && displayMode == -1) {
            frameListener.onFrame(null, backgroundColor);
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 设置裁剪区域范围
     */
    public void setTrimRange(boolean fromTrimStart, int startMs, int endMs) {
        // fromTrimStart chooses which edge is shown: the player seeks to startMs, or else to
        // endMs. Without a player the range is ignored and the source is opened; before
        // preparation the call does nothing. Example: 2000..7000 with fromTrimStart false seeks to
        // 7000 and sets the bar maximum to 5000.
        int seekPosition = fromTrimStart ? startMs : endMs;
        // 视频未准备好
        if (mMediaPlayer == null) {
            openSource();
            return;
        }
        if (!isPrepared()) return;

        // update state
        setState(VT_CompletePause);
        trimStart = startMs;
        trimEnd = endMs;
        progressBar.setMax(trimEnd - trimStart);
        notifyProgress(0);
        progressBar.setProgress(0);

        mMediaPlayer.seekTo(seekPosition);
        if (controller != null) {
            // The controller is given the trim length and then rewound to 0, matching the
            // VT_CompletePause state set above.
            controller.setStartPosition(trimEnd - trimStart);
            controller.seek(0);
        }
    }

    private void notifyProgress(int current) {
        if (progressListener != null) {
            progressListener.onProgress(current);
        }
    }

    /**
     * 检测视频加载是否完成.
     */
    public boolean isPrepared() {
        // True only while a player exists and its state is PREPARED or later.
        return (mMediaPlayer != null && state >= VT_PREPARED);
    }

    /**
     * Picks the matrix path when a TextureView is in use and the layout-param path otherwise; it
     * always returns true.
     */
    public boolean applyLayout(boolean reset) {
        if (useTexture) {
            applyTransform(reset);
        } else {
            resizeSurface();
        }
        return true;
    }

    /**
     * 转换视频显示
     *
     * @param reset 是否重绘画布
     */
    public void applyTransform(boolean reset) {
        // Calc layout size.
        int width, height;
        width = surfaceLayout.getWidth();
        height = surfaceLayout.getHeight();
        if (!useTexture) return;

        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
        transformMatrix.reset();
        if (scaleType == VT_ScaleToFill) {
            surfaceLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 根据缩放留出边距
            if (displayMode == -1) {
                surfaceLayout.setBackgroundColor(backgroundColor);
            } else {
                if (lastFrame != null) {
                    BitmapUtils.setBackground(surfaceLayout, new BitmapDrawable(context.getResources(), lastFrame));
                }
            }
            // Example: zoom 0.8 on a 1000-pixel layout gives a ratio of 0.8 and a width of 800;
            // the padding below is (1000 - 800) / 2 = 100 on all four sides, because it is taken
            // from the width.
            float ratio = 1 - 2 * getMarginRatio();
            width = Math.round(width * ratio);
            height = Math.round(height * ratio);
        }

        int padding = (surfaceLayout.getWidth() - width) / 2;
        surfaceLayout.setPadding(padding, padding, padding, padding);

        float scaleX, scaleY;
        int imageWidth, imageHeight;
        if ((float) videoWidth / videoHeight < width / (float) height) {
            imageWidth = videoHeight;
            imageHeight = videoWidth;
            scaleX = (float) videoWidth / videoHeight * (height / (float) width);
            scaleY = 1;
        } else {
            imageWidth = videoWidth;
            imageHeight = videoHeight;
            scaleX = 1.0f;
            scaleY = (float) videoHeight / videoWidth * (width / (float) height);
        }
        Matrix matrix = new Matrix();
        // Zoom at or below 1 shrinks the picture through the margin; only zoom above 1 enlarges it
        // with the matrix.
        if (zoom <= 1) {
            matrix.setScale(scaleX, scaleY, width / 2, height / 2);
        } else {
            matrix.setScale(scaleX * zoom, scaleY * zoom, width / 2, height / 2);
        }
        // Each flip goes into both matrices: matrix drives the display, and transformMatrix is
        // used by processFrame on captured frames.
        if (flipHorizontal) {
            transformMatrix.postScale(-1, 1, width / 2, height / 2);
            matrix.postScale(-1, 1, width / 2, height / 2);
        }
        if (flipVertical) {
            transformMatrix.postScale(1, -1, width / 2, height / 2);
            matrix.postScale(1, -1, width / 2, height / 2);
        }

        if (scaleType == VT_ScaleToFill) {
            // 填充模式不做平移
        } else if (reset) {
            if (scaleType == VT_AlignRight || scaleType == VT_AlignLeft || scaleType == VT_AlignBottom || scaleType == VT_AlignTop) {
                // The offset is half the unused space along the shorter-scaled axis, always
                // measured against the width. Example: width 1000 and a minimum scale of 0.5625
                // give (int)(218.75 + 0.5) = 219. AlignRight moves +219 in x, AlignLeft -219 in x,
                // AlignBottom +219 in y. AlignTop sets dx to -219 and runs on into the bottom
                // case, ending with dy -219 and dx 0.
                int offset = (int) (width * (1 - Math.min(scaleX, scaleY)) / 2 + 0.5f);
                int dx = offset, dy = 0;
                switch (scaleType) {
                    case VT_AlignLeft:
                        dx = -offset;
                        break;
                    case VT_AlignTop:
                        dx = -offset;
                    case VT_AlignBottom:
                        dy = dx;
                        dx = 0;
                        break;
                    case VT_AlignRight:
                        break;
                }
                matrix.postTranslate(dx, dy);
            }
        } else {
            // When not resetting, the mapped area is moved so that its top-left lands back on the
            // saved pan, which keeps the previous position.
            RectF areaRect = new RectF(0, 0, width, height);
            RectF viewRect = new RectF();
            matrix.mapRect(viewRect, areaRect);
            matrix.postTranslate(pan.x - viewRect.left, pan.y - viewRect.top);
        }

        // The display matrix rotates about the area centre, while transformMatrix rotates about
        // the origin.
        if (rotation != 0) {
            transformMatrix.postRotate(rotation * 90);
            matrix.postRotate(rotation * 90, width / 2, height / 2);
        }

        textureView.setTransform(matrix);
        textureView.invalidate();
        // Only a reset recomputes pan, so a later non-reset layout holds the picture where this
        // one placed it.
        if (reset) {
            updatePan(matrix);
        }
    }

    private void resizeSurface() {
        // The SurfaceView path shrinks one side of the view to fit the video. Example: a 1000x800
        // layout with a 1920x1080 video gives sy = 0.5625, so the view becomes 1000 by ceil(450) =
        // 450. An odd result such as 451 is raised to 452.
        float vw = surfaceLayout.getWidth(), vh = surfaceLayout.getHeight();

        if (useTexture || vw <= 0 || vh <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
        // 计算新的surface尺寸, 以防止拉伸
        float sx = 1, sy = 1;
        if (videoWidth > videoHeight) {
            sy = (float) videoHeight / videoWidth;
        } else {
            sx = (float) videoWidth / videoHeight;
        }
        int new_pw = (int) Math.ceil(vw * sx);
        int new_ph = (int) Math.ceil(vh * sy);
        // 凑成偶数
        new_pw = new_pw + (new_pw % 2);
        new_ph = new_ph + (new_ph % 2);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = new_pw;
        layoutParams.height = new_ph;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Every change reaches the listener with zeros for type, extra and code. VT_CompletePause also
     * rewinds the audio, and VT_PREPARED clears retrying so that a later error can be retried once
     * more.
     */
    private void setState(int newState) {
        state = newState;
        if (newState == VT_CompletePause) {
            if (controller != null) controller.seek(0);
        }
        if (VT_PREPARED == newState) {
            retrying = false;
        }
        if (stateListener != null) {
            stateListener.onState(newState, 0, 0, 0);
        }

    }

    /**
     * @param type      the MediaPlayer error type, e.g. {@link MediaPlayer#MEDIA_ERROR_UNKNOWN}
     * @param extra     the MediaPlayer extra code
     * @param errorCode the internal error code
     **/
    private void handleError(int type, int extra, int errorCode) {
        // The state is set directly, so a retry sends no VT_ERROR callback. An error is fatal when
        // it is UNKNOWN with extra Integer.MIN_VALUE, or when a retry is already running;
        // otherwise the source is reopened once. Since VT_ERROR sorts below VT_PREPARED, that
        // reopen keeps the pending fields.
        state = VT_ERROR;
        // fatal error
        if ((type == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == Integer.MIN_VALUE) || retrying) {
            if (stateListener != null) stateListener.onState(VT_ERROR, type, extra, errorCode);
        } else {
            retrying = true;
            openSource();
            errorDetail = type + "_" + extra;
        }
    }

    /**
     * The player stays alive. openSource returns early until a new source is set, and the trim
     * values of 0 and 0 make the next onPrepared take trimEnd from the new duration.
     */
    public void reset() {
        trimStart = 0;
        trimEnd = 0;
        duration = 0;
        inputLocked = false;
        pendingState = VT_IDLE;
        sourceUri = null;
    }


    /**
     * 检查音量
     */
    private void updateVolume(long position) {
        // Full volume applies until the last 3 s of the trim. Example: trimEnd 10000 at 8500 ms
        // gives 1500 / 3000 = 0.5 for both the player and the controller. A shorter trim fades
        // over its own length: 8000..10000 gives a length of 2001.
        if (!fadeOutEnabled || position < trimEnd - 3000) {
            if (mMediaPlayer != null) mMediaPlayer.setVolume(volume, volume);
            if (controller != null) controller.setVolume(1);
            return;
        }
        int length = Math.min(getTrimLength(), 3000);
        float newVolume = 1.0f * (trimEnd - position) / length;
        if (newVolume < 0) newVolume = 0;
        if (newVolume > 1) newVolume = 1;

        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume * newVolume, volume * newVolume);
            if (controller != null) controller.setVolume(newVolume);
        }
    }

    /****************************************
     *
     * Events
     *
     ****************************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Used by the SurfaceHolder path: a player that already exists gets the new display, and
        // with no player the source is opened; exceptions are ignored.
        try {
            surface = holder.getSurface();
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            } else {
                openSource();
            }
        } catch (Exception error) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // 禁用输入
        if (inputLocked) return;

        // A tap on the surface toggles play and pause once the player is prepared; with no player
        // it asks for playback and opens the source. Taps do nothing while input is locked.
        switch (v.getId()) {
            case R.id.surfaceView_layout:
                if (mMediaPlayer == null) {
                    pendingState = VT_PLAYING;
                    openSource();
                } else if (state >= VT_PREPARED) {
                    if (mMediaPlayer.isPlaying())
                        pause();
                    else
                        play();
                }
                break;
            case R.id.btn_gotobegin:
                replay();
                break;
        }
    }

    /**
     * 媒体播放完后被调用
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // Check Loop
        if (looping) {
            // Fires at the real end of the media, while updateProgress handles an earlier trimEnd.
            // Setting lastPosition to trimEnd means a later release saves that end position.
            replay();
        } else {
            setState(VT_CompletePause);
            if (controller != null) controller.pause();
            // 记录最后暂停位置
            lastPosition = trimEnd;
        }
    }



    /**
     * 播放错误后被调用
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Passes MediaPlayer's codes through, so the first such error is retried unless extra is
        // Integer.MIN_VALUE.
        handleError(what, extra, ERROR_MEDIA);
        // The error is handled, so MediaPlayer does not call onCompletion after it.
        return true;
    }

    /**
     * 媒体信息出现后被调用
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false reports that no info event is handled here.
        return false;
    }

    /**
     * 视频加载完被调用
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Ignores a callback that arrives after release has dropped the player. A stream with no
        // video size is treated as a fatal error.
        if (mMediaPlayer == null) return;

        if (mMediaPlayer != null && (mMediaPlayer.getVideoWidth() <= 0 || mMediaPlayer.getVideoHeight() <= 0)) {
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE, ERROR_NO_VIDEO_SIZE);
            return;
        }

        if (!useDefaultSize) {
            videoWidth = mMediaPlayer.getVideoWidth();
            videoHeight = mMediaPlayer.getVideoHeight();
            duration = mMediaPlayer.getDuration();
            int shortEdge, longEdge;
            if (videoWidth > videoHeight) {
                longEdge = videoWidth;
                shortEdge = videoHeight;
            } else {
                shortEdge = videoWidth;
                longEdge = videoHeight;
            }
        }

        boolean wasRetrying = this.retrying;
        boolean reinitTrimmer = false;
        // 如果未设置, 重置视频trim值
        if (trimStart == 0 && trimEnd == 0 && !useDefaultSize) {
            trimStart = 0;
            trimEnd = duration;
            reinitTrimmer = true;
        }

        if (videoWidth != 0 && videoHeight != 0 && surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }

        if (useTexture) applyLayout(reinitTrimmer);

        setState(VT_PREPARED);
        try {
            if (mMediaPlayer != null) {
                progressBar.setMax(trimEnd - trimStart);
                // Example: with trim 1000..6000, a pending -1 becomes 1000, and 6000 or more also
                // wraps back to 1000. The state is copied from pendingState before the switch so
                // that play's guard passes.
                if (pendingPosition < trimStart) pendingPosition = trimStart;
                if (pendingPosition >= trimEnd) pendingPosition = trimStart;
                if (pendingState >= VT_PREPARED) state = pendingState;
                // On API 21 and above, each paused seek below is wrapped in start and pause calls.
                boolean startForSeek = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                switch (pendingState) {
                    case VT_CompletePause:
                        if (startForSeek) mMediaPlayer.start();
                        mMediaPlayer.seekTo(trimEnd);
                        if (startForSeek) mMediaPlayer.pause();
                        updateProgress();
                        break;
                    case VT_PLAY_PAUSE:
                        if (startForSeek) mMediaPlayer.start();
                        mMediaPlayer.seekTo(pendingPosition);
                        if (startForSeek) mMediaPlayer.pause();
                        if (controller != null) controller.seek(pendingPosition - trimStart);
                        updateProgress();
                        // pause only acts on a player that is playing, so VT_PLAY_PAUSE is set
                        // explicitly afterwards.
                        pause();
                        setState(VT_PLAY_PAUSE);
                        break;
                    case VT_PLAYING:
                        mMediaPlayer.seekTo(pendingPosition);
                        if (controller != null) controller.seek(pendingPosition - trimStart);
                        play();
                        break;
                    // With no saved action, or only PREPARED saved, playback starts on its own
                    // from trimStart; any other state, such as OPENING or ERROR, leaves the player
                    // idle.
                    case VT_IDLE:
                    case VT_PREPARED:
                        mMediaPlayer.seekTo(trimStart);
                        play();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception error) {
        }
    }

    /**
     * 滚动位置完成时被调用
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Keeps lastPosition current after each seek, so a release while paused saves that spot.
        lastPosition = mp.getCurrentPosition();
    }

    /**
     * 显示宽、高更改后被调用
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        // Repeated sizes are ignored. A zero size is stored but skips the layout step.
        if (videoWidth == width && videoHeight == height) return;
        videoWidth = width;
        videoHeight = height;
        if (videoWidth == 0 || videoHeight == 0) return;
        applyLayout(!useDefaultSize);
        if (surfaceHolder != null) surfaceHolder.setFixedSize(videoWidth, videoHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With touch disabled every touch is consumed. On up or cancel the method returns the
        // previous touchActive, resets the gesture flags and notifies the controls listener. Other
        // actions return false and pass on.
        if (!touchEnabled) return true;
        int action = MotionEventCompat.getActionMasked(event);
        boolean ret = false;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ret = touchActive;
            touchActive = false;
            gestureReset = true;
            gestureEnabled = true;
            notifyFocusChanged(true, true);
        }

        return ret;
    }

    /**
     * type, extra and errorCode are zero for ordinary transitions and are filled in only on a
     * fatal error.
     */
    public interface StateListener {
        void onState(int state, int type, int extra, int errorCode);
    }

    /**
     * Called for each rendered frame with the player's current position in milliseconds.
     */
    public interface TimeListener {
        void onTime(long ms);
    }

    /**
     * Receives a null bitmap with the background colour as extra when capture is off, and a
     * captured frame with extra 0 otherwise.
     */
    public interface FrameListener {
        void onFrame(Bitmap bitmap, int extra);
    }

    /**
     * Receives absolute positions in milliseconds, or 0 right after setTrimRange.
     */
    public interface ProgressListener {
        void onProgress(int current);
    }

}
