/*
 * Runs the photo editing screen in two modes, a single photo or a collage of up to nine photos,
 * and keeps the paths in photoPath or collagePaths while a PhotoCanvas editor holds the edit state
 * and renders. Toolbar taps open panels through setBottomMode, which uses one index for both
 * bottomFragments and modeButtons; slot 0 holds either the recent-media list or the collage
 * gallery, and which one decides isSingleMode. Panel callbacks change the editor, call prepareEdit
 * and start a render. Each render or save is wrapped by showSaving and onSaveDone, which also pace
 * the adjustment slider. Photos arrive from launch intents, the system pickers, crop and the
 * external editor through onActivityResult, and a finished save opens the share screen, whose
 * result may close this screen or queue a rate prompt.
 */
package com.renlara.instafit;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;
import com.renlara.instafit.widget.CheckableFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityHandler;
import unnamed.Analytics;
import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.AppState;
import unnamed.BackgroundFragment;
import unnamed.BackgroundNames;
import unnamed.BorderFitFragment;
import unnamed.BorderFragment;
import unnamed.BorderSizeFragment;
import unnamed.BottomAdjustFragment;
import unnamed.CacheKeyUtil;
import unnamed.CollageApp;
import unnamed.CropFragment;
import unnamed.DensityUtil;
import unnamed.FeedbackDialogs;
import unnamed.FilterFragment;
import unnamed.GalleryFragment;
import unnamed.ImageSticker;
import unnamed.KeyboardRegistration;
import unnamed.KeyboardVisibilityListener;
import unnamed.KeyboardWatcher;
import unnamed.LayoutOptionsFragment;
import unnamed.LayoutPickerFragment;
import unnamed.MaskPickerFragment;
import unnamed.NativeAdManager;
import unnamed.NativeAdSlot;
import unnamed.PathResolver;
import unnamed.PermissionHelper;
import unnamed.PhotoEditView;
import unnamed.PhotoItem;
import unnamed.ProgressHelper;
import unnamed.RatioFragment;
import unnamed.RecentMediaFragment;
import unnamed.SaveErrorDialog;
import unnamed.StickerFragment;
import unnamed.StickerItem;
import unnamed.StickerPacks;
import unnamed.TextItem;
import unnamed.TextOptionsFragment;
import unnamed.ToastUtil;

/**
 * The activity for photo view and edit, support both single and collage mode.
 */
public class PhotoActivity extends BaseActivity implements BackgroundFragment.BackgroundListener,
        BorderFragment.BorderListener, FilterFragment.FilterListener, RecentMediaFragment.OnImagesLoadedListener,
        RecentMediaFragment.OnGalleryListener, RatioFragment.OnRatioSelectedListener, BorderFitFragment.BorderListener,
        GalleryFragment.GallerySelectionListener, LayoutPickerFragment.LayoutSelectionListener,
        BorderSizeFragment.SizeListener, MaskPickerFragment.GallerySelectionListener, StickerFragment.StickerListener,
        View.OnClickListener {

    /**
     * Request codes given to startActivityForResult or to the permission request; onActivityResult
     * and onRequestPermissionsResult branch on them, so each value must differ from the others.
     */
    private static final int REQUEST_PERMISSIONS = 2748;
    private static final int REQUEST_SHARE = 2769;
    private static final int REQUEST_PRO_EDIT = 2770;
    private static final int REQUEST_PICK_GOOGLE = 2772;
    private static final int REQUEST_CROP = 2773;
    private static final int REQUEST_PICK_BACKGROUND = 2774;
    private static final int REQUEST_PICK = 2783;
    /**
     * A share screen that returns with this result code makes onActivityResult finish this
     * activity as well.
     */
    private static final int RESULT_FINISH = ShareActivity.RESULT_HOME;

    @Override
    protected String getScreenName() {
        return "Edit";
    }

    @Override
    protected boolean isBannerEnabled() {
        return false;
    }

    // Message handler of the activity;
    private ActivityHandler handler = new ActivityHandler(new WeakReference<>(this));

    // Used to save photo
    private PhotoSaver photoSaver;

    // Photo(s) to be edited
    private String photoPath, proEditPath;
    /**
     * Single photo handed in by an intent or by the capturePath extra; loadInitialPhotos reads it
     * again once storage permission is granted.
     */
    private String capturePath;
    /**
     * Photos from a multi-photo intent, replayed into the collage by onCreate or
     * loadInitialPhotos. It is an empty list when none of the shared files was valid.
     */
    private List<String> photoPaths;
    /**
     * Ordered photo paths of the collage, held to nine by addPhotos and the pickers; removePhoto,
     * replacePhoto and the delete button address its slots by index.
     */
    private ArrayList<String> collagePaths = new ArrayList<>(10);

    /**
     * Holds the edit state (adjustments, filter, background, ratio, mask, decorations) and renders
     * it. onDestroy sets it to null, which is why several callbacks check it first.
     */
    private PhotoCanvas photoEditor;
    private ProgressHelper progressHelper;
    private TextView progressText;
    private View canvasLayout, canvasView;
    private View splashView;
    private ImageView splashImage;

    /**
     * Toolbar buttons wired to onClick in initViews; setEditingEnabled dims several of them while
     * a collage has no photo.
     */
    private View cropBottomView, backgroundView, border, filterView, textView,
            snapView, layoutView, stickerView, proEditView, proCollageView, photoMenuView, photoMenuLayout;

    /**
     * Label views of the toolbar buttons, in the same order as bottomFragments, so setBottomMode
     * checks only the label whose index equals the mode.
     */
    private Checkable[] modeButtons;

    private android.support.v7.app.ActionBar actionBar;

    // Fragments
    private Fragment[] sourceFragments;
    /**
     * Panels shown in bottom_layout, indexed by mode: 0 source list, 1 background, 2 layout
     * options, 3 filter, 4 text options, 5 crop, 6 adjust, 7 border, 8 ratio. switchMode swaps
     * slot 0 between the two source fragments.
     */
    private Fragment[] bottomFragments;
    /**
     * Index of the open panel in bottomFragments, or -1 when none is open; setBottomMode does
     * nothing when called with the current value.
     */
    private int currentMode = -1;
    /**
     * Height of the normal bottom panel and of the taller one used by the gallery panel, both
     * worked out in initViews.
     */
    private int bottomLayoutHeight, expandedBottomHeight;

    private ViewGroup bottomTools;
    private View fitToggleBtn, bottomLayout;
    private TextView layoutBtnText;
    /**
     * edited becomes true on any edit (prepareEdit) and false after a load or mode switch;
     * while true, leaving the mode asks before discarding. saved lets a repeat save reuse the last
     * file.
     */
    private boolean edited, saved, pendingRateCheck, returnedFromShare;

    // Pro Edit stuff
    private long lastProEditTime;
    /**
     * Set when the install dialog opens the store. onResume then forwards the photo if the editor
     * app is now installed, and clears the flag either way.
     */
    private boolean proEditStoreOpened;

    // True until a photo is picked or the editor is used
    private boolean freshPhoto = true;

    // for Ad control
    private NativeAdSlot nativeAdSlot;
    /**
     * Created by delayAdLoader five seconds after initViews. Its dismiss listener and onDestroy
     * destroy it and set it to null.
     */
    private MoPubInterstitial interstitialAd;
    /**
     * Limits the interstitial to one showing per activity instance.
     */
    private boolean interstitialShown;

    // Whether resuming from permission settings
    private boolean resumeFromPermission;

    // Pop-up seek bar for blur strength and adjustments
    private SeekBar popSeekBar;
    /**
     * Inflated from a view stub on first use. The blur control and the adjustment controls share
     * it, each installing its own listener and maximum.
     */
    private View popSeekLayout;
    /**
     * Button that opened the pop-up seek bar; toggleAdjustSeekBar compares against it to tell when
     * the same control is tapped a second time.
     */
    private Checkable checkedAdjustBtn;
    /**
     * True when adding a mask moved the canvas out of its original mode, so removing the mask
     * moves it back.
     */
    private boolean autoSwitched;
    /**
     * Ratio in force before a mask forced AppConstants.MASK_RATIO. It is restored when the mask is
     * cleared and dropped when the user picks a ratio.
     */
    private AppConstants.AspectRatio ratioBeforeMask;

    /**
     * View id of the adjustment control the pop-up seek bar drives. toggleAdjustSeekBar sets it,
     * and the seek listener reads it to pick the field to write.
     */
    private int selectedAdjustId;
    /**
     * Keeps slider-driven adjustments from starting one render on top of another. Every user move
     * is written into adjustments at once, but a render starts only while no showSaving call is
     * waiting for its matching onSaveDone. The value reached in the meantime is picked up later by
     * onStopTrackingTouch or by applyFinalProgress.
     */
    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Progress value of the last render started; comparing it with the bar decides whether one
         * more render is needed.
         */
        private int lastProgress;
        /**
         * Bar under the finger. Only user moves set it and release clears it, so a non-null value
         * tells applyFinalProgress the finger is still down.
         */
        private SeekBar trackedBar;

        /**
         * Writes the value into the adjustment field chosen by selectedAdjustId and marks the
         * photo edited even when the render is skipped, so the next render picks the value up.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                trackedBar = seekBar;
                prepareEdit();
                switch (selectedAdjustId) {
                    case R.id.brightness:
                        photoEditor.adjustments.brightness = progress;
                        break;
                    case R.id.btn_fade:
                        photoEditor.adjustments.fade = progress;
                        break;
                    case R.id.btn_grain:
                        photoEditor.adjustments.grain = progress;
                        break;
                    case R.id.btn_vignette:
                        photoEditor.adjustments.vignette = progress;
                        break;
                    case R.id.btn_warmth:
                        photoEditor.adjustments.warmth = progress;
                        break;
                    case R.id.contrast:
                        photoEditor.adjustments.contrast = progress;
                        break;
                    case R.id.hue:
                        photoEditor.adjustments.hue = progress;
                        break;
                    case R.id.saturation:
                        photoEditor.adjustments.saturation = progress;
                        break;
                    default:
                        break;
                }
                // Example: moves 40, 41 and 42 arrive while the render for 40 is running. The
                // field reaches 42 but lastProgress stays 40, so the later catch-up sees a
                // difference and renders once for 42.
                if (!seekPendingSave) {
                    lastProgress = progress;
                    applyProgress();
                    System.err.println("============= load : " + lastProgress);
                } else {
                    System.err.println("=========== too quick ignore, progress : " + progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Starting from the current value means a tap that does not move the thumb triggers no
            // catch-up render.
            lastProgress = bar.getProgress();
            // While tracking is on, showSaving records the pending render but does not show the
            // progress overlay, so the slider keeps taking touches.
            seekTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            trackedBar = null;
            seekTracking = false;
            // A render is still running. With the finger up, the overlay that showSaving held back
            // is shown now, and another render starts if the bar ended somewhere else.
            if (seekPendingSave) {
                showSaving(false);
                if (lastProgress != bar.getProgress()) {
                    lastProgress = bar.getProgress();
                    applyProgress();
                    System.err.println("============= load on finish : " + lastProgress);
                }
            }
        }

        /**
         * Re-renders the collage or the single picture so the adjustment values take effect.
         */
        private void applyProgress() {
            if (photoEditor.multiPic) {
                photoEditor.setPics(photoEditor.picPoints, collagePaths);
            } else {
                photoEditor.setPic(photoPath);
            }
        }

        /**
         * Called from onSaveDone after a render ends. With the finger still on the bar, it starts
         * one more render if the bar has moved since the last one.
         */
        private void applyFinalProgress() {
            if (trackedBar != null && lastProgress != trackedBar.getProgress()) {
                lastProgress = trackedBar.getProgress();
                applyProgress();
                System.err.println("============= load on finish, 还没松手 : " + lastProgress);
            }
        }
    }

    /**
     * One instance serves every adjustment control; toggleAdjustSeekBar installs it on popSeekBar.
     */
    private ProgressSeekListener adjustSeekListener = new ProgressSeekListener();

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch of the adjustment slider.
     */
    private boolean seekTracking;
    /**
     * showSaving sets it and onSaveDone clears it; while it is set, slider moves start no render.
     */
    private boolean seekPendingSave;
    /**
     * Pending delayed ad loader. It is non-null only between loadInterstitial and the run or
     * cancel of delayAdLoader, which stops loadInterstitial from queueing it twice.
     */
    private Runnable adLoader;

    /**
     * Runs from the delayed post in loadInterstitial. It clears adLoader first, so the cancel
     * calls in onPause and onDestroy find nothing left to cancel.
     */
    private Runnable delayAdLoader = new Runnable() {
        @Override
        public void run() {
            adLoader = null;
            if (!canShowInterstitial()) {
                return;
            }
            interstitialAd = new MoPubInterstitial(
                    PhotoActivity.this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
            // Passes the ad SDK one local extra set to false, which keeps sound off.
            interstitialAd.setLocalExtras(Collections.singletonMap("vungleSoundEnabled", (Object) Boolean.FALSE));
            interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial,
                                                MoPubErrorCode errorCode) {
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    // Stores the time the interstitial was shown under the lastInterAdTime
                    // preference key.
                    long now = System.currentTimeMillis();
                    PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
                            .edit().putLong("lastInterAdTime", now).apply();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    // Destroying and clearing the ad after dismissal makes the isReady checks in
                    // showShareScreen fail, so the same ad is not shown again.
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                }
            });
            interstitialAd.load();
        }
    };


    /**
     * When true, the next photo tap or drop in the collage swaps with selectedPhotoIndex instead
     * of opening the photo menu. The swap button sets it, and it is cleared after one use.
     */
    public boolean swapMode;

    /**
     * Drives the blur strength of the background. popSeekBar has a maximum of 7 while this
     * listener is installed, so blurLevel stays within 0 to 7.
     */
    private SeekBar.OnSeekBarChangeListener blurSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // The level is a static field, so every PhotoActivity instance shares it, and the
                // background render reads it.
                StickerPacks.blurLevel = progress;
                // Passes the bitmap held by the background panel, when that panel is in slot 1,
                // along with the path.
                Bitmap bg = bottomFragments[1] instanceof BackgroundFragment
                        ? ((BackgroundFragment) bottomFragments[1]).image : null;
                // With two or more collage photos the first one is used. A collage with a single
                // path falls back to photoPath, as single mode does.
                String path = isMultiPic() && collagePaths.size() > 1 ? collagePaths.get(0) : photoPath;
                photoEditor.setPic(path, bg);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Chooses the starting mode from the intent: a multi-photo share opens the collage, while one
     * photo or none opens single mode unless the Collage extra asks for a collage. With storage
     * permission held, photos load at once; otherwise a splash covers the screen until the
     * permission result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A worker thread's crash sends the user back to the splash (CrashReporter)
        Thread.setDefaultUncaughtExceptionHandler(handler);

        com.renlara.instafit.video.bean.ResourceFetcher.init(this);

        // initViews must run first because it creates photoEditor and photoSaver, which the source
        // checks below write to.
        initViews();
        boolean singleOnly = false;

        // Photos shared with or opened by this activity
        List<String> paths = readIncomingPaths(getIntent());
        // No usable share, view or edit intent: start in single mode with no photo yet.
        if (paths == null) {
            singleOnly = true;
        } else {
            // Only one photo was provided, so let's start with a single mode
            if (paths.size() == 1) {
                singleOnly = true;
                capturePath = paths.get(0);
            } else {
                // Two or more paths, or an empty list when every shared file was rejected; the
                // empty case still opens the collage, just with no photos.
                photoPaths = paths;
            }
        }

        // Single photo from another app or from the camera?
        if (capturePath != null) {
            // An intent photo counts as picked, so freshPhoto is cleared; stats.source records
            // where the photo came from for the save analytics.
            freshPhoto = false;
            photoSaver.stats.source = "Intent";
        } else {
            Intent intent = getIntent();
            // Without a shared photo, a path in the capturePath extra is used and tagged as a
            // camera photo.
            capturePath = intent != null ? intent.getStringExtra("capturePath") : null;
            if (capturePath != null) {
                freshPhoto = false;
                photoSaver.stats.source = "Camera";
            }
        }

        // The Collage extra can turn single mode into a collage only when no multi-photo list
        // arrived; with a list the collage is already chosen.
        if (singleOnly) {
            if (getIntent() != null && getIntent().getBooleanExtra("Collage", false)) {
                singleOnly = false;
            } else {
                singleOnly = true;
            }
        }

        // The drawer check follows the mode. switchMode(false) moves slot 0 to the gallery
        // fragment and sets the collage defaults.
        if (singleOnly) {
            setCheckedNavItem(R.id.nav_single);
        } else {
            setCheckedNavItem(R.id.nav_collage);
            switchMode(false);
        }

        if (!PermissionHelper.hasStoragePermission(this)) {
            // A negative delay keeps the splash up until loadInitialPhotos calls hideSplash after
            // the permission is granted.
            showSplash(-1);
            // The request is posted half a second later and skipped if the activity has started
            // finishing by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        PermissionHelper.requestStoragePermission(PhotoActivity.this,
                                REQUEST_PERMISSIONS);
                    }
                }
            }, 500);
        } else {
            // Same loading steps as loadInitialPhotos, minus hiding the splash, which was never
            // shown on this path. edited is cleared so that opening a photo does not count as work
            // to confirm before discarding.
            if (capturePath != null){
                loadPhoto(capturePath, true);
                edited = false;
            } else if (photoPaths != null) {
                addPhotos(true, photoPaths.toArray(new String[photoPaths.size()]));
                edited = false;
            }
            setBottomMode(0);
            ((RecentMediaFragment) sourceFragments[0]).loadImages(this);
        }
    }

    /**
     * Returns the photo paths carried by a share, view or edit intent: a one-item list for a
     * single stream or data URI, up to nine valid paths for a multiple share, or null when the
     * intent carries none. The one-item list holds null when PathResolver cannot resolve the URI.
     */
    private List<String> readIncomingPaths(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            Uri data;
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                    data = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                } else {
                    data = null;
                }
            } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                data = intent.getData();
            } else {
                // Shared streams are resolved one by one. Invalid files are skipped and collection
                // stops at nine. Example: twelve streams with two bad ones among the first eleven
                // give nine good paths.
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
                        ArrayList<Uri> streams = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                        if (streams != null) {
                            List<String> paths = new ArrayList<>(9);
                            for (Uri stream : streams) {
                                String path = PathResolver.getPath(this, stream);
                                if (CacheKeyUtil.isValidFile(path, false)) {
                                    paths.add(path);
                                }
                                if (paths.size() == 9) {
                                    break;
                                }
                            }
                            // Returned even when empty, so a multiple share with no valid file
                            // still counts as a multi-photo intent.
                            return paths;
                        }
                    }
                }
                data = null;
            }

            if (data != null) {
                String path = PathResolver.getPath(PhotoActivity.this, data);
                return Collections.singletonList(path);
            }
        }
        return null;
    }

    /**
     * Handles returns from the permission settings page, from the store and from the share screen,
     * which onActivityResult has already flagged before this runs.
     */
    @Override
    protected void onResume() {
        // Redirect back from permission settings page
        if (resumeFromPermission) {
            // Reached after an activity started with REQUEST_PERMISSIONS returns. If the
            // permission is still missing, the denied dialog is shown again.
            if (PermissionHelper.hasStoragePermission(this)) {
                loadInitialPhotos();
            } else {
                PermissionHelper.showPermissionDeniedDialog(PhotoActivity.this,
                        REQUEST_PERMISSIONS);
            }
            resumeFromPermission = false;
        }
        // Clears the one-second guard of openProEdit so that returning from the editor app does
        // not block the next tap.
        lastProEditTime = 0;
        // After the install dialog opened the store, an editor that is now installed gets the
        // photo straight away, provided the file is still valid.
        if (proEditStoreOpened && AppInfo.isInstalled(this, "photoeditorfree.photoeditorpro.photoeditor")
                && photoPath != null && CacheKeyUtil.isValidFile(photoPath, false)) {
            sendToProEdit();
        }
        proEditStoreOpened = false;
        super.onResume();
        // Set in onActivityResult for REQUEST_SHARE when the save count hit a rate threshold.
        if (returnedFromShare) {
            FeedbackDialogs.showRateDialog(this);
            returnedFromShare = false;
        }

        // The native ad preload waits 1.5 s after resume and is skipped if the activity is
        // finishing by then.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    NativeAdManager.getInstance("YOUR_NATIVE_AD_UNIT_ID").preload(MyApplication.getInstance());
                }
            }
        }, 1500);

        if (nativeAdSlot != null) {
            nativeAdSlot.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAdSlot != null) {
            nativeAdSlot.onPause();
        }

        // Only a finishing activity cancels the pending ad load; a plain pause keeps it, so it
        // still runs after a short trip away.
        if (isFinishing() && adLoader != null) {
            MyApplication.cancel(adLoader);
            adLoader = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (adLoader != null) {
            MyApplication.cancel(adLoader);
            adLoader = null;
        }
        // Releases the keyboard watcher, then the editor and saver, whose nulled fields make late
        // callbacks return early, then the native ad slot.
        releaseKeyboardListener();
        photoEditor.release();
        photoEditor = null;
        photoSaver.release();
        photoSaver = null;

        NativeAdManager.getInstance("YOUR_NATIVE_AD_UNIT_ID").recycleAd(nativeAdSlot);
        nativeAdSlot = null;

        super.onDestroy();

        // The interstitial is destroyed after super.onDestroy; an ad that was dismissed was
        // already cleared by its listener.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Only REQUEST_PERMISSIONS is handled, and every requested permission must be granted before
     * the photos load.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (!granted) {
                    PermissionHelper.showPermissionDeniedDialog(PhotoActivity.this,
                            REQUEST_PERMISSIONS);
                } else {
                    loadInitialPhotos();
                }
                break;
            }
        }
    }

    /**
     * Loads the photo or photos noted by onCreate, opens the source panel, hides the permission
     * splash and starts loading recent images. It runs once storage permission arrives, either
     * from the request or from settings.
     */
    private void loadInitialPhotos() {
        if (capturePath != null) {
            loadPhoto(capturePath, true);
            edited = false;
        } else if (photoPaths != null) {
            addPhotos(true, photoPaths.toArray(new String[photoPaths.size()]));
            edited = false;
        }
        setBottomMode(0);
        hideSplash();
        ((RecentMediaFragment) sourceFragments[0]).loadImages(PhotoActivity.this);
    }

    /**
     * Builds the square canvas, wires the toolbar and photo menu, creates both fragment arrays,
     * sizes the bottom panel from the screen, and creates photoEditor and photoSaver. Only
     * onCreate calls it.
     */
    private void initViews() {
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.single_mode_name);

        progressHelper = new ProgressHelper(findViewById(R.id.progress_layout));
        progressText = (TextView)findViewById(R.id.progress_text);

        // Square canvas as wide as the screen
        canvasLayout = findViewById(R.id.canvasLayout);
        // The canvas is a square as wide as the screen, for example 1080 × 1080 on a display 1080
        // px wide, and PhotoEditView is added at that same size.
        int canvasWidth = getResources().getDisplayMetrics().widthPixels;
        canvasLayout.getLayoutParams().height = canvasWidth;
        canvasLayout.getLayoutParams().width = canvasWidth;

        canvasView = canvasLayout.findViewById(R.id.canvasView);
        canvasView.getLayoutParams().height = canvasWidth;
        canvasView.getLayoutParams().width = canvasWidth;

        PhotoEditView photoEditView = new PhotoEditView(this);
        ((FrameLayout) canvasView).addView(photoEditView, canvasWidth, canvasWidth);

        // Bottom tool buttons
        View gallery = findViewById(R.id.gallery);
        cropBottomView = findViewById(R.id.crop_bottom);
        backgroundView = findViewById(R.id.background);
        border = findViewById(R.id.border);
        filterView = findViewById(R.id.filter);
        textView = findViewById(R.id.text);
        snapView = findViewById(R.id.snap);
        layoutView = findViewById(R.id.layout);
        stickerView = findViewById(R.id.sticker);
        proEditView = findViewById(R.id.pro_edit);
        proCollageView = findViewById(R.id.pro_collage);

        layoutBtnText = (TextView) layoutView.findViewById(R.id.layout_btn_text);
        bottomTools = (ViewGroup) findViewById(R.id.bottom_tools);
        fitToggleBtn = findViewById(R.id.fit_toggle_btn);

        adjustView = findViewById(R.id.adjust);
        ratioView = findViewById(R.id.ratio);

        gallery.setOnClickListener(this);
        cropBottomView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        textView.setOnClickListener(this);
        snapView.setOnClickListener(this);
        layoutView.setOnClickListener(this);
        stickerView.setOnClickListener(this);
        fitToggleBtn.setOnClickListener(this);
        adjustView.setOnClickListener(this);
        border.setOnClickListener(this);
        ratioView.setOnClickListener(this);

        // Below API 14 neither branch runs, so the pro collage and pro edit buttons get no click
        // listener; pro edit is shown only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proCollageView.setOnClickListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setProEditVisible(true);
                proEditView.setOnClickListener(this);
            } else {
                setProEditVisible(false);
            }
        }
        // Starts with the single-photo toolbar: pro collage hidden, crop and fit toggle shown.
        // switchMode changes this later.
        setProCollageVisible(false);

        // Each tool gets 1/5.5 of the screen width, so five and a half tools fit across; on a 1080
        // px screen that is 196 px each.
        int bottomItemWidth = (int) (MyApplication.getScreenWidth() / 5.5);
        for (int i = 0, N = bottomTools.getChildCount(); i < N; i++) {
            bottomTools.getChildAt(i).getLayoutParams().width = bottomItemWidth;
        }

        // bottom operations layout
        photoMenuView = findViewById(R.id.photo_menu);
        // The menu view's own listener takes taps outside the menu layout, and onClick then hides
        // the menu and deselects the canvas.
        photoMenuView.setOnClickListener(this); // intercept touch
        photoMenuLayout = photoMenuView.findViewById(R.id.photo_menu_layout);
        photoMenuLayout.findViewById(R.id.swap_btn).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            photoMenuLayout.findViewById(R.id.pro_edit_btn).setOnClickListener(this);
        } else {
            photoMenuLayout.findViewById(R.id.pro_edit_btn).setVisibility(View.GONE);
        }
        photoMenuLayout.findViewById(R.id.delete_btn).setOnClickListener(this);

        // bottom fragments
        sourceFragments = new Fragment[] {
                new RecentMediaFragment(), new GalleryFragment(),
        };
        // Slot 0 starts as the recent-media list, which is single mode. The order here fixes the
        // mode numbers that onClick and setBottomMode use.
        bottomFragments = new Fragment[] {
                sourceFragments[0],
                new BackgroundFragment(),
                new LayoutOptionsFragment(),
                new FilterFragment(),
                new TextOptionsFragment(),
                new CropFragment(),
                new BottomAdjustFragment(),
                new BorderFragment(),
                new RatioFragment(),
        };

        // Tool button labels, checked for the current mode
        modeButtons = new Checkable[] {
                (Checkable) findViewById(R.id.gallery_btn_text),
                (Checkable) findViewById(R.id.background_btn_text),
                (Checkable) findViewById(R.id.layout_btn_text),
                (Checkable) findViewById(R.id.filter_btn_text),
                (Checkable) findViewById(R.id.text_btn_text),
                (Checkable) findViewById(R.id.crop_btn_text),
                (Checkable) findViewById(R.id.adjust_btn_text),
                (Checkable) findViewById(R.id.border_btn_text),
                (Checkable) findViewById(R.id.ratio_btn_text),
        };

        // Reads the theme's action bar height in pixels and recycles the styled array right after.
        TypedArray a = getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        int actionBarSize = (int) a.getDimension(0, 0);
        a.recycle();

        int statusBarHeight = DensityUtil.getStatusBarHeight(getResources());
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Space left below the canvas, for example 1920 − 72 − 1080 = 768 px; the full-screen
        // fragment container gets all of it.
        int heightBelowCanvas = screenHeight - statusBarHeight - canvasWidth;
        int bottomGap = getResources()
                .getDimensionPixelOffset(R.dimen.main_bottom_gap);
        findViewById(R.id.bottom_fragment).getLayoutParams().height = heightBelowCanvas;
        // The tool panel gets what remains after the bottom gap, the action bar and the bottom-bar
        // dimension are taken away. A small screen can make this zero or negative, which the
        // branch below handles.
        bottomLayoutHeight = heightBelowCanvas - bottomGap - actionBarSize - getResources().getDimensionPixelSize(R.dimen.main_bottom_bar_height);
        bottomLayout = findViewById(R.id.bottom_layout);
        // A non-positive result leaves bottom_layout's own height as it is here; setBottomMode
        // later applies the fallback value to it.
        if (bottomLayoutHeight > 0) {
            bottomLayout.getLayoutParams().height = bottomLayoutHeight;
        } else {
            // Fall back when the computed height is not positive
            bottomLayoutHeight = getResources().getDimensionPixelSize(R.dimen.main_bottom_layout_height);
        }
        findViewById(R.id.layout_fragment).getLayoutParams().height = bottomLayoutHeight;
        // The gallery panel is taller by the rounded product of the canvas width and the factor.
        // Example: a 1080 px canvas and a 432 px panel give 432 + 432 = 864.
        expandedBottomHeight = bottomLayoutHeight + Math.round(canvasWidth * 0.39999998f);

        collageNoPhotoTips = findViewById(R.id.collage_no_photo_tips);
        collageNoPhotoTips.setOnClickListener(this);

        // The editor and saver must exist before onCreate writes photoSaver.stats and before any
        // load; the saver renders through the same view and editor.
        photoEditor = new PhotoCanvas(this, canvasView, photoEditView, canvasWidth, canvasWidth);
        photoSaver = new PhotoSaver(this, handler, photoEditView, photoEditor);

        // The "new" marker on the ratio button stays until the ratio button is first tapped, which
        // writes the ratioNew preference.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ratioNew", false)) {
            findViewById(R.id.new_mark).setVisibility(View.VISIBLE);
        }
        // Queues the interstitial load for five seconds later.
        loadInterstitial();
    }

    /**
     * Assigned in initViews, where the adjust and ratio buttons are wired; setEditingEnabled later
     * dims them. collageNoPhotoTips is the overlay that asks for collage photos.
     */
    private View adjustView;
    private View ratioView;
    private View collageNoPhotoTips;


    /**
     * Visibility is written only when it differs, here and in the two setters below.
     */
    private void setProEditVisible(boolean visible) {
        if (visible) {
            if (proEditView.getVisibility() != View.VISIBLE) {
                proEditView.setVisibility(View.VISIBLE);
            }
        } else {
            if (proEditView.getVisibility() != View.GONE) {
                proEditView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The collage toolbar shows the pro collage button and hides crop and the fit toggle; the
     * single toolbar does the reverse.
     */
    private void setProCollageVisible(boolean visible) {
        if (visible) {
            if (proCollageView.getVisibility() != View.VISIBLE) {
                proCollageView.setVisibility(View.VISIBLE);
            }
            if (cropBottomView.getVisibility() != View.GONE) {
                cropBottomView.setVisibility(View.GONE);
            }

            setFitToggleVisible(false);
        } else {
            if (proCollageView.getVisibility() != View.GONE) {
                proCollageView.setVisibility(View.GONE);
            }
            if (cropBottomView.getVisibility() != View.VISIBLE) {
                cropBottomView.setVisibility(View.VISIBLE);
            }

            setFitToggleVisible(true);
        }
    }

    private void setFitToggleVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (fitToggleBtn.getVisibility() != visibility) {
            fitToggleBtn.setVisibility(visibility);
        }
    }

    /**
     * Handles every toolbar, adjustment and photo menu tap. For panel buttons, a second tap on the
     * open mode closes it through setBottomMode(-1), except layout, which always opens its panel.
     */
    @Override
    public void onClick(View v) {
        // Ignores taps that arrive while the activity is finishing and the editor may already be
        // released.
        if (isFinishing()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.adjust:
                Analytics.logEvent("Bottom", "RealAdjust");
                if (currentMode == 6) {
                    setBottomMode(-1);
                } else {
                    setBottomMode(6);
                }
                break;
            case R.id.adjust_restore:
                // Resets and re-renders only when something had changed. The slider is set to 50
                // from code, which the listener ignores because fromUser is false.
                if (photoEditor.adjustments.isChanged()) {
                    photoEditor.adjustments.reset();
                    if (photoEditor.multiPic) {
                        photoEditor.setPics(photoEditor.picPoints, collagePaths);
                    } else {
                        photoEditor.setPic(photoPath);
                    }
                    if (popSeekBar != null) {
                        popSeekBar.setProgress(50);
                    }
                }
                break;
            // Each adjustment button opens the pop-up slider at the value stored for it, or closes
            // the slider when tapped again.
            case R.id.brightness:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.brightness);
                break;
            case R.id.saturation:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.saturation);
                break;
            case R.id.contrast:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.contrast);
                break;
            case R.id.hue:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.hue);
                break;
            case R.id.btn_warmth:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.warmth);
                break;
            case R.id.btn_fade:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.fade);
                break;
            case R.id.btn_grain:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.grain);
                break;
            case R.id.btn_vignette:
                toggleAdjustSeekBar((CheckableFrameLayout) v, photoEditor.adjustments.vignette);
                break;
            case R.id.rotate:
                photoEditor.rotatePic();
                break;
            // Crop works on photoPath in CropActivity; its result comes back through REQUEST_CROP
            // and is loaded as a new single photo.
            case R.id.crop:
                if (photoPath != null) {
                    startActivityForResult(new Intent(this, CropActivity.class)
                            .putExtra("path", photoPath), REQUEST_CROP);
                }
                break;
            case R.id.h_flip:
                photoEditor.flipPic(true);
                break;
            case R.id.v_flip:
                photoEditor.flipPic(false);
                break;
            case R.id.gallery:
                Analytics.logEvent("Bottom", "Gallery");
                if (currentMode == 0) {
                    setBottomMode(-1);
                } else {
                    setBottomMode(0);
                }
                break;
            case R.id.layout:
                Analytics.logEvent("Bottom", "Layout");
                setBottomMode(2);
                break;
            case R.id.background:
                Analytics.logEvent("Bottom", "Background");
                freshPhoto = false;
                if (currentMode == 1) {
                    setBottomMode(-1);
                } else {
                    // In original mode no background applies, so the panel gets type -1 and color
                    // 0 and shows nothing selected.
                    byte bgType = photoEditor.bgType;
                    int bgColor = photoEditor.bgColor;
                    if (photoEditor.canvas.isOriginalMode()) {
                        bgType = -1;
                        bgColor = 0;
                    }
                    ((BackgroundFragment) bottomFragments[1]).setSource(
                            photoPath, bgType, bgColor, photoEditor.background);
                    setBottomMode(1);
                }
                break;
            case R.id.crop_bottom:
                Analytics.logEvent("Bottom", "Adjust");
                if (currentMode == 5) {
                    setBottomMode(-1);
                } else {
                    setBottomMode(5);
                }
                break;
            // A second tap closes the border panel; otherwise the panel opens with the canvas's
            // current border color preselected.
            case R.id.border:
                Analytics.logEvent("Bottom", "Border");
                if (currentMode == 7) {
                    setBottomMode(-1);
                } else {
                    ((BorderFragment) bottomFragments[7]).setSelectedColor(photoEditor.getBorderColor());
                    setBottomMode(7);
                }
                break;
            case R.id.filter:
                Analytics.logEvent("Bottom", "Filter");
                freshPhoto = false;
                if (currentMode == 3) {
                    setBottomMode(-1);
                } else {
                    String path;
                    // The filter preview uses the first collage photo, or photoPath in single mode
                    // or when the collage is empty.
                    if (photoEditor.multiPic && !collagePaths.isEmpty()) {
                        path = collagePaths.get(0);
                    } else {
                        path = photoPath;
                    }
                    ((FilterFragment) bottomFragments[3]).setFilter(path, photoEditor.getFilter());
                    setBottomMode(3);
                }
                break;
            // Text and snap close any panel and clear selectedText, so showTextEditor starts empty
            // and finishTextEdit adds a new item; snap picks the other input layout.
            case R.id.text:
                Analytics.logEvent("Bottom", "Text");
                setBottomMode(-1);
                selectedText = null;
                showTextEditor(null, false);
                break;
            case R.id.snap:
                Analytics.logEvent("Bottom", "Snap");
                setBottomMode(-1);
                selectedText = null;
                showTextEditor(null, true);
                break;
            case R.id.fit_toggle_btn:
                // After the ratio toggles, an open background or ratio panel is updated to the new
                // state, and the blur slider is closed because the background changed.
                photoEditor.toggleRatio();
                if (currentMode == 1) {
                    byte bgType = photoEditor.bgType;
                    int bgColor = photoEditor.bgColor;
                    if (photoEditor.canvas.isOriginalMode()) {
                        bgType = -1;
                        bgColor = 0;
                    }
                    hidePopSeek();
                    ((BackgroundFragment) bottomFragments[1]).setSelection(bgType, bgColor);
                } else if (currentMode == 8) {
                    ((RatioFragment) bottomFragments[8]).setSelectedRatio(photoEditor.getRatio());
                }
                break;
            case R.id.pro_collage:
                openProCollage("Bottom");
                break;
            case R.id.sticker:
                Analytics.logEvent("Bottom", "Sticker");
                setBottomMode(-1);
                // The sticker picker fills the full-screen container under the tag Sticker, which
                // onBackPressed and onCloseRequested look for; the fit toggle stays hidden while
                // it is up.
                addFragment(new StickerFragment(), "Sticker");
                setFitToggleVisible(false);
                break;
            case R.id.pro_edit:
                openProEdit("Bottom");
                break;
            case R.id.ratio:
                Analytics.logEvent("Bottom", "Ratio");
                if (currentMode == 8) {
                    setBottomMode(-1);
                } else {
                    ((RatioFragment) bottomFragments[8]).setRatioOptions(photoEditor.getRatio(), !isSingleMode());
                    setBottomMode(8);
                }
                // Marks the ratio feature as seen on the first tap and hides its "new" marker.
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ratioNew", false)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ratioNew", true).apply();
                    findViewById(R.id.new_mark).setVisibility(View.GONE);
                }
                break;
            // A tap on the dimmed area around the photo menu closes it and deselects the picture
            // on the canvas.
            case R.id.photo_menu:
                v.setVisibility(View.GONE);
                if (photoEditor.canvas != null) {
                    photoEditor.canvas.deselect();
                }
                break;
            case R.id.swap_btn:
                Analytics.logEvent("Menu", "Swap");
                // Hides the menu but keeps selectedPhotoIndex, so the next tap or drop on a photo
                // swaps with it.
                swapMode = true;
                photoMenuLayout.setVisibility(View.GONE);
                ToastUtil.show(MyApplication.getInstance(), R.string.swap_tips);
                break;
            case R.id.pro_edit_btn:
                if (proEditPath == null) {
                    break;
                }
                openProEdit("Menu");
                break;
            case R.id.delete_btn:
                Analytics.logEvent("Menu", "Delete");
                // deletePhotoIndex comes from the canvas item order recorded in onPhotoSelected
                // and is used as an index into collagePaths; the bound check covers a list that
                // has shrunk since.
                if (deletePhotoIndex != -1 && deletePhotoIndex < collagePaths.size()) {
                    removePhoto(deletePhotoIndex);
                    ((GalleryFragment) sourceFragments[1]).setSelectedPaths(collagePaths);
                    ((LayoutOptionsFragment) bottomFragments[2]).updateLayoutFragment();
                    // With one photo or none left, the editing tools are dimmed. Any open panel
                    // other than the source list closes, along with any full-screen fragment, so
                    // the user can add photos.
                    if (collagePaths.size() <= 1) {
                        setEditingEnabled(false);
                        if (currentMode != 0) {
                            setBottomMode(-1);
                            removeFragment(null);
                        }
                    }
                }
                // Every menu action ends by leaving swap mode, hiding the menu and forgetting the
                // selected photo.
                swapMode = false;
                setMenuVisible(false);
                clearSelection();
                break;
            case R.id.collage_no_photo_tips:
                setBottomMode(0);
                break;
        }
    }

    /**
     * Switching modes from the drawer asks before discarding edits, and a cancelled dialog
     * restores the drawer check. Without edits, the switch to single first sets bgType to 0.
     */
    @Override
    protected void onUnhandledNavItem(int id) {
        switch (id) {
            case R.id.nav_single:
                if (!isSingleMode()) {
                    if (edited) {
                        confirmDiscard(true);
                    } else {
                        photoEditor.bgType = 0;
                        switchMode(true);
                    }
                    Analytics.logEvent("Drawer", "Single");
                }
                break;
            case R.id.nav_collage:
                if (isSingleMode()) {
                    if (edited) {
                        confirmDiscard(false);
                    } else {
                        switchMode(false);
                    }
                    Analytics.logEvent("Drawer", "Collage");
                }
                break;
            // Opens the video screen and finishes this one with no transition animation.
            case R.id.nav_video:
                startActivity(new Intent(this, VideoActivity.class));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        setMenuVisible(false);
    }

    // Marks the photo as changed since the last save
    @Override
    public void prepareEdit() {
        saved = false;
        edited = true;
    }

    /**
     * The positive button clears the collage and switches. The negative button calls cancel, which
     * runs the cancel listener just as a back press does, putting the drawer check back on the
     * mode still in use.
     */
    private void confirmDiscard(final boolean toSingle) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.discard_tips)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clearCollage();
                        switchMode(toSingle);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setCheckedNavItem(toSingle ? R.id.nav_collage : R.id.nav_single);
                    }
                }).show();
    }

    /**
     * Resets the editor and empties collagePaths, and tells the gallery fragment so its selections
     * clear too.
     */
    private void clearCollage() {
        if (photoEditor == null) {
            return;
        }
        photoEditor.reset();
        if (!collagePaths.isEmpty()) {
            collagePaths.clear();
            ((GalleryFragment) sourceFragments[1]).setSelectedPaths(collagePaths);
        }
    }

    /**
     * Moves between single and collage by swapping slot 0 of bottomFragments, reopening the source
     * panel and setting up the toolbar. Example: going to single from a collage with no photoPath
     * picks the first recent image; if there is none, freshPhoto becomes true and the canvas is
     * left alone.
     */
    private void switchMode(boolean single) {
        removeFragment(null);
        if (single) {
            actionBar.setTitle(R.string.single_mode_name);
            // currentMode 0 is reset to -1 so that setBottomMode(0) does not return early and the
            // newly placed source fragment is actually shown.
            if (currentMode == 0) {
                currentMode = -1;
            }
            bottomFragments[0] = sourceFragments[0];
            setBottomMode(0);
            setEditingEnabled(true);
            if (photoPath == null) {
                String[] paths = ((RecentMediaFragment) sourceFragments[0]).getPaths();
                if (paths == null || paths.length <= 0) {
                    freshPhoto = true;
                } else {
                    photoPath = paths[0];
                    ((RecentMediaFragment) sourceFragments[0]).setSelectedPath(photoPath);
                }
            }
            // With an empty collage the tips overlay is shown over the loading picture; onSaveDone
            // hides it in single mode once that load ends.
            if (photoPath != null) {
                prepareEdit();
                if (collagePaths.size() < 1) {
                    collageNoPhotoTips.setVisibility(View.VISIBLE);
                }
                photoEditor.setPicFresh(photoPath);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setProEditVisible(true);
            }
            border.setVisibility(View.VISIBLE);
            setProCollageVisible(false);
            layoutBtnText.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.layout_single, 0, 0);
        } else {
            actionBar.setTitle(R.string.collage);
            if (currentMode == 0) {
                currentMode = -1;
            }
            bottomFragments[0] = sourceFragments[1];
            setBottomMode(0);
            // Collage defaults (first background color, bgType 1, 4 dp padding) and the collage
            // toolbar are applied only while the editor is not yet in multi-picture state.
            if (!photoEditor.multiPic) {
                photoEditor.bgColor = AppConstants.BACKGROUND_COLORS[0];
                photoEditor.bgType = 1;
                photoEditor.padding = DensityUtil.dpToPx(MyApplication.getInstance(), 4.0f);
                if (collagePaths.size() > 0) {
                    prepareEdit();
                    setEditingEnabled(true);
                    photoEditor.setPicsFresh(photoEditor.picPoints, collagePaths);
                } else {
                    // Not a able to collage if no photo selected
                    setEditingEnabled(false);
                }
                setProEditVisible(false);
                border.setVisibility(View.GONE);
                setProCollageVisible(true);
            }
            layoutBtnText.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.layout, 0, 0);
        }
        // prepareEdit clears saved, so the next save renders again. edited is then cleared
        // because switching alone is not work worth a discard prompt.
        prepareEdit();
        edited = false;
    }


    /**
     * Sends the current photo, or in a collage the photo chosen in the photo menu, to the external
     * editor app. A tap within one second of the last accepted one is dropped; for example, a
     * second tap 400 ms later does nothing.
     */
    private void openProEdit(String type) {
        String path = photoPath;
        if (photoEditor.multiPic && proEditPath != null) {
            path = proEditPath;
        }
        long now = System.currentTimeMillis();
        if (now - lastProEditTime < 1000) {
            // ignore
        } else if (path != null && CacheKeyUtil.isValidFile(path, false)) {
            if (AppInfo.isInstalled(this, "photoeditorfree.photoeditorpro.photoeditor")) {
                Analytics.logEvent(type, "ProEdit/Installed");
                if (sendToProEdit()) {
                    lastProEditTime = now;
                }
            } else {
                Analytics.logEvent(type, "ProEdit/NotInstall");
                // The guard is set while the install dialog is up, so repeated taps do not stack
                // dialogs; either button clears it.
                lastProEditTime = now;
                new android.support.v7.app.AlertDialog.Builder(PhotoActivity.this)
                        .setMessage(R.string.install_pe_fit)
                        .setPositiveButton(R.string.install,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Analytics.logEvent("InstallPE", "Install");
                                        dialog.dismiss();
                                        lastProEditTime = 0;
                                        try {
                                            // Opens the store page by URI, limited to the store
                                            // app when it is installed. If no activity can handle
                                            // the intent, the exception is caught and nothing
                                            // happens.
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=photoeditorfree.photoeditorpro.photoeditor&referrer=utm_source%3DSqPic"));
                                            if (AppInfo.isInstalled(MyApplication.getInstance(),
                                                    "com.android.vending")) {
                                                intent.setPackage("com.android.vending");
                                            }
                                            startActivity(intent);
                                            proEditStoreOpened = true;
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Analytics.logEvent("InstallPE", "Cancel");
                                        dialog.dismiss();
                                        lastProEditTime = 0;
                                    }
                                }).show();
            }
        } else {
            ToastUtil.show(PhotoActivity.this,
                    R.string.save_no_photo_tips);
        }
    }

    /**
     * Hands the collage paths to the collage app through CollageApp, and prompts an install when
     * it could not open.
     */
    public void openProCollage(String type) {
        if (CollageApp.openCollage(this, collagePaths)) {
            Analytics.logEvent(type, "ProCollage/Installed");
        } else {
            Analytics.logEvent(type, "ProCollage/NotInstall");
            CollageApp.promptInstall(this, type);
        }
    }

    /**
     * Builds a send intent aimed at the editor package, with a content URI for the file and a read
     * grant. It returns false if starting fails, so openProEdit does not arm its guard.
     */
    private boolean sendToProEdit() {
        String path = photoPath;
        if (photoEditor.multiPic && proEditPath != null) {
            path = proEditPath;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra("fromFit", true);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUri(new File(path)));
        shareIntent.setPackage("photoeditorfree.photoeditorpro.photoeditor");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(shareIntent, REQUEST_PRO_EDIT);
            ToastUtil.show(this, getString(R.string.pro_edit_loading, getString(R.string
                    .pro_edit)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save is ignored while the progress overlay is up, so a save or render in progress is not
     * started twice. Single mode needs photoPath, and a collage needs at least one photo.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            if (progressHelper != null && !progressHelper.isShowing()) {
                setMenuVisible(false);
                Analytics.logEvent("Top", "Save");
                if (isSingleMode()) {
                    if (photoPath == null) {
                        ToastUtil.show(PhotoActivity.this, R.string.save_no_photo_tips);
                    } else {
                        savePhoto();
                    }
                } else {
                    if (collagePaths.size() < 1) {
                        ToastUtil.show(PhotoActivity.this, R.string.collage_tips);
                    } else {
                        savePhoto();
                    }
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the panel for mode, an index into bottomFragments, or closes every panel with -1, and
     * returns false when mode is already current. Closing resets the canvas scale, scroll and
     * panel height; the gallery panel shrinks the canvas and uses the taller height.
     */
    public boolean setBottomMode(int mode) {
        if (currentMode != mode) {
            // A mode change closes the pop-up slider and, when leaving layout or text, the
            // sub-panel stacked in layout_fragment.
            hidePopSeek();
            if (currentMode == 2 || currentMode == 4) {
                popFragment(R.id.layout_fragment, null);
            }
            currentMode = mode;
            if (mode == -1) {
                if (canvasView.getScaleX() != 1) {
                    canvasView.setScaleX(1);
                    canvasView.setScaleY(1);
                    canvasLayout.scrollTo(0, 0);
                }
                popFragment(R.id.bottom_layout, null);
                // Runs the fragment change now, so the panel is gone before its height is reset.
                getSupportFragmentManager().executePendingTransactions();

                int h = bottomLayoutHeight;
                if (bottomLayout.getLayoutParams().height != h) {
                    bottomLayout.getLayoutParams().height = h;
                }
                if (!isMultiPic()) {
                    setFitToggleVisible(true);
                }
            } else {
                if (bottomFragments[mode] instanceof GalleryFragment) {
                    // The gallery shrinks the canvas to 60% and scrolls it by half the extra panel
                    // height, for example (864 − 432) >> 1 = 216 px.
                    if (canvasView.getScaleX() != 0.6f) {
                        canvasView.setScaleX(0.6f);
                        canvasView.setScaleY(0.6f);
                        canvasLayout.scrollTo(0, (expandedBottomHeight - bottomLayoutHeight) >> 1);
                    }
                } else {
                    if (canvasView.getScaleX() != 1) {
                        canvasView.setScaleX(1);
                        canvasView.setScaleY(1);
                        canvasLayout.scrollTo(0, 0);
                    }
                }
                setFragment(R.id.bottom_layout, bottomFragments[mode], null);
                getSupportFragmentManager().executePendingTransactions();

                // Only a GalleryFragment gets expandedBottomHeight; every other panel uses
                // bottomLayoutHeight.
                int h = bottomFragments[mode] instanceof GalleryFragment
                        ? expandedBottomHeight : bottomLayoutHeight;
                if (bottomLayout.getLayoutParams().height != h) {
                    bottomLayout.getLayoutParams().height = h;
                }
                // In single mode the fit toggle is hidden behind the layout, text and ratio panels
                // and shown for the rest; in multi-picture mode it is left alone.
                if (!isMultiPic()) {
                    if (bottomFragments[mode] instanceof LayoutOptionsFragment
                            || bottomFragments[mode] instanceof TextOptionsFragment) {
                        setFitToggleVisible(false);
                    } else if (bottomFragments[mode] instanceof RatioFragment) {
                        setFitToggleVisible(false);
                    } else {
                        setFitToggleVisible(true);
                    }
                }
            }
            // Checks the label of the new mode and unchecks the rest; -1 unchecks them all.
            for (int i = 0; i < modeButtons.length; i++) {
                modeButtons[i].setChecked(i == mode);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Back is consumed step by step: ignored during progress or the splash, then it closes the
     * photo menu, commits the text editor, pops a full-screen fragment, pops the layout sub-panel,
     * and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (progressHelper != null && progressHelper.isShowing()) {
            return;
        }

        if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (photoMenuView != null && photoMenuView.getVisibility() == View.VISIBLE) {
            photoMenuView.setVisibility(View.GONE);
            return;
        }

        // Back in the text editor keeps the typed text, just as the OK button does.
        if (textLayout != null && textLayout.getVisibility() == View.VISIBLE) {
            finishTextEdit(true);
            return;
        }

        String tag = removeFragment(null);
        if (tag != null) {
            if ("Sticker".equals(tag)) {
                Analytics.logEvent("Sticker", "Back");
            }
            if ("LayoutGallery".equals(tag)) {
                ((LayoutOptionsFragment) bottomFragments[2]).setOkVisible(false);
                Analytics.logEvent("LayoutGallery", "Back");
            }
            if (!isMultiPic()) {
                setFitToggleVisible(true);
            }
            return;
        }

        // A layout sub-panel was open, so the layout panel's OK button is hidden and every panel
        // closes.
        if (popFragment(R.id.layout_fragment, null) != null) {
            ((LayoutOptionsFragment) bottomFragments[2]).setOkVisible(false);
            setBottomMode(-1);
            return;
        }

        super.onBackPressed();
    }

    /**
     * onActivityResult runs before onResume, so the flags set here (resumeFromPermission,
     * returnedFromShare) are handled by the onResume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                resumeFromPermission = true;
                break;
            case REQUEST_SHARE:
                // The share screen asked to go home, so this screen finishes too.
                if (resultCode == RESULT_FINISH) {
                    finish();
                    return;
                }
                // The rate dialog waits for onResume; showShareScreen set pendingRateCheck.
                if (pendingRateCheck) {
                    returnedFromShare = true;
                    pendingRateCheck = false;
                }
                break;
            case REQUEST_PRO_EDIT:
                if (resultCode == RESULT_OK && data != null) {
                    String resultPath = data.getStringExtra("_path_");
                    if (resultPath != null) {
                        // An edited collage photo replaces the slot chosen in the photo menu.
                        // Otherwise the result is loaded as a new single photo; passing fromList
                        // false also clears edited.
                        if (photoEditor.multiPic && selectedPhotoIndex != -1) {
                            replacePhoto(selectedPhotoIndex, resultPath);
                        } else {
                            onImageSelected(resultPath, false);
                        }
                    }
                }
                break;
            // Multi-select result from the photos app. It is used only in collage mode and limited
            // to the free slots; for example, six photos already present leave room for three.
            case REQUEST_PICK_GOOGLE:
                if (resultCode == RESULT_OK && !isSingleMode() && data != null) {
                    List<String> paths = PathResolver.getPaths(this, 9 - collagePaths.size(), data);
                    if (!paths.isEmpty()) {
                        freshPhoto = false;
                        photoSaver.stats.source = "GalleryBtn";
                        addPhotos(true, paths.toArray(new String[paths.size()]));
                    } else {
                        ToastUtil.show(MyApplication.getInstance(), R.string.cant_load_image);
                    }
                }
                break;
            // A cropped image is loaded only if the screen is still in single mode.
            case REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("_path_");
                    if (path != null && isSingleMode()) {
                        freshPhoto = false;
                        photoSaver.stats.source = "GalleryBtn";
                        loadPhoto(path, true);
                    }
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        String path = PathResolver.getPath(PhotoActivity.this, selectedImage);
                        if (path != null) {
                            if (isSingleMode()) {
                                freshPhoto = false;
                                photoSaver.stats.source = "GalleryBtn";
                                loadPhoto(path, true);
                            } else {
                                freshPhoto = false;
                                photoSaver.stats.source = "GalleryBtn";
                                addPhotos(true, path);
                            }
                            // Breaking here skips the cannot-load toast below, which shows only
                            // when there is no URI or no resolvable path.
                            break;
                        }
                    }
                    ToastUtil.show(MyApplication.getInstance(), R.string.cant_load_image);
                }
                break;
            // A picked background image goes through applyPickedPhoto, with the same fallback
            // toast.
            case REQUEST_PICK_BACKGROUND:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        String path = PathResolver.getPath(PhotoActivity.this, selectedImage);
                        if (path != null) {
                            applyPickedPhoto(path);
                            break;
                        }
                    }
                    ToastUtil.show(MyApplication.getInstance(), R.string.cant_load_image);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens a system picker. A full collage stops with a toast. In collage mode on API 16 and up,
     * with the photos app installed, its picker is targeted with multiple selection; if it cannot
     * be found or started, the plain single-pick intent is used.
     */
    @Override
    public void onSysGalleryClick() {
        if (!isSingleMode() && collagePaths.size() >= 9) {
            ToastUtil.show(MyApplication.getInstance(), getString(R.string.collage_max_size, 9));
        } else {
            Analytics.logEvent("Gallery", "Gallery");
            boolean googlePhotos = !isSingleMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && AppInfo.isInstalled(MyApplication.getInstance(), "com.google.android.apps.photos");
            if (googlePhotos) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                // Searches the activities that can handle the pick intent for the photos app and
                // pins the intent to that activity.
                PackageManager pm = getPackageManager();
                List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i) != null) {
                            String packageName = infoList.get(i).activityInfo.packageName;
                            if ("com.google.android.apps.photos".equals(packageName)) {
                                intent.setComponent(new ComponentName(
                                        packageName, infoList.get(i).activityInfo.name));
                                try {
                                    startActivityForResult(intent, REQUEST_PICK_GOOGLE);
                                    return;
                                } catch (Exception ignored) { }
                            }
                        }
                    }
                }
            }

            // A failure to start the plain picker is swallowed, and the screen stays as it was.
            freshPhoto = false;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (Exception e) {}
        }
    }

    /**
     * Reports freshPhoto, which intent loads, the pickers and the background and filter buttons
     * clear, and which switchMode sets again when single mode has no photo.
     */
    @Override
    public boolean isReady() {
        return freshPhoto;
    }

    // Photo picked in single mode
    @Override
    public void onImageSelected(String path, boolean fromList) {
        // Loads a photo in single mode without asking the recent list to mark it. Only taps from
        // the list are logged, and a call with fromList false also clears edited.
        if (fromList) {
            Analytics.logEvent("Gallery", "Photo");
        }
        if (path != null) {
            freshPhoto = false;
            photoSaver.stats.source = "PhotoList";
            loadPhoto(path, false);
            if (!fromList) {
                edited = false;
            }
        }
    }

    @Override
    public void onImagesLoaded(String[] images) {
        // Passes the recent images on to the gallery fragment, so the collage picker lists the
        // same files.
        if (sourceFragments != null && sourceFragments.length > 1
                && sourceFragments[1] instanceof GalleryFragment) {
            ((GalleryFragment) sourceFragments[1]).onImagesLoaded(images);
        }
    }

    // Photo added in collage mode
    @Override
    public void onSelected(String path) {
        // Adds a photo tapped in the collage gallery; sync is false because the gallery has
        // already marked it.
        if (path != null) {
            freshPhoto = false;
            photoSaver.stats.source = "PhotoLayout";
            addPhotos(false, path);
        }
    }

    /**
     * Appends paths to the collage and re-renders. sync tells the gallery fragment to mark them,
     * for photos that came from outside it. The size is checked after each add; for example, seven
     * photos plus three new ones adds two and stops at nine.
     */
    private void addPhotos(boolean sync, String... paths) {
        if (paths != null) {
            if (sync && sourceFragments != null && sourceFragments.length > 1
                    && sourceFragments[1] != null) {
                ((GalleryFragment) sourceFragments[1]).addSelected(paths);
            }
            for (String path : paths) {
                collagePaths.add(path);
                if (collagePaths.size() >= 9) {
                    break;
                }
            }
            if (collagePaths.size() > 0) {
                refreshCollage();
            }
        }
        // More than one photo hides the fit toggle, which only applies to a single picture.
        if (collagePaths.size() > 1) {
            setFitToggleVisible(false);
        }
    }

    @Override
    public void onDeselected(String path) {
        // Removing the last photo dims the editing tools; refreshCollage renders only while at
        // least one path remains.
        if (path != null) {
            freshPhoto = false;
            photoSaver.stats.source = "PhotoLayout";
            removePhotoByPath(path);
            if (collagePaths.size() < 1) {
                setEditingEnabled(false);
            }
        }
    }

    /**
     * Ignores an index outside collagePaths.
     */
    private void removePhoto(int index) {
        if (index < 0 || index >= collagePaths.size()) {
            return;
        }
        collagePaths.remove(index);
        refreshCollage();
    }

    private void removePhotoByPath(String path) {
        if (path == null) {
            return;
        }
        // List.remove takes out one match per call, so the loop clears every copy of the path.
        while (collagePaths.remove(path)) {
        }
        refreshCollage();
    }

    /**
     * Shows the no-photo tips when disabling and hides them when enabling, then dims or restores
     * the editing tools.
     */
    private void setEditingEnabled(boolean enabled) {
        collageNoPhotoTips.setVisibility(enabled ? View.GONE : View.VISIBLE);
        setViewEnabledAndAlpha(backgroundView, enabled);
        setViewEnabledAndAlpha(filterView, enabled);
        setViewEnabledAndAlpha(textView, enabled);
        setViewEnabledAndAlpha(snapView, enabled);
        setViewEnabledAndAlpha(layoutView, enabled);
        setViewEnabledAndAlpha(stickerView, enabled);
        setViewEnabledAndAlpha(adjustView, enabled);
        setViewEnabledAndAlpha(ratioView, enabled);
    }

    private void setViewEnabledAndAlpha(View view, boolean enabled) {
        // Views that are not visible are left untouched. Enabled views are fully opaque and
        // disabled ones half transparent, from API 11.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setEnabled(enabled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(enabled ? 1.0f : 0.5f);
            }
        }
    }

    @Override
    public void onBorderChanged(int width) {
        if (photoEditor == null) {
            return;
        }
        photoEditor.setPadding(width);
    }

    /**
     * Handles a choice in the background panel. Type 3 opens the system picker for an image
     * background; any other choice is applied when its type or color differs from the current one.
     */
    @Override
    public void onItemSelected(byte type, int color) {
        if (photoEditor == null) {
            return;
        }
        if (type == 3) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_BACKGROUND);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            // In single fit mode, any background other than type -1 first takes the canvas out of
            // original mode.
            if (!isMultiPic() && type != -1 && photoEditor.canvas.isOriginalMode()) {
                photoEditor.toggleRatio();
            }

            if (photoEditor.bgType != type || photoEditor.bgColor != color) {
                // A new background closes the blur slider, which belonged to the background being
                // replaced.
                onBlurDisabled();
                if (type != -1) {
                    Analytics.logEvent("Background", BackgroundNames.getName(type, color));
                }
                photoEditor.bgType = type;
                photoEditor.bgColor = color;
                photoEditor.applyBackground(photoPath);
                prepareEdit();
            }
        }
    }

    /**
     * Applies an image picked from the system picker as a type 3 background with its path.
     */
    private void applyPickedPhoto(String path) {
        photoEditor.bgType = 3;
        photoEditor.bgPath = path;
        // Like the other backgrounds, it leaves the fit ratio (the render draws it then)
        if (!isMultiPic() && photoEditor.canvas.isOriginalMode()) {
            photoEditor.toggleRatio();
        } else {
            photoEditor.applyBackground(path);
        }
        prepareEdit();
    }

    /**
     * Inflates the pop-up seek bar on first use, then shows it and checks btn. Callers set the
     * listener and maximum afterwards.
     */
    private void showAdjustSeekBar(Checkable btn) {
        if (popSeekLayout == null) {
            popSeekLayout = findViewById(R.id.pop_seek_layout);
            // If the layout is not found, the stub has not been inflated yet, so it is inflated
            // now.
            if (popSeekLayout == null) {
                popSeekLayout = ((ViewStub) findViewById(R.id.stub_blur)).inflate().findViewById(R.id.pop_seek_layout);
            }
            popSeekBar = (SeekBar) popSeekLayout.findViewById(R.id.popSeekBar);
        }

        popSeekLayout.setVisibility(View.VISIBLE);
        checkedAdjustBtn = btn;
        checkedAdjustBtn.setChecked(true);
    }

    /**
     * Hides the slider and unchecks its button; does nothing when neither is shown.
     */
    private void hidePopSeek() {
        if (popSeekLayout != null && popSeekLayout.getVisibility() == View.VISIBLE) {
            popSeekLayout.setVisibility(View.GONE);
        }
        if (checkedAdjustBtn != null && checkedAdjustBtn.isChecked()) {
            checkedAdjustBtn.setChecked(false);
            checkedAdjustBtn = null;
        }
    }

    @Override
    public void onBlurEnabled(Checkable btn) {
        showAdjustSeekBar(btn);
        // The blur slider runs from 0 to 7 and opens at the shared blurLevel.
        popSeekBar.setOnSeekBarChangeListener(blurSeekListener);
        popSeekBar.setProgress(StickerPacks.blurLevel);
        popSeekBar.setMax(7);
    }

    @Override
    public void onBlurDisabled() {
        hidePopSeek();
    }

    /**
     * Closes the sticker picker if it is the full-screen fragment, and brings back the fit toggle
     * in single mode.
     */
    @Override
    public void onCloseRequested() {
        if (removeFragment("Sticker") != null) {
            if (!isMultiPic()) {
                setFitToggleVisible(true);
            }
        }
    }


    /**
     * Adds a sticker to the canvas. When addDecoration returns false, the 50-item limit toast is
     * shown. Whether clickCount is above 1 is passed on to addDecoration.
     */
    @Override
    public void onStickerSelected(int resId, int categoryIndex, int itemIndex, int clickCount) {
        if (photoEditor == null) {
            return;
        }
        prepareEdit();
        final StickerItem decoration = new StickerItem(this);
        decoration.attachTo(photoEditor.canvas);

        decoration.resourceId = resId;
        decoration.packIndex = categoryIndex;
        if (!photoEditor.addDecoration(decoration, clickCount > 1)) {
            ToastUtil.show(MyApplication.getInstance(),
                    getString(R.string.toast_limit, 50));
        }
    }

    @Override
    public void onColorSelected(int color) {
        prepareEdit();
        if (photoEditor != null) {
            photoEditor.setBorderColor(color);
        }
    }

    /**
     * Re-renders only on an actual change and records the fit state in the save stats.
     */
    @Override
    public void onFitChanged(boolean isFit) {
        prepareEdit();
        if (photoEditor != null && photoEditor.fitted != isFit) {
            photoEditor.fitted = isFit;
            photoEditor.refreshPics();
            photoSaver.stats.fitted = isFit;
        }
    }

    /**
     * Applies a new collage layout, given as slot point arrays, to the current paths.
     */
    @Override
    public void onLayoutSelected(PointF[][] slots) {
        prepareEdit();
        photoEditor.setPicsFresh(slots, collagePaths);
    }

    @Override
    public void onSizeChanged(float scale) {
        photoEditor.setMaskScale(scale);
    }

    /**
     * Handles a mask choice from the layout panel. Adding a mask in original mode leaves that mode
     * and remembers doing so, and removing the mask goes back. Otherwise, adding a mask forces
     * MASK_RATIO and saves the old ratio, which removing the mask restores.
     */
    @Override
    public void onSelectionChanged(int maskId, int borderResId) {
        prepareEdit();
        LayoutOptionsFragment f = (LayoutOptionsFragment) bottomFragments[2];
        f.setBorderEnabled(maskId != -1);
        if (photoEditor.maskIndex == -1 && maskId != -1
                && photoEditor.canvas.isOriginalMode()) {
            photoEditor.toggleRatio();
            autoSwitched = true;
        } else if (autoSwitched && maskId == -1) {
            autoSwitched = false;
            if (!photoEditor.canvas.isOriginalMode()) {
                photoEditor.toggleRatio();
                return;
            }
        } else if (photoEditor.maskIndex == -1 && maskId != -1
                && photoEditor.getRatio() != AppConstants.MASK_RATIO) {
            // Example: a canvas at some other ratio gets its first mask, so the old ratio is kept
            // in ratioBeforeMask and MASK_RATIO is applied.
            ratioBeforeMask = photoEditor.getRatio();
            photoEditor.setRatio(AppConstants.MASK_RATIO, true);
        } else if (ratioBeforeMask != null && maskId == -1) {
            photoEditor.setRatio(ratioBeforeMask, true);
            ratioBeforeMask = null;
        }
        // Reached in every case except the toggle-back return above.
        photoEditor.setMask(maskId, borderResId);
    }

    /**
     * Sets the filter and re-renders the collage or the single photo.
     */
    @Override
    public void onFilterSelected(byte type) {
        prepareEdit();
        photoEditor.setFilter(type);
        if (photoEditor.multiPic) {
            photoEditor.setPics(photoEditor.picPoints, collagePaths);
        } else {
            photoEditor.setPic(photoPath);
        }
    }

    /**
     * Shows a fragment in the full-screen container and hides the action bar; removeFragment
     * undoes both.
     */
    public void addFragment(Fragment fragment, String name) {
        if (fragment != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            enterFullScreenPanel();
            setFragment(R.id.bottom_fragment, fragment, name);
        }
    }

    /**
     * Returns the tag of the fragment popped from the full-screen container. When popFragment
     * returns none, it returns null and leaves the action bar as it was.
     */
    public String removeFragment(String name) {
        Fragment fragment = popFragment(R.id.bottom_fragment, name);
        if (fragment != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            exitFullScreenPanel();
            return fragment.getTag();
        }
        return null;
    }

    /**
     * The progress argument is the value stored in adjustments for this control, so the slider
     * opens where the user left it.
     */
    private void toggleAdjustSeekBar(CheckableFrameLayout btn, int progress) {
        // Tapping a different adjustment button moves the slider to that control, ranging 0 to 100
        // and opening at the stored value; tapping the checked one closes it.
        if (checkedAdjustBtn != btn) {
            hidePopSeek();
            showAdjustSeekBar(btn);
            selectedAdjustId = btn.getId();
            popSeekBar.setOnSeekBarChangeListener(adjustSeekListener);
            popSeekBar.setMax(100);
            popSeekBar.setProgress(progress);
        } else {
            hidePopSeek();
        }
    }

    public boolean isMultiPic() {
        return photoEditor.multiPic;
    }

    public PhotoCanvas getPhotoEditor() {
        return photoEditor;
    }

    /**
     * Collage slot picked in the photo menu. It is used for swaps and as the target for the
     * external editor result, and is -1 when none is picked.
     */
    private int selectedPhotoIndex = -1;
    /**
     * Position of the tapped photo among the canvas picture items, used by the delete button; -1
     * when none.
     */
    private int deletePhotoIndex = -1;

    /**
     * In a collage, a tap either completes a pending swap with selectedPhotoIndex or selects the
     * photo and opens the menu. Single mode ignores taps here.
     */
    public void onPhotoSelected(int fromIndex, PhotoItem photoItem) {
        if (photoEditor.multiPic) {
            if (swapMode) {
                photoEditor.swapPics(selectedPhotoIndex, fromIndex);
                swapMode = false;
            } else {
                selectedPhotoIndex = fromIndex;
                deletePhotoIndex = photoEditor.canvas.getPicItems().indexOf(photoItem);
                proEditPath = photoItem.path;
                setMenuVisible(true);
            }
        }
    }

    /**
     * A drop swaps only when the dragged photo is the one selected for swapping and the target is
     * real (toIndex not -1), and it returns whether it swapped. Any drop ends swap mode and clears
     * the menu and the selection.
     */
    public boolean onPhotoDropped(int fromIndex, int toIndex, PhotoItem photoItem) {
        if (photoEditor.multiPic) {
            boolean result = false;
            if (swapMode && fromIndex == selectedPhotoIndex && toIndex != -1) {
                photoEditor.swapPics(selectedPhotoIndex, toIndex);
                result = true;
            }
            swapMode = false;
            setMenuVisible(false);
            clearSelection();
            return result;
        } else {
            return false;
        }
    }

    /**
     * Forgets the selected photo and the path meant for the external editor.
     */
    private void clearSelection() {
        deletePhotoIndex = -1;
        selectedPhotoIndex = -1;
        proEditPath = null;
    }

    /**
     * Shows the menu below the canvas container, sized to the rest of the screen. Example: a
     * container with top 240 and height 1080 on a 1920 px screen leaves 600 px.
     */
    private void setMenuVisible(boolean visible) {
        if (photoMenuView != null) {
            if (!visible) {
                if (photoMenuView.getVisibility() != View.GONE) {
                    photoMenuView.setVisibility(View.GONE);
                }
            } else {
                if (photoMenuView.getVisibility() == View.VISIBLE) {
                    return;
                }
                int[] location = new int[2];
                photoEditor.container.getLocationOnScreen(location);
                location[1] += photoEditor.container.getHeight();
                photoMenuView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - location[1];
                photoMenuView.setVisibility(View.VISIBLE);
                if (photoMenuLayout.getVisibility() != View.VISIBLE) {
                    photoMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // for single photo mode
    private void loadPhoto(String path, boolean sync) {
        // sync marks the path in the recent-media list for photos that came from outside it.
        // prepareEdit is called so that saved becomes false and the next save renders the new
        // photo.
        if (path == null) {
            return;
        }
        if (sync && sourceFragments != null && sourceFragments.length > 0
                && sourceFragments[0] != null) {
            ((RecentMediaFragment) sourceFragments[0]).setSelectedPath(path);
        }
        prepareEdit();
        edited = false;

        // photoPath is updated in the same statement that starts the fresh render.
        photoEditor.setPicFresh(photoPath = path);
    }

    /**
     * Re-renders the collage from its paths with null slot points; does nothing for an empty list.
     */
    private void refreshCollage() {
        if (collagePaths.size() > 0) {
            prepareEdit();
            photoEditor.setPicsFresh(null, collagePaths);
        }
    }

    /**
     * Puts a new file into one collage slot, such as the external editor's result, and clears the
     * photo selection.
     */
    private void replacePhoto(int index, String path) {
        if (path == null || index < 0 || index >= collagePaths.size()) {
            return;
        }
        collagePaths.set(index, path);
        clearSelection();
        refreshCollage();
    }

    /**
     * Lays out the pictures again without changing the paths.
     */
    public void refreshPhoto() {
        if (photoEditor != null) {
            photoEditor.layoutPics();
        }
    }

    // Any gesture on the canvas changes the picture to save
    public void onCanvasTouched() {
        prepareEdit();
    }

    // A selected sticker or text was deleted or deselected on the canvas
    public void hideEditPanel() {
        // Only the text panel closes here; other panels stay open.
        if (currentMode == 4) {
            setBottomMode(-1);
        }
    }

    /**
     * Logs where memory ran out and shows a toast to the user.
     */
    public void onOutOfMemory(String where) {
        Analytics.logEvent("OutOfMemory", where);
        ToastUtil.show(MyApplication.getInstance(), R.string.canvas_out_of_memory);
    }

    public void onResumeHook() {
    }

    /**
     * Updates the saving text with the phase number; a call with show false leaves the text as it
     * is.
     */
    public void showSavingProgress(boolean show, int phase) {
        if (show && progressText != null) {
            progressText.setText(getString(R.string.saving, phase));
        }
    }

    /**
     * If nothing changed since the last save and that file is still valid, it goes straight to
     * sharing. Otherwise the saver renders on the shared executor, starting from the single photo
     * or the first collage photo.
     */
    private void savePhoto() {
        // Without a saver, the failure path runs with an error code; it clears the progress and
        // shows the error dialog.
        if (photoSaver == null) {
            onSaveFailed(888);
        } else if (saved && CacheKeyUtil.isValidFile(photoSaver.savedPath, false)) {
            showShareScreen(false);
        } else {
            photoSaver.stats.action = "Save";
            photoSaver.prepare();
            showSaving(true);
            String path = isSingleMode() ? photoPath : (collagePaths.isEmpty() ? null : collagePaths.get(0));
            photoSaver.save(MyApplication.getExecutor(), 2, path);
        }
    }

    /**
     * Ignores a late result once the activity is finishing or the saver has been released.
     * Otherwise it counts the save toward the rate prompt, marks the result saved and opens
     * sharing.
     */
    public void onSaveSuccess() {
        if (isFinishing() || photoSaver == null || photoSaver.savedPath == null) {
            return;
        }
        Analytics.logEvent("Photo", "Success", photoSaver.stats.toLabel());

        // Used for show rateUs dialog
        boolean showRate = false;
        // Once rateClicked is set the counter stops. Otherwise it goes up by one and the prompt
        // fires when the new count is in RATE_SAVE_COUNTS.
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
                .getBoolean("rateClicked", false)) {
            // Rated
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
            int saveCount = pref.getInt("saveCount", 0) + 1;
            if (AppConstants.RATE_SAVE_COUNTS.contains(saveCount)) {
                showRate = true;
                Analytics.logEvent("Other", "Rate", String.valueOf(saveCount));
            }
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
                    .edit().putInt("saveCount", saveCount).apply();
        }

        saved = true;
        showShareScreen(showRate);
    }

    /**
     * Starts the share screen for the saved file. If an interstitial is loaded and none has been
     * shown yet, it is shown one second later, but only if AppState.resumed is true then and the
     * ad is still ready.
     */
    private void showShareScreen(boolean checkRate) {
        pendingRateCheck = checkRate;
        ShareActivity.start(this, REQUEST_SHARE, photoSaver.savedPath, "image/jpeg");

        if (!interstitialShown && interstitialAd != null && interstitialAd.isReady()) {
            interstitialShown = true;

            MyApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppState.resumed && interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.show();
                    }
                }
            }, 1000);
        }
    }

    ////////////////////////////////////////////////////////
    // Methods for Text Editor
    ////////////////////////////////////////////////////////

    private View textLayout;
    /**
     * The normal and snap inputs share textLayout, which is inflated on first use. selectedText is
     * the item being edited, or null when a new one will be added.
     */
    private EditText textInput;
    private View textSnapLayout;
    private EditText textInputSnap;
    private TextItem selectedText;

    public TextItem getSelectedText() {
        return selectedText;
    }

    /**
     * Makes item the selected text and opens the text panel, or refreshes the panel when it is
     * already open.
     */
    public void applyTextItem(int selectId, TextItem item) {
        if (photoEditor == null || item == null) {
            return;
        }
        selectedText = item;
        if (currentMode != 4) {
            removeFragment(null);
            setBottomMode(4);
        } else {
            ((TextOptionsFragment) bottomFragments[4]).refresh();
        }
    }

    public void onTextItemChanged(int previousIndex, int newIndex, TextItem item) {
        // Returns early when the newly selected canvas item is text; any other selection clears
        // selectedText and closes the text panel.
        if (photoEditor == null || photoEditor.canvas.getItemAt(newIndex) instanceof TextItem) {
            return;
        }
        selectedText = null;
        if (currentMode == 4) {
            setBottomMode(-1);
        }
    }

    /**
     * Closes any other open panel and full-screen fragment, then opens the editor with the item's
     * text and its snap style.
     */
    public void editTextItem(TextItem item) {
        if (currentMode != 4 && currentMode != -1) {
            setBottomMode(-1);
        }
        removeFragment(null);
        selectedText = item;
        showTextEditor(selectedText.getText(), selectedText.snap);
    }

    /**
     * Shows the text editor over the canvas with the keyboard, filled with defText. A call while
     * it is already visible does nothing.
     */
    private void showTextEditor(String defText, boolean snap) {
        if (textLayout != null && textLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        enterFullScreenPanel();
        if (textLayout == null) {
            textLayout = findViewById(R.id.text_layout);
            if (textLayout == null) {
                textLayout = ((ViewStub) findViewById(R.id.stub_text)).inflate().findViewById(R.id.text_layout);
            }
            textInput = (EditText) textLayout.findViewById(R.id.text_input);
            // The normal input is as tall as the editor canvas.
            textInput.getLayoutParams().height = photoEditor.height;
            textSnapLayout = textLayout.findViewById(R.id.text_input_snap_layout);
            textInputSnap = (EditText) textLayout.findViewById(R.id.text_input_snap);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.text_ok) {
                        hideKeyboard();
                        finishTextEdit(true);
                    } else if (v.getId() == R.id.text_cancel) {
                        hideKeyboard();
                        finishTextEdit(false);
                    }
                }
            };
            textLayout.findViewById(R.id.text_ok).setOnClickListener(listener);
            textLayout.findViewById(R.id.text_cancel).setOnClickListener(listener);
        }
        EditText editText;
        // For snap the normal input becomes INVISIBLE, not GONE; finishTextEdit reads that
        // visibility to tell which input was used.
        if (snap) {
            editText = textInputSnap;
            textSnapLayout.setVisibility(View.VISIBLE);
            textInput.setVisibility(View.INVISIBLE);
        } else {
            editText = textInput;
            textSnapLayout.setVisibility(View.GONE);
            textInput.setVisibility(View.VISIBLE);
        }
        editText.setText(defText);
        // Puts the caret at the end of the prefilled text.
        if (defText != null) {
            editText.setSelection(defText.length());
        }
        textLayout.setVisibility(View.VISIBLE);
        showKeyboard(editText);
    }

    /**
     * Closes the editor. With ok, empty text removes the edited item or, for a new one, closes the
     * panel; non-empty text updates the item or adds and selects a new one. It returns at once if
     * the editor is already hidden, so the keyboard listener and the buttons may both call it.
     */
    private void finishTextEdit(boolean ok) {
        if (textLayout == null || textLayout.getVisibility() == View.GONE) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        exitFullScreenPanel();
        textLayout.setVisibility(View.GONE);
        if (ok) {
            // Any visibility other than VISIBLE means the snap input was on screen.
            boolean snap = textInput.getVisibility() != View.VISIBLE;
            EditText editText = snap ? textInputSnap : textInput;
            CharSequence s = editText.getText();
            if (TextUtils.isEmpty(s)) {
                if (selectedText != null) {
                    photoEditor.canvas.removeTextItem(selectedText);
                } else {
                    setBottomMode(-1);
                }
            } else {
                if (selectedText != null) {
                    selectedText.setText(s.toString());
                    applyTextItem(photoEditor.canvas.getSelectId(), selectedText);
                } else {
                    // A new item is added with the snap flag and selected on the canvas.
                    selectedText = photoEditor.addText(s.toString(), snap);
                    photoEditor.canvas.setSelectedItem(selectedText);
                }
            }
        }
    }

    /**
     * Registers the keyboard watcher once, focuses the input and asks the input method to show the
     * keyboard.
     */
    private void showKeyboard(EditText focusEdit) {
        registerKeyboardListener();
        if (focusEdit != null) {
            focusEdit.requestFocus();
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(focusEdit, 0);
        }
    }

    /**
     * Clears focus from both inputs and hides the keyboard through the normal input's window
     * token.
     */
    private void hideKeyboard() {
        if (textInput != null) {
            textInput.clearFocus();
            textInputSnap.clearFocus();
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        textInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Registration from KeyboardWatcher, kept until onDestroy so that it is made only once.
     */
    private KeyboardRegistration keyboardListener;
    private InputMethodManager inputMethodManager;

    // Finishes the text edit when the soft keyboard is closed
    private void registerKeyboardListener() {
        // Closing the keyboard while the editor is up commits the text, as OK does.
        if (keyboardListener != null) {
            return;
        }

        keyboardListener = KeyboardWatcher.register(this, new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible && textLayout != null && textLayout.getVisibility() == View.VISIBLE) {
                    finishTextEdit(true);
                }
            }
        });
    }

    /**
     * Unregisters the watcher; onDestroy calls it.
     */
    private void releaseKeyboardListener() {
        if (keyboardListener != null) {
            keyboardListener.unregister();
            keyboardListener = null;
        }
    }

    /**
     * Applies a chosen ratio. In single mode, a ratio other than the two mask ratios removes any
     * mask first. The saved pre-mask ratio is dropped, so removing a mask later does not override
     * this choice.
     */
    @Override
    public void onRatioSelected(AppConstants.AspectRatio ratio) {
        prepareEdit();
        ratioBeforeMask = null;
        if (photoEditor != null) {
            if (!isMultiPic() && ratio != AppConstants.MASK_COMPATIBLE_RATIO && ratio != AppConstants.MASK_RATIO
                    && photoEditor.maskIndex != -1) {
                photoEditor.setMask(-1, -1);
            }
            photoEditor.setRatio(ratio, true);
        }
    }

    private void onFlagHook(boolean fitMode, boolean fromSwiper) {
    }

    public void notifyPathSaved(String path) {
    }

    /**
     * Records the error in the save stats and analytics, clears the pending state through
     * onSaveDone, then shows the error dialog.
     */
    public void onSaveFailed(int error) {
        if (photoSaver != null && photoSaver.stats != null) {
            photoSaver.stats.errorCode = error;
            Analytics.logEvent("Photo", "Failed", photoSaver.stats.toLabel());
        } else {
            Analytics.logEvent("saverIsNull", String.valueOf(error), false);
        }
        onSaveDone();
        onFlagHook(false, true);
        new SaveErrorDialog().show(this, error);
    }

    public void onStateHook(boolean fitMode, boolean fromSwiper) {
    }

    /**
     * Marks a render or save as pending and shows the overlay, labelled as saving for a save and
     * as loading otherwise. During slider tracking only the flag is set, and onStopTrackingTouch
     * shows the overlay later.
     */
    public void showSaving(boolean forSave) {
        seekPendingSave = true;
        if (seekTracking) {
            return;
        }
        if (progressHelper != null) {
            progressHelper.show();
            // The tag records whether this was a save; onSaveDone reads it.
            progressHelper.setTag(R.id.tagID_isSave, forSave);
            if (progressText != null) {
                progressText.setText(forSave ? getString(R.string.saving, 1) : getString(R.string.loading));
            }
        }
    }

    /**
     * Ends the pending state and hides the overlay. After a load, it updates the no-photo tips:
     * hidden in single mode, and in a collage editing is enabled if photos exist. Finally it lets
     * the adjustment slider catch up.
     */
    public void onSaveDone() {
        seekPendingSave = false;
        if (progressHelper != null) {
            progressHelper.hide();
            if (collageNoPhotoTips != null && collageNoPhotoTips.getVisibility() == View.VISIBLE
                    && Boolean.FALSE.equals(progressHelper.getTag(R.id.tagID_isSave))) {
                if (isSingleMode()) {
                    collageNoPhotoTips.setVisibility(View.GONE);
                } else {
                    setEditingEnabled(collagePaths.size() > 0);
                }
            }
        }
        adjustSeekListener.applyFinalProgress();
    }

    /**
     * Single mode means slot 0 holds the recent-media fragment; switchMode changes that slot.
     */
    private boolean isSingleMode() {
        return bottomFragments[0] == sourceFragments[0];
    }

    /**
     * Adds the splash over the content once and shows it, with the image a quarter of the screen
     * height down (480 px on a 1920 px screen). A positive hideDelay hides it after that many
     * milliseconds; otherwise it stays until hideSplash runs.
     */
    private void showSplash(int hideDelay) {
        if (splashView == null) {
            splashView = LayoutInflater.from(this).inflate(R.layout.splash, null, false);
            addContentView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (splashView != null) {
            splashView.setVisibility(View.VISIBLE);
            if (splashImage == null) {
                splashImage = (ImageView) splashView.findViewById(R.id.splash_img);
            }
            if (splashImage != null) {
                ((ViewGroup.MarginLayoutParams) splashImage.getLayoutParams()).topMargin =
                        getResources().getDisplayMetrics().heightPixels / 4;
                AppInfo.setImage(splashImage, R.drawable.splash);
            }
            if (hideDelay > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSplash();
                    }
                }, hideDelay);
            }
        }
    }

    /**
     * Hides the splash at once with a fade attached, and releases the image bitmap when the fade
     * ends.
     */
    private void hideSplash() {
        if (splashView != null) {
            Animation disappearAnimation = new AlphaAnimation(1, 0);
            disappearAnimation.setDuration(1000);
            splashView.setAnimation(disappearAnimation);
            disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (splashImage != null) {
                        splashImage.setImageBitmap(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            splashView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts delayAdLoader to run five seconds later unless one is already pending.
     */
    private void loadInterstitial() {
        if (adLoader == null) {
            adLoader = delayAdLoader;
            MyApplication.postDelayed(adLoader, 5000);
        }
    }

    /**
     * delayAdLoader checks this before it creates and loads the ad.
     */
    private boolean canShowInterstitial() {
        return true;
    }
}
