/*
 * Holds the editor's canvas state and turns it into the items that PhotoEditView draws. Setters
 * change fields such as the layout, ratio, padding, filter and background choice, then call render
 * or renderBackground. Those methods snapshot the state on the UI thread and do the decoding,
 * filtering, adjusting and background building on one static worker thread. The results are posted
 * back through the ActivityHandler and are applied only if release has not run in the meantime.
 * layout assigns an item its cell and anchor, and place scales the item's bitmap into that cell;
 * both run again after swaps, rotations and padding changes.
 */
package com.renlara.instafit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.noel.mobie.winkedt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityHandler;
import unnamed.Anchor;
import unnamed.AppConstants;
import unnamed.BitmapUtils;
import unnamed.CanvasItem;
import unnamed.FilterTransform;
import unnamed.ImageAdjustments;
import unnamed.ImageSticker;
import unnamed.ImageUtils;
import unnamed.LayoutFactory;
import unnamed.PhotoEditView;
import unnamed.PhotoItem;
import unnamed.StickerItem;
import unnamed.StickerPacks;
import unnamed.TextItem;
import unnamed.ToastUtil;

/**
 * What the canvas of PhotoActivity shows: the photo or the collage on the PhotoEditView with its
 * layout, ratio, background, mask, border, filter and adjustments, and the stickers and text on
 * top. Photos are decoded and rendered off the UI thread; a load shows the progress overlay
 * through showSaving(false) ... onSaveDone().
 */
public class PhotoCanvas {
    /**
     * The four corners of the whole canvas in percent, used as the only cell of a single photo.
     */
    private static final PointF[] FULL = {new PointF(0, 0), new PointF(100, 0), new PointF(100, 100), new PointF(0, 100)};
    // One worker, so that results come back in the order the work was asked for
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public final PhotoEditView canvas;
    public final View container;
    public int width;
    public int height;
    public ImageAdjustments adjustments = new ImageAdjustments();
    public boolean multiPic;
    // Collage cells, four corners each in percent of the canvas
    public PointF[][] picPoints;
    // -1 none, 0 blurred photo, 1 colour, 2 pattern drawable, 3 picked photo
    public byte bgType;
    // The colour of type 1, the drawable of type 2
    public int bgColor;
    public String bgPath;
    // The blurred photo; the background panel shows it as the photo entry
    public Bitmap background;
    // Collage spacing in px
    public int padding;
    // Collage photos fit their cells instead of filling them
    public boolean fitted;
    public int maskIndex = -1;
    public float maskScale = 0.9f;

    private final PhotoActivity activity;
    private final ActivityHandler handler;
    private final int maxWidth;
    private final int maxHeight;
    private AppConstants.AspectRatio ratio;
    private byte filter;
    private int borderColor = Color.TRANSPARENT;
    private String path;
    private List<String> paths = new ArrayList<>();
    private boolean released;

    public PhotoCanvas(PhotoActivity activity, View container, PhotoEditView canvas, int width, int height) {
        this.activity = activity;
        this.container = container;
        this.canvas = canvas;
        // The size given here is the largest the canvas may take. setRatio shrinks width and
        // height within it.
        this.width = maxWidth = width;
        this.height = maxHeight = height;
        // The handler receives the activity only through a WeakReference.
        handler = new ActivityHandler(new WeakReference<>(activity));
        // Square until the user picks another ratio
        ratio = AppConstants.AspectRatio.SQUARE;
        canvas.setMaskScale(maskScale);
    }

    // A new single photo
    public void setPicFresh(String path) {
        this.path = path;
        multiPic = false;
        render(true);
    }

    // The single photo drawn again, after a filter or an adjustment
    public void setPic(String path) {
        this.path = path;
        multiPic = false;
        render(false);
    }

    // The background drawn again from the photo (bg when there is none) at StickerPacks.blurLevel
    public void setPic(String path, Bitmap bg) {
        // Only the background is rebuilt; the photos stay as they are.
        renderBackground(bg);
    }

    // A new collage; a layout that is null or has another cell count gives the first layout for
    // the count
    public void setPicsFresh(PointF[][] layout, ArrayList<String> paths) {
        setCollage(layout, paths);
        render(true);
    }

    public void setPics(PointF[][] layout, ArrayList<String> paths) {
        setCollage(layout, paths);
        render(false);
    }

    private void setCollage(PointF[][] layout, ArrayList<String> paths) {
        this.paths = paths;
        multiPic = true;
        // In the photo's own ratio mode, a collage switches back to the stored canvas ratio
        // without rendering, since the caller renders next.
        if (canvas.isOriginalMode()) {
            setRatio(ratio, false);
        }
        // Example: a saved 3-cell layout given with 4 paths is dropped, and the first 4-cell
        // layout from LayoutFactory is used instead. If the factory returns null, picPoints is
        // left null and render adds no items.
        if (layout == null || layout.length != paths.size()) {
            Pair<Integer, PointF[][]>[] layouts = LayoutFactory.create(paths.size());
            layout = layouts == null ? null : layouts[0].second;
        }
        picPoints = layout;
    }

    // Places the photos again at their cells, after a reset by double tap
    public void layoutPics() {
        for (ImageSticker item : canvas.getPicItems()) {
            place(item);
        }
        canvas.invalidate();
    }

    // After the fit switch of the collage
    public void refreshPics() {
        render(true);
    }

    // Swaps two collage photos, by their index in the collage
    public void swapPics(int from, int to) {
        List<ImageSticker> pics = canvas.getPicItems();
        // Nothing happens for equal or out-of-range indexes, or when the canvas holds a single
        // photo.
        if (from == to || from < 0 || to < 0 || from >= pics.size() || to >= pics.size() || !multiPic) {
            return;
        }
        // paths and the item list are swapped together, so each index still pairs a path with its
        // item. Each item then takes the cell of its new index.
        Collections.swap(paths, from, to);
        Collections.swap(pics, from, to);
        layout((PhotoItem) pics.get(from), from);
        layout((PhotoItem) pics.get(to), to);
        // Fitted photos are decoded again for their new cells; filled photos are only placed
        // again.
        if (fitted) {
            render(false);
        } else {
            layoutPics();
        }
    }

    // 90 degrees clockwise a call; a reset by double tap keeps it
    public void rotatePic() {
        activity.prepareEdit();
        for (ImageSticker item : canvas.getPicItems()) {
            item.rotateStep(90);
            // Keeps the angle within 0 to 359; for example, 270 plus 90 gives 360 and then 0.
            // place runs again because a quarter turn swaps the width and height that the zoom is
            // computed from.
            item.rotation %= 360;
            item.anchor.defaultRotation = item.baseRotation = item.rotation;
            place(item);
        }
        canvas.invalidate();
    }

    // Flips as seen on the canvas, whatever the rotation
    public void flipPic(boolean horizontal) {
        activity.prepareEdit();
        for (ImageSticker item : canvas.getPicItems()) {
            // At 0 or 180 degrees the item's own axes match the screen's, so the requested
            // direction is passed on. At 90 or 270 degrees the axes are swapped; for example, a
            // horizontal flip of a photo turned 90 degrees becomes flip(false).
            item.flip(horizontal == (Math.round(item.rotation) % 180 == 0));
        }
        canvas.invalidate();
    }

    // Drops the collage with its stickers and text
    public void reset() {
        multiPic = false;
        fitted = false;
        picPoints = null;
        canvas.clearAll();
        canvas.invalidate();
    }

    public void release() {
        released = true;
        for (ImageSticker item : canvas.getPicItems()) {
            // Bitmaps are recycled before the items are cleared. The released flag stops pending
            // results from being put back into the cleared canvas.
            ImageUtils.recycleBitmap(item.bitmap);
        }
        canvas.clearAll();
        canvas.setBg(null);
        canvas.setMask(null, -1);
        background = null;
    }

    public void setPadding(int padding) {
        this.padding = padding;
        // padding is stored even for a single photo, but cells are padded again only for a collage
        // that has a layout.
        if (!multiPic || picPoints == null) {
            return;
        }
        List<ImageSticker> pics = canvas.getPicItems();
        // Bounding the loop by both lengths keeps a layout shorter than the item list from
        // throwing.
        for (int i = 0; i < pics.size() && i < picPoints.length; i++) {
            pics.get(i).applyCornersPadded(picPoints[i], padding);
        }
        if (fitted) {
            render(false);
        } else {
            layoutPics();
        }
    }

    // maskId is the raw image of the shape, resId the raw image of its border; -1 for none
    public void setMask(int maskId, int resId) {
        maskIndex = maskId;
        canvas.setMask(maskId == -1 ? null : ImageUtils.loadAlphaResource(activity, maskId), resId);
        canvas.invalidate();
    }

    public void setMaskScale(float scale) {
        maskScale = scale;
        canvas.setMaskScale(scale);
        canvas.invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // Collage photos get a transparent border in layout, so the colour is applied only to a
        // single photo. The colour is still stored for later layouts.
        if (!multiPic) {
            for (ImageSticker item : canvas.getPicItems()) {
                item.setColor(color);
            }
        }
        canvas.invalidate();
    }

    public byte getFilter() {
        return filter;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public AppConstants.AspectRatio getRatio() {
        // In original mode the stored ratio is kept for toggleRatio to return to, while callers
        // see RATIOS[0].
        return canvas.isOriginalMode() ? AppConstants.RATIOS[0] : ratio;
    }

    /**
     * RATIOS[0] is the photo's own ratio: the canvas stays square and shades what is outside the
     * photo. Any other ratio is the largest canvas of that ratio in the square.
     */
    public void setRatio(AppConstants.AspectRatio ratio, boolean refresh) {
        boolean original = ratio == AppConstants.RATIOS[0];
        int w = maxWidth;
        int h = maxHeight;
        if (!original) {
            this.ratio = ratio;
            // Compares the ratio with the largest canvas by cross-multiplying. Example: 16:9 in
            // 1000 x 1000 gives 16000 > 9000, so the width stays 1000 and the height becomes 1000
            // * 9 / 16 = 562 by integer division.
            if (ratio.width * maxHeight > ratio.height * maxWidth) {
                h = maxWidth * ratio.height / ratio.width;
            } else {
                w = maxHeight * ratio.width / ratio.height;
            }
        } else if (maskIndex != -1) {
            setMask(-1, -1);
        }
        canvas.setOriginalMode(original);
        width = w;
        height = h;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvas.getLayoutParams();
        params.width = w;
        params.height = h;
        params.gravity = Gravity.CENTER;
        // CENTER gravity keeps a smaller canvas centred in its frame.
        canvas.setLayoutParams(params);
        if (refresh) {
            render(true);
        }
    }

    // Between the photo's own ratio and the canvas ratio
    public void toggleRatio() {
        setRatio(canvas.isOriginalMode() ? ratio : AppConstants.RATIOS[0], true);
    }

    public void applyBackground(String path) {
        renderBackground(null);
    }

    // False when the canvas holds 50 stickers already
    public boolean addDecoration(StickerItem item, boolean multiple) {
        // Only this count check returns false. A sticker that fails to load still returns true,
        // after onOutOfMemory has been called.
        if (canvas.getDecoItemsSize() >= 50) {
            return false;
        }
        if (multiple) {
            // More of one sticker are laid off the centre, so that each shows
            float step = (canvas.getDecoItemsSize() % 5 + 1) * .05f;
            item.pivotX += step;
            item.pivotY += step;
        }
        if (item.loadSticker()) {
            canvas.addItem(item);
            canvas.invalidate();
        } else {
            activity.onOutOfMemory("Sticker");
        }
        return true;
    }

    public TextItem addText(String text, boolean snap) {
        canvas.deselect();
        TextItem item = new TextItem(activity, text, snap);
        item.attachTo(canvas);
        canvas.addItem(item);
        canvas.invalidate();
        return item;
    }

    // Draws the selected text again after a change of its style
    public void apply() {
        CanvasItem item = canvas.getSelectedItem();
        if (item instanceof TextItem) {
            ((TextItem) item).needsRedraw = true;
        }
        canvas.invalidate();
    }

    private void layout(PhotoItem item, int index) {
        item.viewWidth = width;
        item.viewHeight = height;
        item.fitted = multiPic && fitted;
        item.anchor = new Anchor();
        // A single photo uses the whole canvas with no padding, while a collage photo takes the
        // cell at its index with the collage padding. The fresh Anchor replaces any earlier one.
        item.applyCorners(multiPic ? picPoints[index] : FULL, item.anchor, multiPic ? padding : 0);
        item.setColor(multiPic ? Color.TRANSPARENT : borderColor);
        item.reset();
    }

    // Centres the bitmap in its cell: a single photo fits the canvas, a collage photo fills its cell
    private void place(ImageSticker item) {
        Bitmap b = item.bitmap;
        if (b == null || b.isRecycled() || item.bounds == null) {
            return;
        }
        item.setBitmap(b, item.fitted);
        item.targetRotation = item.rotation;
        // A savedZoom of -1 means no zoom is kept, so one is computed here; otherwise the current
        // zoom stays.
        if (item.savedZoom == -1) {
            // At 90 or 270 degrees the bitmap's width lies along the cell's height, so the sides
            // are swapped. Example: a 400 x 300 bitmap in a 200 x 200 cell gives sx 0.5 and sy
            // 0.667. A collage photo fills with 0.667, and a single photo fits with 0.5.
            boolean turned = Math.round(item.rotation) % 180 != 0;
            float sx = item.bounds.width() / (turned ? b.getHeight() : b.getWidth());
            float sy = item.bounds.height() / (turned ? b.getWidth() : b.getHeight());
            item.zoom = multiPic ? Math.max(sx, sy) : Math.min(sx, sy);
        }
    }

    private void render(boolean fresh) {
        List<String> files = multiPic ? paths : path == null ? Collections.<String>emptyList() : Collections.singletonList(path);
        List<ImageSticker> pics = canvas.getPicItems();
        // Items are rebuilt when a fresh render is requested or when their count no longer matches
        // the files. Otherwise the existing items keep their position, zoom and rotation and only
        // receive new bitmaps.
        if (fresh || pics.size() != files.size()) {
            canvas.removePics();
            if (!multiPic || picPoints != null) {
                for (int i = 0; i < files.size(); i++) {
                    PhotoItem item = new PhotoItem(activity, files.get(i));
                    layout(item, i);
                    canvas.addItem(item);
                }
            }
        }
        // Everything the worker needs is copied here on the UI thread, including the adjustments
        // through copy, so later edits cannot change a job that is already queued.
        final PhotoItem[] items = pics.toArray(new PhotoItem[0]);
        final String[] sources = new String[items.length];
        final int[] sizes = new int[items.length * 2];
        for (int i = 0; i < items.length; i++) {
            items[i].path = sources[i] = files.get(i);
            sizes[2 * i] = Math.round(items[i].bounds.width());
            sizes[2 * i + 1] = Math.round(items[i].bounds.height());
        }
        final boolean fill = multiPic && !fitted;
        final byte filter = this.filter;
        final ImageAdjustments adjustments = this.adjustments.copy();
        final byte type = bgType;
        final int colour = bgColor;
        final String picked = bgPath;
        final int level = StickerPacks.blurLevel;
        // The overlay stays up until the SAVE_DONE message that is sent at the end of the posted
        // result.
        activity.showSaving(false);
        canvas.invalidate();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] bitmaps = new Bitmap[items.length];
                Bitmap bg = null;
                boolean failed = false;
                try {
                    for (int i = 0; i < items.length; i++) {
                        // A failed decode leaves that item's old bitmap in place and marks the job
                        // as failed; the other photos are still processed.
                        bitmaps[i] = decode(sources[i], sizes[2 * i], sizes[2 * i + 1], fill);
                        if (bitmaps[i] == null) {
                            failed = true;
                        } else {
                            bitmaps[i] = adjustments.apply(FilterTransform.apply(bitmaps[i], filter));
                        }
                    }
                    // The blurred background is taken from the first photo.
                    bg = buildBackground(type, colour, picked, bitmaps.length > 0 ? bitmaps[0] : null, level);
                } catch (OutOfMemoryError e) {
                    failed = true;
                }
                final Bitmap newBg = bg;
                final boolean error = failed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after release is thrown away, so nothing is drawn
                        // into the cleared canvas.
                        if (released) {
                            return;
                        }
                        for (int i = 0; i < items.length; i++) {
                            if (bitmaps[i] != null) {
                                items[i].bitmap = bitmaps[i];
                                place(items[i]);
                            }
                        }
                        showBackground(type, newBg);
                        if (error) {
                            ToastUtil.show(activity, R.string.cant_load_image);
                        }
                        // SAVE_DONE is sent even on failure, so the overlay always closes.
                        handler.sendEmptyMessage(ActivityHandler.SAVE_DONE);
                    }
                });
            }
        });
    }

    private void renderBackground(final Bitmap fallback) {
        List<ImageSticker> pics = canvas.getPicItems();
        Bitmap photo = pics.isEmpty() ? null : pics.get(0).bitmap;
        // Uses the first photo's bitmap unless it is missing or recycled, in which case the given
        // fallback is used.
        final Bitmap source = photo != null && !photo.isRecycled() ? photo : fallback;
        final byte type = bgType;
        final int colour = bgColor;
        final String picked = bgPath;
        final int level = StickerPacks.blurLevel;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bg = null;
                try {
                    bg = buildBackground(type, colour, picked, source, level);
                } catch (OutOfMemoryError ignored) {
                }
                final Bitmap newBg = bg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            showBackground(type, newBg);
                        }
                    }
                });
            }
        });
    }

    private void showBackground(byte type, Bitmap bg) {
        // Only the blurred photo is kept in background, for the background panel.
        if (type == 0) {
            background = bg;
        }
        canvas.setBg(bg);
        canvas.invalidate();
    }

    // The photo sized to fill or to fit a cell of w x h
    private static Bitmap decode(String file, int w, int h, boolean fill) {
        ImageUtils.ImageSize size = file == null ? null : ImageUtils.getImageSize(file);
        // A missing file, an unreadable size or an empty cell gives null, which render counts as a
        // failure.
        if (size == null || w <= 0 || h <= 0) {
            return null;
        }
        float sx = (float) w / size.width;
        float sy = (float) h / size.height;
        // Example: a 4000 x 3000 photo for a 1000 x 1000 cell gives sx 0.25 and sy 0.333. Filling
        // uses 0.333 and decodes 1333 x 1000; fitting uses 0.25 and decodes 1000 x 750.
        float s = fill ? Math.max(sx, sy) : Math.min(sx, sy);
        return ImageUtils.loadFitted(file, Math.max(1, Math.round(size.width * s)),
                Math.max(1, Math.round(size.height * s)), Bitmap.Config.ARGB_8888);
    }

    // A square, drawn stretched over the canvas by PhotoEditView.drawBitmapFit
    private Bitmap buildBackground(byte type, int colour, String picked, Bitmap photo, int level) {
        // The square's side is the larger side of the largest canvas, so one background serves
        // every ratio.
        int side = Math.max(maxWidth, maxHeight);
        switch (type) {
            case 0:
                // The blur works on a quarter-size square, and the radius grows with the level:
                // level 0 gives 2 and level 2 gives 6.
                return photo == null ? null : blur(photo, Math.max(1, side / 4), (level + 1) * 2);
            case 1:
                // A 4 x 4 bitmap is enough for a plain colour, since it is stretched over the
                // canvas.
                Bitmap plain = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                plain.eraseColor(colour);
                return plain;
            case 2:
                // For type 2, bgColor holds a drawable resource id, not a colour.
                Drawable pattern = activity.getResources().getDrawable(colour);
                Bitmap tiles = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(tiles);
                // Bitmap drawables are tiled at their own size with a repeating shader. Other
                // drawables are stretched over the whole square.
                if (pattern instanceof BitmapDrawable) {
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    paint.setShader(new BitmapShader(((BitmapDrawable) pattern).getBitmap(),
                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    c.drawRect(0, 0, side, side, paint);
                } else {
                    pattern.setBounds(0, 0, side, side);
                    pattern.draw(c);
                }
                return tiles;
            case 3:
                return picked == null ? null : ImageUtils.loadCropped(picked, side, side, Bitmap.Config.ARGB_8888);
            default:
                return null;
        }
    }

    /**
     * Centre square of the photo at size x size, blurred by three box passes each way, which is
     * close to a Gaussian blur of the given radius.
     */
    static Bitmap blur(Bitmap photo, int size, int radius) {
        Bitmap blurred = ImageUtils.cropCenter(photo, size, size);
        for (int pass = 0; pass < 3; pass++) {
            Bitmap next = BitmapUtils.boxBlur(blurred, radius);
            // The input photo is never recycled here. Each intermediate bitmap is recycled once
            // the next pass has produced its result.
            if (blurred != photo) {
                blurred.recycle();
            }
            blurred = next;
        }
        return blurred;
    }
}
