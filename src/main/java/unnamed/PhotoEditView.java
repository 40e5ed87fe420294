/*
 * Renders a layered collage of pictures, stickers and text on an Android view, and turns touches
 * into selection, dragging, rotation, scaling, deletion and a double-tap reset. Each item added
 * through addItem goes into one draw-order list, where index 0 is the top and is drawn last, and
 * into a list for its kind, whose order gives picture slot numbers. The selection is kept as an
 * index into the draw-order list, so every insertion, removal or reorder must fix that index, and
 * changes reach the hosting activity through notifySelectionChange. onDraw stores the handle hit
 * rectangles that the next ACTION_DOWN tests, and a text selection made during a gesture is held
 * back until flushDeferredItem runs at the gesture's end.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.renlara.base.MyApplication;
import com.renlara.instafit.PhotoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * onDraw, onTouchEvent and the list-editing methods synchronize on the view, so a frame never sees
 * the lists halfway through a change.
 */
public class PhotoEditView extends View {

    /**
     * True from ACTION_DOWN until flushDeferredItem clears it. While it is true, selecting a text
     * item only records it in deferredIndex and deferredItem instead of calling applyTextItem at
     * once.
     */
    public boolean touching;
    /**
     * Draw order. Index 0 is painted last by onDraw and hit-tested first by ACTION_DOWN, so the
     * topmost item under a finger wins. Stickers and text enter at the head and pictures at the
     * tail, which keeps pictures under decorations.
     */
    private LinkedList<CanvasItem> items = new LinkedList<>();
    /**
     * Index into items of the current selection, or -1 for none. It is positional, so any code
     * that shifts items must adjust it.
     */
    protected int selectedIndex = -1;
    /**
     * Pictures in insertion order. A picture's index here is the slot number passed to
     * onPhotoSelected and onPhotoDropped.
     */
    private LinkedList<ImageSticker> picItems = new LinkedList<>();
    private LinkedList<TextItem> textItems = new LinkedList<>();
    private LinkedList<StickerItem> decoItems = new LinkedList<>();
    private int freePicSelectId = -1;

    /**
     * In single-picture original mode, returns the part of the view the picture covers, reusing
     * one Rect; in any other mode it returns null. After the swap, scaledW is the display width
     * and scaledH the display height, unless rotation modulo 180 is 90, in which case they are
     * exchanged. A picture narrower than w gives a horizontally centred band: w 1080 and scaledW
     * 800 give 140..940. The vertical check runs second and overwrites the band when both sides
     * are smaller.
     */
    public Rect getRealPicRange() {
        if (isSinglePicEditing()) {
            if (realPicRect == null) {
                realPicRect = new Rect();
            }

            // isSinglePicEditing has already required exactly one picture, so index 0 exists.
            ImageSticker pic = picItems.get(0);
            int w = pic.getWidth();
            int h = pic.getHeight();

            int scaledW = pic.getDisplayHeight();
            int scaledH = pic.getDisplayWidth();
            if ((int) pic.rotation % 180 != 90) {
                int tmp = scaledW;
                scaledW = scaledH;
                scaledH = tmp;
            }

            if (scaledW < w) {
                int mod = (w - scaledW) / 2;
                realPicRect.set(mod, 0, scaledW + mod, h);

            }

            if (scaledH < h) {
                int mod = (h - scaledH) / 2;
                realPicRect.set(0, mod, w, scaledH + mod);
            }
            return realPicRect;
        }


        return null;
    }


    /**
     * Created on first use by drawPicOverlay.
     */
    private Paint overlayPaint;
    /**
     * One Rect reused by every getRealPicRange call, so callers receive the same object each time.
     */
    private Rect realPicRect;

    private Bitmap zoomIcon;
    /**
     * A value of 0 means there is no previous span, so the next move only records a distance and
     * does not scale.
     */
    private float lastSpan = 1.0f; //双指缩放时的前一个距离值
    private final int initialMode = 2;
    private Bitmap deleteIcon;

    /**
     * When true, onTouchEvent hands every event straight to the superclass, and ACTION_MOVE
     * changes nothing.
     */
    public boolean inputLocked;
    /**
     * Used to accept a release as a quick tap only when the press lasted at most 300 ms.
     */
    private long touchDownTime;
    private float currentAngle; //当前角度
    /**
     * Reset to 0 at ACTION_UP and when a new item is hit, so rotation deltas are always measured
     * from the current gesture.
     */
    private float startAngle = 0f; //双指缩放初始角度


    /**
     * Set by any move of a selected unlocked item and cleared at ACTION_UP or ACTION_CANCEL. While
     * it is set, onDraw hides the handles and may draw the snap cross instead.
     */
    private boolean rotating = false;
    /**
     * Non-null only after ACTION_DOWN lands on the zoom handle. rotateOrDrag then rotates and
     * scales around the item centre instead of moving the item.
     */
    private Point downPoint = null;

    /**
     * Hit areas of the handles as onDraw last painted them, in view coordinates. ACTION_DOWN tests
     * these, so they only match the current selection once a frame has shown it.
     */
    private RectF deleteRect = new RectF();
    private RectF zoomRect = new RectF();
    private RectF extraRect = new RectF();
    private RectF panelRect = new RectF();
    private Bitmap topPanelIcon;


    private boolean originalMode;

    public boolean isOriginalMode() {
        return originalMode;
    }

    /**
     * In this mode the background is skipped, pictures ignore the mask, the area outside the
     * picture is dimmed, and a touch on the picture is declined.
     */
    public boolean isSinglePicEditing() {
        return this.originalMode && picItems.size() == 1;
    }

    /**
     * Also the length of each dash and each gap in drawDashedCross.
     */
    private float strokeWidth = 3;
    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Bitmap maskBitmap;
    private int maskResId;
    private Bitmap maskBorderBitmap;
    private float maskScale = 0.9f;
    /**
     * Five density-independent pixels in screen pixels, computed once when the class loads, from
     * the application's display metrics.
     */
    public final static float padding = DensityUtil.dpToPx(MyApplication.getInstance(), 5);

    private Bitmap bgBitmap;


    private boolean showVerticalGuide;
    private boolean showHorizontalGuide;
    /**
     * Clears no paint flags and adds anti-aliasing, bitmap filtering and dithering to every draw
     * on the canvas, including bitmaps drawn with a null paint.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Guides and the snap cross use a light grey, mostly opaque stroke 2dp wide but never under
     * 2px: density 3 gives 6px, and density 0.75 gives 1.5, which is raised to 2.
     */
    public PhotoEditView(PhotoActivity context) {
        super(context);
        photoActivity = context;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xC0D7D7D7);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokeWidth = context.getResources().getDisplayMetrics().density * 2;
        if (strokeWidth < 2) {
            strokeWidth = 2;
        }
        strokePaint.setStrokeWidth(strokeWidth);
    }


    private Bitmap extraIcon;


    /**
     * Does not invalidate, so the new background shows on the next frame someone requests.
     */
    public void setBg(Bitmap bg) {
        this.bgBitmap = bg;
    }


    public void setOriginalMode(boolean originalMode) {
        this.originalMode = originalMode;
    }


    /**
     * When a different bitmap replaces the current mask, the old mask and its cached border are
     * recycled, so they can no longer be drawn. Passing null also drops the border.
     * getMaskBorderBitmap rebuilds the border later from maskResId.
     */
    public void setMask(Bitmap mask, int maskResId) {
        if ((maskBitmap != null) && (maskBitmap != mask) && !maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            if (maskBorderBitmap != null) {
                maskBorderBitmap.recycle();
                maskBorderBitmap = null;
            }
        }
        this.maskBitmap = mask;
        this.maskResId = maskResId;
        if (maskBitmap == null && maskBorderBitmap != null) {
            maskBorderBitmap.recycle();
            maskBorderBitmap = null;
        }
    }


    /**
     * Loads the border only while a mask is set and maskResId is not -1. Otherwise it returns
     * whatever is cached, which may be null.
     */
    public Bitmap getMaskBorderBitmap() {

        if (maskBorderBitmap == null && (maskBitmap != null && maskResId != -1)) {
            maskBorderBitmap = ImageUtils.loadAlphaResource(MyApplication.getInstance(), maskResId);
        }


        return maskBorderBitmap;
    }


    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * Every repaint request also picks the layer type. A usable mask puts the view on a software
     * layer, and no mask or a recycled one puts it back on a hardware layer, so a setMask call
     * affects the layer at the next invalidate.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        if ((maskBitmap == null || maskBitmap.isRecycled())) {
            updateLayerType(false);
        } else {
            updateLayerType(true);
        }


    }

    /**
     * Compares with the current type first, so setLayerType runs only when the type really changes
     * and not on every invalidate.
     */
    private void updateLayerType(boolean enable) {
        int type;
        if (enable) {
            type = View.LAYER_TYPE_SOFTWARE;
        } else {
            type = View.LAYER_TYPE_HARDWARE;
        }
        if (ViewCompat.getLayerType(this) != type) {
            ViewCompat.setLayerType(this, type, null);
        }
    }

    /**
     * Stickers and text go to the head of items and of their own list. Pictures go to the tail and
     * to picItems, so a new picture sits under every earlier item. Afterwards only the selected
     * item keeps its selected flag.
     */
    public synchronized void addItem(CanvasItem item) {
        if (item instanceof StickerItem) {
            decoItems.addFirst(((StickerItem) item));
            items.addFirst(item);
        } else if (item instanceof ImageSticker) {
            picItems.add(((ImageSticker) item));
            items.add(item);
        } else if (item instanceof TextItem) {
            textItems.addFirst(((TextItem) item));
            items.addFirst(item);
        }
        // An item put at the head moves the selected one back by one
        if (selectedIndex != -1 && items.getFirst() == item) {
            selectedIndex++;
        }

        deselectOthers();

    }

    /**
     * Does nothing when selectedIndex is -1, so with no selection the items' flags are left as
     * they are.
     */
    private synchronized void deselectOthers() {
        if (selectedIndex != -1) {
            for (int i = 0; i < items.size(); i++) {
                if (i != selectedIndex) {
                    items.get(i).selected = false;
                }
            }
        }
    }

    /**
     * Host that receives every selection, edit and memory callback from this view.
     */
    private PhotoActivity photoActivity;
    private Bitmap cacheBitmap;


    /**
     * Paints bottom to top: the fitted background, then the items from the tail of items to index
     * 0 with the selected item's handles right after it, then the guide ticks and the
     * single-picture overlay. The handle positions are written into deleteRect, zoomRect and
     * panelRect during this pass for the next hit test.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        // A recycled mask counts as no mask here, matching the check in invalidate.
        boolean masked = maskBitmap != null && !maskBitmap.isRecycled();

        // With a usable mask the background is not painted here; drawWithMask receives bgBitmap
        // instead.
        if (!isSinglePicEditing() && !masked && bgBitmap != null && !bgBitmap.isRecycled()) {
            drawBitmapFit(bgBitmap, canvas, null, getWidth(), getHeight());
        }


        for (int i = items.size() - 1; i >= 0; i--) {
            CanvasItem item = items.get(i);
            if (item instanceof TextItem) {

                TextItem textItem = (TextItem) item;
                // Text rendering can run out of memory. On failure the item is marked failed and
                // stale and made the selection, so it gets handles, and the activity hears about
                // it unless the text is static. notifySelectionChange runs before selectedIndex
                // changes, so it sees the old and the new index.
                try {
                    textItem.drawText(canvas);
                    textItem.drawFailed = false;
                    textItem.stateStale = false;
                    textItem.needsRedraw = false;
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();

                    textItem.drawFailed = true;
                    textItem.stateStale = true;
                    notifySelectionChange(selectedIndex, i);
                    selectedIndex = i;
                    items.get(selectedIndex).selected = true;

                    if (!textItem.isStatic()) {
                        photoActivity.onOutOfMemory("PhotoView");
                    }
                }

                // Only a successful draw records lastState, so a failed item keeps its last good
                // state.
                if (!textItem.stateStale) {
                    textItem.lastState = textItem.captureState();
                }

            } else {

                // With a mask and outside single-picture mode, each picture is drawn through the
                // mask at maskScale, and only bordered pictures get the border bitmap.
                if (!isSinglePicEditing() && masked && item instanceof ImageSticker) {
                    ImageSticker sticker = ((ImageSticker) item);
                    Bitmap borderBmp = null;
                    if (sticker.isBordered()) {
                        borderBmp = getMaskBorderBitmap();
                    }
                    sticker.drawWithMask(canvas, bgBitmap, maskBitmap, maskScale, borderBmp);
                } else {
                    item.draw(canvas);
                }

            }


            // While a selected unlocked item is moving, the handles are hidden for the whole
            // frame. The dashed cross appears only while the rotation is snapping, and never on
            // one of several pictures.
            if (item.selected && rotating && !item.locked) {

                if (!item.snapping) continue;
                if ((item instanceof ImageSticker) && picItems.size() > 1) {
                    continue;
                }

                if (item.points == null) continue;

                // points is read in x,y pairs: 6/7 to 14/15 and 2/3 to 10/11 give two lengths, and
                // 16/17 is the cross centre. The cross spans the longer length plus 20%: lengths
                // 200 and 150 give 240.
                int len1 = (int) distance(item.points[14], item.points[15], item.points[6], item.points[7]);
                int len2 = (int) distance(item.points[2], item.points[3], item.points[10], item.points[11]);
                int lenStraight = len1 > len2 ? len1 : len2;

                lenStraight = (int) (lenStraight * 1.2f);

                drawDashedCross(canvas, new PointF(item.points[16], item.points[17]), lenStraight, strokePaint);
                continue;

            }


            // Handles are drawn for a selected unlocked item that is not a picture and is not
            // moving. Static text gets none.
            if (!(item instanceof ImageSticker) && item.selected && !rotating && !item.locked) {
                if ((item instanceof TextItem) && ((TextItem) item).isStatic()) {
                    continue;
                }

                // Icons are decoded on demand, and decoded again after onDetachedFromWindow has
                // recycled them.
                if (deleteIcon == null || deleteIcon.isRecycled()) {
                    deleteIcon = BitmapFactory.decodeResource(getResources(), com.noel.mobie.winkedt.R.drawable.canvas_delete);
                }
                if (zoomIcon == null || zoomIcon.isRecycled()) {
                    zoomIcon = BitmapFactory.decodeResource(getResources(), com.noel.mobie.winkedt.R.drawable.zoom);
                }
                // Every handle rect is sized from the delete icon, whatever size the zoom or panel
                // icon has.
                int iconWidth = deleteIcon.getWidth();
                int iconHeight = deleteIcon.getHeight();
                // Full-width text gets the delete and panel icons side by side at the right edge,
                // just above the y of points[5], or below the y of points[9] if that would leave
                // the top. With view width 1080 and a 48px icon, paddingPx is 12, delete sits at x
                // 1020 and the panel at x 948. No zoom handle is drawn.
                if (item instanceof TextItem && (((TextItem) item).fullWidth)) {

                    if (topPanelIcon == null || topPanelIcon.isRecycled()) {
                        topPanelIcon = BitmapFactory.decodeResource(getResources(), com.noel.mobie.winkedt.R.drawable.canvas_text_panel);
                    }


                    int paddingPx = iconWidth >> 2;

                    float deletePosY = item.points[5] - iconHeight - paddingPx;
                    float deletePosX = getWidth() - deleteIcon.getWidth() - paddingPx;
                    if (deletePosY < 0) deletePosY = item.points[9] + paddingPx;

                    canvas.drawBitmap(deleteIcon, deletePosX, deletePosY, null);
                    deleteRect.set(deletePosX, deletePosY, deletePosX + iconWidth, deletePosY + iconHeight);

                    float panelPosX = deletePosX - (iconWidth + paddingPx + paddingPx);
                    canvas.drawBitmap(topPanelIcon, panelPosX, deletePosY, null);
                    panelRect.set(panelPosX, deletePosY, panelPosX + iconWidth, deletePosY + iconHeight);
                    continue;
                }


                // The delete handle defaults to pair 0/1 and the zoom handle to pair 8/9, each
                // centred on its point by getHandlePos. A handleType of -1 moves them to 4/5 and
                // 12/13.
                float[] handlePos = getHandlePos(item, item.points[0], item.points[1]);
                float[] zoomPos = getHandlePos(item, item.points[8], item.points[9]);

                if (item instanceof StickerItem && ((((StickerItem) item).handleType) == -1)) {
                    handlePos = getHandlePos(item, item.points[4], item.points[5]);
                    zoomPos = getHandlePos(item, item.points[12], item.points[13]);
                } else if (item instanceof ImageSticker && ((((ImageSticker) item).handleType) == -1)) {
                    handlePos = getHandlePos(item, item.points[4], item.points[5]);
                    zoomPos = getHandlePos(item, item.points[12], item.points[13]);
                }
                // Text that rendered successfully is drawn again from its cached bitmap through
                // the item matrix, and the bitmap is built first if it is missing or recycled.
                if (item instanceof TextItem && !((TextItem) item).drawFailed) {

                    Bitmap cachedText = ((TextItem) item).textBitmap;

                    if (cachedText != null && !cachedText.isRecycled()) {
                        canvas.drawBitmap(cachedText, item.matrix, null);
                    } else {
                        ((TextItem) item).buildTextBitmap();
                        if (((TextItem) item).textBitmap != null && !((TextItem) item).textBitmap.isRecycled()) {
                            canvas.drawBitmap(((TextItem) item).textBitmap, item.matrix, null);
                        }
                    }

                }

                canvas.drawBitmap(deleteIcon, handlePos[0], handlePos[1], null);
                canvas.drawBitmap(zoomIcon, zoomPos[0], zoomPos[1], null);

                deleteRect.set(handlePos[0], handlePos[1], handlePos[0] + iconWidth, handlePos[1] + iconHeight);
                zoomRect.set(zoomPos[0], zoomPos[1], zoomPos[0] + iconWidth, zoomPos[1] + iconHeight);


                // Text also gets the panel icon centred on pair 4/5, and panelRect marks it for
                // the tap that opens the editor.
                if (item instanceof TextItem) {
                    if (topPanelIcon == null || topPanelIcon.isRecycled()) {
                        topPanelIcon = BitmapFactory.decodeResource(getResources(), com.noel.mobie.winkedt.R.drawable.canvas_text_panel);
                    }
                    handlePos = getHandlePos(item, item.points[4], item.points[5]);
                    canvas.drawBitmap(topPanelIcon, handlePos[0], handlePos[1], null);

                    panelRect.set(handlePos[0], handlePos[1], handlePos[0] + iconWidth, handlePos[1] + iconHeight);
                }


            }
        }


        // Guide ticks appear only with exactly one picture, after a drag left its translation at 0
        // on that axis. Each tick covers an eighth of the view at both ends: height 1600 gives
        // ticks over 0..200 and 1400..1600 at x = width/2.
        if (picItems.size() == 1) {
            if (showVerticalGuide) {
                canvas.drawLine(getWidth() >> 1, 0, getWidth() >> 1, getHeight() >> 3, strokePaint);
                canvas.drawLine(getWidth() >> 1, getHeight(), getWidth() >> 1, getHeight() - (getHeight() >> 3), strokePaint);

            }
        }
        if (picItems.size() == 1) {
            if (showHorizontalGuide) {
                canvas.drawLine(0, getHeight() >> 1, getWidth() >> 3, getHeight() >> 1, strokePaint);
                canvas.drawLine(getWidth(), getHeight() >> 1, getWidth() - (getWidth() >> 3), getHeight() >> 1, strokePaint);

            }

        }

        if (isSinglePicEditing()) {
            drawPicOverlay(canvas);
        }


    }

    /**
     * Dims the strips of the view outside the displayed picture, using the same width and height
     * swap as getRealPicRange. With w 1080 and scaledW 800, it draws bars over 0..140 and
     * 940..1080.
     */
    private void drawPicOverlay(Canvas canvas) {
        if (overlayPaint == null) {
            overlayPaint = new Paint();
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(getResources().getColor(com.noel.mobie.winkedt.R.color.canvas_overlay));
        }
        ImageSticker pic = picItems.get(0);
        int w = pic.getWidth();
        int h = pic.getHeight();

        int scaledW = pic.getDisplayHeight();
        int scaledH = pic.getDisplayWidth();
        if ((int) pic.rotation % 180 != 90) {
            int tmp = scaledW;
            scaledW = scaledH;
            scaledH = tmp;
        }

        if (scaledW < w) {
            int paddingW = (w - scaledW) / 2;
            canvas.drawRect(0, 0, paddingW, h, overlayPaint);
            int paddingEnd = paddingW + scaledW;
            canvas.drawRect(paddingEnd, 0, w, h, overlayPaint);
        }

        if (scaledH < h) {
            int paddingH = (h - scaledH) / 2;
            canvas.drawRect(0, 0, w, paddingH, overlayPaint);
            int paddingEnd = paddingH + scaledH;
            canvas.drawRect(0, paddingEnd, w, h, overlayPaint);
        }

    }

    /**
     * 拉伸以佛佛满屏幕
     */
    public static void drawBitmapFit(Bitmap src, Canvas canvas, Paint paint, int dstWidth, int dstHeight) {

        if (src == null || src.isRecycled()) {
            return;
        }

        // The whole source is stretched into a square whose side is the longer of dstWidth and
        // dstHeight. That square is then scaled so its side equals the canvas's longer side,
        // anchored at the top-left, and whatever falls past the shorter side is cut off. A
        // 1080x1920 canvas with the same dst sizes gives side 1920 and sf 1. The source aspect
        // ratio is not kept.
        Rect src_rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        int side = Math.max(dstWidth, dstHeight);
        RectF dst_rect = new RectF(0, 0, side, side);

        Matrix matrixm = new Matrix();
        RectF matrixf = new RectF();
        // The matrix is still identity here, so matrixf equals dst_rect and sf = the canvas's
        // longer side / side, which covers a portrait canvas too.
        matrixm.mapRect(matrixf, dst_rect);
        float sf = Math.max(canvas.getWidth(), canvas.getHeight()) / Math.abs(matrixf.left - matrixf.right);
        matrixm.postScale(sf, sf);
        matrixm.mapRect(matrixf, dst_rect);

        canvas.save();
        canvas.translate(-matrixf.left, -matrixf.top);
        canvas.concat(matrixm);
        // A failed draw is swallowed so the frame goes on, and restore still runs.
        try {
            canvas.drawBitmap(src, src_rect, dst_rect, paint);
        } catch (Exception e) {

        }
        canvas.restore();

    }

    /**
     * Dashes and gaps are both strokeWidth long. With distance 240 and stroke 4, steps = 60, so
     * each arm has 30 dashes.
     */
    private void drawDashedCross(Canvas canvas, PointF center, int distance, Paint paint) {

        // Only even steps draw, so each arm starts and alternates with a dash, and both arms are
        // centred on center. distance / 2 is integer division, so an odd distance starts half a
        // pixel toward the centre.
        int steps = (int) (distance / strokeWidth);


        float startX = center.x - distance / 2;
        for (int i = 0; i < steps; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(startX + strokeWidth * i, center.y, startX + strokeWidth * (i + 1), center.y, paint);
            }
        }

        float startY = center.y - distance / 2;

        for (int i = 0; i < steps; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(center.x, startY + strokeWidth * i, center.x, startY + strokeWidth * (i + 1), paint);
            }
        }

    }


    /**
     * Snaps a rotation within 3 degrees of a multiple of 90 exactly onto it, using Java's %, which
     * keeps the sign. Rotation 88 gives mo 88 and gains 2 to reach 90; rotation -1.5 is set to 0;
     * rotation -88 loses 2 to reach -90. Non-text items have rotation changed directly, while text
     * goes through rotate.
     */
    private void straightenItem(CanvasItem item) {
        if (item != null) {
            if (!(item instanceof TextItem)) {

                float mo = item.rotation % 90;

                //3度以内视为水平
                if (Math.abs(mo) < 3) {
                    item.rotation -= mo;

                } else if (Math.abs(mo) > 87) {

                    if (mo > 0) {
                        item.rotation += (90 - mo);
                    } else {
                        item.rotation -= mo + 90;
                    }
                }

            } else {
                float mo = (item.rotation) % 90;

                if (Math.abs(mo) < 3) {
                    item.rotate(-mo);
                } else if (Math.abs(mo) > 87) {

                    if (mo > 0) {
                        item.rotate(90 - mo);
                    } else {
                        item.rotate(-mo - 90);
                    }
                }

            }
        }
    }


    /**
     * Release time of the last quick tap on lastTappedPic. It is 0 when a sequence is reset.
     */
    private long lastTapTime;

    /**
     * True until a two-finger move records the first pointer distance and angle.
     */
    private boolean firstPinch = true;
    private boolean pinching = false;
    /**
     * When true on a two-finger move, a synthetic ACTION_DOWN at the first pointer is replayed
     * before any pinching.
     */
    private boolean dragStart = true;

    /**
     * Only ACTION_DOWN assigns it, with 2 when an item is hit, and only 2 lets rotateOrDrag move
     * an item.
     */
    private int dragState;


    /**
     * Time of ACTION_DOWN if the last item examined was already selected before that touch, and 0
     * otherwise. ACTION_UP uses it to turn a quick tap on a selected item into a deselect.
     */
    private long lastClickTime;
    /**
     * ACTION_DOWN also sets it, so at ACTION_UP it measures how long the press lasted.
     */
    private long lastUpTime;

    private boolean showMirrorTip = false;
    /**
     * Weak reference to the picture of the last tap, used to spot a double tap on the same
     * picture.
     */
    private WeakReference<ImageSticker> lastTappedPic;

    /**
     * Every handled call first tells the activity the canvas was touched. Returns true for handled
     * events. It returns false to drop the gesture: a touch on the picture in single mode, a
     * finished swap, or a move with no selection. In those cases any deferred text selection is
     * flushed first, except for the single-mode picture touch.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {

        if (items.size() == 0 || inputLocked) {
            return super.onTouchEvent(event);
        }

        photoActivity.onCanvasTouched();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:    //首次落点

                touching = true;
                touchDownTime = System.currentTimeMillis();
                float x = event.getX();
                float y = event.getY();
                CanvasItem item;

                lastUpTime = System.currentTimeMillis();
                // Handles are tested before item bodies, against the rects from the last frame,
                // and only for an item that is still selected and is not static text.
                if (selectedIndex != -1 && selectedIndex < items.size()) {
                    item = items.get(selectedIndex);
                    if (item != null && !((item instanceof TextItem) && ((TextItem) item).isStatic())) {
                        if (item.selected) {
                            // Starts a zoom gesture. downPoint routes later moves to rotate and
                            // scale, lastSpan 0 makes the first move only record a distance, and
                            // startAngle is the finger's angle around the centre.
                            if (zoomRect.contains(x, y) && (!item.locked)) {
                                downPoint = new Point((int) x, (int) y);
                                lastSpan = 0;

                                startAngle = angleBetween(new PointF((int) event.getX(), (int) event.getY()), new PointF(item.getCenter()[0], item.getCenter()[1]));
                                return true;
                            } else if (item instanceof TextItem && panelRect.contains(x, y) && !item.locked) {
                                notifySelectionChange(selectedIndex, -1);
                                selectedIndex = -1;
                                photoActivity.editTextItem(((TextItem) item));
                                invalidate();
                                return true;
                            } else if (deleteRect.contains(x, y) && (!item.locked) && !(item instanceof ImageSticker)) {
                                inputLocked = true;
                                if (photoActivity == null || photoActivity.isFinishing()) {
                                    flushDeferredItem();
                                    return false;
                                }
                                inputLocked = false;
                                if (item instanceof TextItem) {
                                    photoActivity.hideEditPanel();
                                    textItems.remove(item);
                                } else if (item instanceof StickerItem) {
                                    photoActivity.hideEditPanel();
                                    decoItems.remove(item);
                                }
                                notifySelectionChange(selectedIndex, -1);
                                items.remove(item);
                                selectedIndex = -1;
                                invalidate();
                                return true;
                            }
                        }

                    }

                }
                // A touch outside the last tapped picture ends its double-tap sequence.
                if (lastTappedPic != null) {
                    ImageSticker pic = lastTappedPic.get();
                    if (pic != null) {
                        if (!pic.contains(event.getX(), event.getY())) {
                            lastTappedPic = null;
                            lastTapTime = 0;
                        }
                    }
                }

                // The selection is cleared before hit testing and set again only by selectItem. If
                // nothing is hit, every item examined ends up deselected and the selection stays
                // -1.
                int preSelIndex = selectedIndex;
                selectedIndex = -1;

                boolean hitItem = false;
                for (int i = 0; i < items.size(); i++) {

                    item = items.get(i);
                    hitItem = item.selected;
                    if (item.contains(event.getX(), event.getY())) {


                        // Pictures cannot be picked in single-picture mode, and the touch is
                        // declined with the selection still cleared.
                        if (item instanceof ImageSticker) {
                            if (isSinglePicEditing()) {
                                return false;
                            }
                            // A different picture, or one already collected, starts a new
                            // double-tap sequence. The same picture keeps its lastTapTime.
                            if (lastTappedPic != null) {
                                ImageSticker pic = lastTappedPic.get();
                                if (pic != null) {
                                    if (pic != item) {
                                        lastTappedPic = new WeakReference<>(((ImageSticker) item));
                                        lastTapTime = 0;
                                    }
                                } else {
                                    lastTappedPic = new WeakReference<>(((ImageSticker) item));
                                    lastTapTime = 0;
                                }
                            } else {
                                lastTappedPic = new WeakReference<>(((ImageSticker) item));
                                lastTapTime = 0;
                            }
                        } else {
                            if (lastTappedPic != null) {
                                lastTappedPic = null;
                                lastTapTime = 0;
                            }
                        }


                        item.lastTouch = new Point((int) event.getX(), (int) event.getY()); //设置锚点
                        // If swap mode was on before selectItem and is off after it, the touch
                        // completes a swap, so the selection is cleared and the gesture is
                        // declined.
                        boolean swapMode = photoActivity.swapMode;
                        selectItem(item);

                        if (swapMode && !photoActivity.swapMode) {
                            deselect();
                            flushDeferredItem();
                            return false;
                        }


                        // Arms dragging, and clears dragStart so the next two-finger move does not
                        // replay a down.
                        dragState = 2;
                        startAngle = 0;
                        dragStart = false;
                        break;
                    } else {
                        item.selected = false;

                    }


                }

                // The change is reported once, after hit testing, from the selection held before
                // the touch.
                if (selectedIndex != preSelIndex) {
                    notifySelectionChange(preSelIndex, selectedIndex);
                }

                if (!hitItem) {
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }

                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:    //第二个落点
                firstPinch = true;
                dragStart = true;
                break;
            // Lifting one of two fingers resets the pinch baselines, so the next two-finger move
            // replays a down and records fresh values.
            case MotionEvent.ACTION_POINTER_UP:    //其中一个提起
                firstPinch = true;
                dragStart = true;
                break;

            case MotionEvent.ACTION_UP:    //单指提起/消失
            case MotionEvent.ACTION_CANCEL:
                showHorizontalGuide = false;
                showVerticalGuide = false;

                long upTime = System.currentTimeMillis();

                item = null;
                if (selectedIndex != -1 && selectedIndex < items.size()) {
                    item = items.get(selectedIndex);
                }

                boolean doubleTapped = false;

                // A double tap needs a press of at most 300 ms and a release within 200 ms of the
                // previous quick release. Quick taps released at t=1000 and t=1150 reset the
                // picture on the second. A first quick tap only records its time.
                if (lastTappedPic != null) {
                    ImageSticker pic = lastTappedPic.get();
                    if (pic != null) {
                        if ((upTime - touchDownTime) <= 300) {
                            if (upTime - lastTapTime <= 200) {
                                doubleTapped = true;
                                onPicTapped(pic);
                            } else {
                                lastTapTime = upTime;
                            }
                        }
                    }
                }

                if (!doubleTapped) {

                    // A quick tap on an item that was selected before it toggles the selection
                    // off. If the item was not selected, or is static text, an unlocked one is
                    // brought to the front instead.
                    if (upTime - lastClickTime <= 300) {
                        if (item != null) {
                            if (item.contains(event.getX(), event.getY())) {
                                if (item.selected && !((item instanceof TextItem) && ((TextItem) item).isStatic())) {

                                    item.selected = false;
                                    notifySelectionChange(selectedIndex, -1);
                                    selectedIndex = -1;
                                    photoActivity.hideEditPanel();
                                } else if (!item.locked) { // 自动选中

                                    moveItemToFront(item);

                                }
                            }

                            if (item.dirty) {
                                item.applyChanges();
                            }

                        }

                    } else if (System.currentTimeMillis() - lastUpTime <= 300) {
                        if (item != null) {


                            if (item.contains(event.getX(), event.getY()) && !item.locked) {


                                moveItemToFront(item);

                            }
                            if (item.dirty) {
                                item.applyChanges();
                            }
                        }


                    }
                }


                lastUpTime = System.currentTimeMillis();


                // At the end of a gesture, a rotation that was snapping is set exactly, and an
                // item marked dirty gets applyChanges.
                if (item != null) {
                    if (item.snapping) {
                        straightenItem(item);
                        item.snapping = false;
                    }

                    if (item.dirty) {
                        item.applyChanges();
                    }
                }
                // Clears the per-gesture state, so the next press starts as a plain drag.
                rotating = false;

                startAngle = 0f;
                downPoint = null;
                firstPinch = true;
                dragStart = true;
                if (pinching) {
                    pinching = false;
                }


                invalidate();

                flushDeferredItem();


                break;
            case MotionEvent.ACTION_MOVE:

                showHorizontalGuide = false;
                showVerticalGuide = false;
                item = null;
                // A move with no valid selection drops the rest of the gesture.
                if (selectedIndex != -1 && selectedIndex < items.size()) {
                    item = items.get(selectedIndex);
                } else {
                    flushDeferredItem();
                    return false;
                }

                if (item == null || inputLocked) {
                    break;
                }
                if (!item.selected) {
                    break; //未选择不听书。
                } else {
                    if (item.locked) {
                        break;
                    }
                }

                rotating = true;

                //双指缩放
                switch (MotionEventCompat.getPointerCount(event)) {
                    case 1:
                        rotateOrDrag(event, item);
                        break;
                    case 2:
                        // The first two-finger move replays an ACTION_DOWN at the first pointer.
                        // The lock on the view is reentrant, so hit testing runs again before this
                        // returns, and pinching waits for the next move.
                        if (dragStart) {
                            MotionEvent dragEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                            onTouchEvent(dragEvent);
                            dragEvent.recycle();
                            dragStart = false;
                            break;
                        } else {
                            pinching = true;
                        }

                        // The first pinch move only records the baseline distance and angle.
                        if (firstPinch) {
                            firstPinch = false;
                            lastSpan = MultiTouchHelper
                                    .getInstance()
                                    .getPointerDistance(event);

                            startAngle = MultiTouchHelper
                                    .getInstance()
                                    .getPointerAngle(event);
                            break;

                        } else {

                            // targetRotation adds up the raw angle changes between the pointers.
                            // Snapping holds only while that raw angle is within 3 degrees of a
                            // multiple of 90. A target of 88 gives v 88, and since 88 is within 3
                            // of 90 the item snaps to 90; a target of 80 makes the item rotate
                            // straight to 80.
                            currentAngle = MultiTouchHelper
                                    .getInstance()
                                    .getPointerAngle(event);
                            float rotationDelta = (startAngle - currentAngle);
                            item.targetRotation += rotationDelta;

                            float v = Math.abs(item.targetRotation % 90);
                            boolean straightH = false;
                            if (v < 3 || Math.abs(v - 90) < 3) {
                                straightH = true;
                            }

                            if (straightH) {
                                item.snapping = true;
                                item.rotate(rotationDelta);
                                straightenItem(item);

                            } else {
                                item.snapping = false;
                                item.rotate(item.targetRotation - item.rotation);
                            }

                            startAngle = currentAngle;
                            // Full-width text rotates but does not scale.
                            if (item instanceof TextItem && ((TextItem) item).fullWidth) {
                                break;
                            }

                            float span = MultiTouchHelper
                                    .getInstance()
                                    .getPointerDistance(event);
                            // Scales by the ratio of pointer distances, and shrinking stops once
                            // either displayed side is under 10. A span of 150 after 100 scales by
                            // 1.5, and 90 after 100 scales by 0.9 only while both sides are at
                            // least 10.
                            if (lastSpan != 0) {

                                if ((span / lastSpan) > 1) {
                                    item.scale(span / lastSpan);

                                } else { //不是放大的话

                                    int minSize = 10;


                                    if (item.getDisplayWidth() >= minSize && item.getDisplayHeight() >= minSize) {
                                        item.scale(span / lastSpan);
                                    }
                                }
                            }
                            lastSpan = span;

                            invalidate();

                            break;
                        }


                }

                break;
        }

        super.onTouchEvent(event);

        return true;

    }

    /**
     * A double tap resets the picture. If reset reports a change, the selection is cleared and the
     * activity refreshes.
     */
    private void onPicTapped(ImageSticker pic) {
        boolean reset = pic.reset();
        if (reset) {
            deselect();
            photoActivity.refreshPhoto();
        }
    }

    /**
     * Gives the direction of p1 around p2 in degrees, growing counter-clockwise on screen from
     * straight up. Directly above gives 360, left 90, below 180, right 270, and up-right 315.
     */
    private float angleBetween(PointF p1, PointF p2) {
        float lx = p1.x - p2.x;
        float ly = p1.y - p2.y;
        // This is the sine of the angle from the vertical. Rounding can push it just past +/-1,
        // and asin would then return NaN.
        double sine = lx / Math.sqrt(lx * lx + ly * ly);

        //防范负数越界
        if (sine > 1) {
            sine = 1;
        } else if (sine < -1) {
            sine = -1;
        }

        float angle = (float) (Math.asin(sine) * 180 / Math.PI);


        //第一象限
        if (lx >= 0 && ly <= 0) {
            angle = 0 - angle + 360; //补回后面的角度

        } else if (lx <= 0 && ly <= 0) {  //第二象限
            angle = -angle;
        } else if (lx <= 0 && ly >= 0) { //第三象限
            angle = 180 + angle;
        } else if (lx >= 0 && ly >= 0) {  //第四象限
            angle = 180 + angle;
        }


        return angle;
    }


    /**
     * With one finger, a press on the zoom handle rotates and scales around the item centre, while
     * a press on the body moves the item.
     */
    private void rotateOrDrag(MotionEvent event, CanvasItem item) {

        if (downPoint != null && !pinching) {

            currentAngle = angleBetween(new PointF((int) event.getX(), (int) event.getY()), new PointF(item.getCenter()[0], item.getCenter()[1]));

            float rotationDelta = (startAngle - currentAngle);

            item.targetRotation += rotationDelta;

            float v = Math.abs(item.targetRotation % 90);
            boolean straightH = false;
            if (v < 3 || Math.abs(v - 90) < 3) {
                straightH = true;
            }

            if (straightH) {
                item.snapping = true;
                item.rotate(rotationDelta);
                straightenItem(item);

            } else {
                item.snapping = false;
                item.rotate(item.targetRotation - item.rotation);
            }


            // Scale follows the finger's distance from the centre: 120 px after 100 px scales by
            // 1.2. Full-width text skips this and does not update startAngle.
            if (!(item instanceof TextItem) || !((TextItem) item).fullWidth) {


                startAngle = currentAngle;
                float span = distance(event.getX(), event.getY(), item.getCenter()[0], item.getCenter()[1]);
                if (lastSpan != 0) {

                    if ((span / lastSpan) > 1) {
                        item.scale(span / lastSpan);

                    } else { //不是放大的话

                        int minSize = 10;


                        if (item.getDisplayWidth() >= minSize && item.getDisplayHeight() >= minSize) {

                            item.scale(span / lastSpan);
                        }
                    }

                }

                lastSpan = span;
            }


        } else if (dragState == 2) { // 移动

            // A drag is ignored while a pinch is active.
            if (pinching) {
                return;
            }

            // Re-arming dragStart means a second finger that lands after a drag replays a down
            // before pinching.
            dragStart = true;
            float dragX;
            float dragY;
            if (item.lastTouch != null && !((item instanceof TextItem) && ((TextItem) item).isStatic())) {

                if (item instanceof ImageSticker) {

                    dragX = event.getX() - item.lastTouch.x;
                    dragY = event.getY() - item.lastTouch.y;

                    item.translate(dragX, dragY); //移动
                    // lastTouch moves with the finger, so each move applies only the step since
                    // the last event. It is stored as ints, so fractions are dropped.
                    item.lastTouch = new Point((int) event.getX(), (int) event.getY()); //记录上一个锚点。
                    if (item.translateX == 0) {
                        showVerticalGuide = true;
                    }
                    if (item.translateY == 0) {
                        showHorizontalGuide = true;
                    }
                } else {


                    dragX = event.getX() - item.lastTouch.x;
                    dragY = event.getY() - item.lastTouch.y;

                    // Full-width text moves only vertically.
                    item.translate((item instanceof TextItem) && ((TextItem) item).fullWidth ? 0 : dragX, dragY); //移动
                    item.lastTouch = new Point((int) event.getX(), (int) event.getY()); //记录上一个锚点。
                }
            }
        }
        invalidate();

    }


    /**
     * Pictures stay where they are. Any other item moves to index 0, items above it shift down
     * one, items below keep their places, and it becomes the only selected item. [A,B,C,D] with C
     * moved gives [C,A,B,D] and selectedIndex 0.
     */
    public synchronized void moveItemToFront(CanvasItem item) {
        if (item instanceof ImageSticker) {
            return;
        }

        ArrayList<CanvasItem> cItems = new ArrayList<>();
        CanvasItem items[] = new CanvasItem[this.items.size()];
        int index = this.items.indexOf(item);
        cItems.addAll(this.items);
        // A change of selection is reported while the indices still hold
        if (selectedIndex != index) {
            notifySelectionChange(selectedIndex, index);
        }
        selectedIndex = 0;
        for (int i = 0; i < cItems.size(); i++) {

            if (i < index) {
                items[i + 1] = cItems.get(i);
                cItems.get(i).selected = false;
            } else if (i > index) {
                items[i] = cItems.get(i);
                cItems.get(i).selected = false;
            } else {
                items[0] = cItems.get(i);
                cItems.get(i).selected = true;
                cItems.get(i).atFront = true;
                cItems.get(i).atBack = false;
            }

        }


        // A lone item counts as both front and back.
        if (items.length == 1) {
            items[0].atBack = true;
            items[0].atFront = true;
        }


        this.items.clear();

        this.items.addAll(Arrays.asList(items));
        deselectOthers();
        invalidate();
    }

    /**
     * Marks the item selected and all others not, without changing the order. Index 0 gets atFront
     * and the last index gets atBack. selectedIndex is set without a notification, because
     * ACTION_DOWN reports the change after hit testing.
     */
    private void selectItem(CanvasItem item) {
        ArrayList<CanvasItem> cItems = new ArrayList<>();
        CanvasItem items[] = new CanvasItem[this.items.size()];
        int index = this.items.indexOf(item);
        cItems.addAll(this.items);
        selectedIndex = index;
        for (int i = 0; i < cItems.size(); i++) {

            if (i == index) {
                if (i == 0) {
                    cItems.get(i).atBack = false;
                    cItems.get(i).atFront = true;
                } else if (i == cItems.size() - 1) {
                    cItems.get(i).atBack = true;
                    cItems.get(i).atFront = false;
                } else {
                    cItems.get(i).atBack = false;
                    cItems.get(i).atFront = false;
                }

                cItems.get(i).selected = true;
            } else {
                cItems.get(i).selected = false;
            }

            items[i] = cItems.get(i);
        }


        if (items.length == 1) {
            items[0].atBack = true;
            items[0].atFront = true;
        }


        this.items.clear();

        this.items.addAll(Arrays.asList(items));
        deselectOthers();
        invalidate();
    }


    private float distance(float x1, float y1, float x2, float y2) {
        float lx = x1 - x2;
        float ly = y1 - y2;
        return (float) Math.sqrt(lx * lx + ly * ly);
    }


    /**
     * Centres an icon on (px, py) using half the delete icon's size, so a 48px icon is placed 24px
     * up and left. onDraw decodes deleteIcon before calling this.
     */
    private float[] getHandlePos(CanvasItem item, float px, float py) {
        return new float[]{px - deleteIcon.getWidth() / 2, py - deleteIcon.getHeight() / 2};
    }

    /**
     * Releases every item and recycles the handle icons. onDraw decodes the icons again if the
     * view is drawn later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();

        if (deleteIcon != null && !deleteIcon.isRecycled()) {
            deleteIcon.recycle();
            deleteIcon = null;
        }

        if (zoomIcon != null && !zoomIcon.isRecycled()) {
            zoomIcon.recycle();
            zoomIcon = null;
        }

        if (extraIcon != null && !extraIcon.isRecycled()) {
            extraIcon.recycle();
            extraIcon = null;
        }

        if (topPanelIcon != null && !topPanelIcon.isRecycled()) {
            topPanelIcon.recycle();
            topPanelIcon = null;
        }
    }

    /**
     * Does nothing unless a valid index is selected.
     */
    public void deselect() {
        if (items.size() > 0 && selectedIndex != -1 && selectedIndex < items.size()) {
            items.get(selectedIndex).selected = false;
            notifySelectionChange(selectedIndex, -1);
            selectedIndex = -1;
            invalidate();
        }
    }

    /**
     * Returns the list itself, so edits made through it skip the kind lists and the selectedIndex
     * bookkeeping.
     */
    public List<CanvasItem> getItems() {
        return this.items;
    }

    public List<ImageSticker> getPicItems() {
        return this.picItems;
    }

    public int getDecoItemsSize() {
        return this.decoItems.size();
    }


    /**
     * Returns null unless the index is in range and the item's own flag agrees that it is
     * selected.
     */
    public CanvasItem getSelectedItem() {
        if (selectedIndex != -1 && items.size() > 0 && selectedIndex < items.size()) {
            CanvasItem canvasItem = items.get(selectedIndex);
            if (canvasItem.selected) {
                return canvasItem;
            } else {
                return null;
            }

        }
        return null;
    }


    /**
     * Sets the flag and reports the change through setSelectId. Other items' flags are not cleared
     * here.
     */
    public void setSelectedItem(CanvasItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            item.selected = true;
            setSelectId(index);
        }
    }


    public CanvasItem getItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }

    }

    /**
     * Asks every item to free its resources. The lists keep their entries.
     */
    private synchronized void releaseResources() {

        for (CanvasItem item : items
                ) {
            item.release();
        }

        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }

    }

    /**
     * Releases all items, then empties all four lists. selectedIndex is not reset here, but
     * getSelectedItem, deselect and getItemAt bounds-check it.
     */
    public synchronized void clearAll() {
        releaseResources();
        items.clear();
        picItems.clear();
        textItems.clear();
        decoItems.clear();
    }

    /**
     * Reports the deselection while the indices still refer to the old list, then removes every
     * picture from the draw order.
     */
    public synchronized void removePics() {
        notifySelectionChange(selectedIndex, -1);
        selectedIndex = -1;
        items.removeAll(picItems);
        picItems.clear();
    }


    public List<StickerItem> getDecoItems() {
        return decoItems;
    }

    /**
     * Removes stickers and text from the draw order and from their own lists, leaving the
     * pictures.
     */
    public void removeDecoAndText() {
        items.removeAll(decoItems);
        items.removeAll(textItems);
        decoItems.clear();
        textItems.clear();
    }


    /**
     * Removing the selected text clears the selection and hides the edit panel. Removing text
     * above the selection moves the index up one: text at 1 with the selection at 3 leaves the
     * selection at 2.
     */
    public synchronized void removeTextItem(TextItem textItem) {
        if (textItem.selected) {
            textItem.selected = false;
            notifySelectionChange(selectedIndex, -1);
            selectedIndex = -1;
            photoActivity.hideEditPanel();

        } else {

            if (selectedIndex != -1) {
                int i = items.indexOf(textItem);
                if (i >= 0) {
                    if (i < selectedIndex) {
                        notifySelectionChange(selectedIndex, selectedIndex - 1);
                        selectedIndex--;
                    }
                }
            }
        }
        textItems.remove(textItem);
        items.remove(textItem);
        invalidate();
    }

    public int getFreePicSelectId() {
        return freePicSelectId;
    }

    public int getSelectId() {
        return selectedIndex;
    }

    /**
     * Reports the change before storing the new index, so the callback sees both the old and the
     * new position in the current list.
     */
    public void setSelectId(int selectedIndex) {
        notifySelectionChange(this.selectedIndex, selectedIndex);
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    /**
     * Sends callbacks for the item losing the selection and the item gaining it, by index into
     * items, and skips any index out of range. If onPhotoDropped returns true, the selection is
     * cleared and no callback for the new item follows.
     */
    private void notifySelectionChange(int preSelect, int curSelect) {

        if (preSelect != curSelect) {
            if (photoActivity != null) {
                if (preSelect >= 0 && preSelect < items.size()) {
                    CanvasItem preItem = items.get(preSelect);
                    // Pictures are reported by their collage slot, the index in picItems
                    if (preItem instanceof PhotoItem) {
                        // The target slot is -1 when nothing new is selected or the new item is
                        // not in picItems.
                        if (photoActivity.onPhotoDropped(picItems.indexOf(preItem),
                                curSelect >= 0 && curSelect < items.size() ? picItems.indexOf(items.get(curSelect)) : -1,
                                ((PhotoItem) preItem))) {
                            selectedIndex = -1;
                            return;
                        }
                    } else if (preItem instanceof TextItem) {
                        photoActivity.onTextItemChanged(preSelect, curSelect, ((TextItem) preItem));
                    }
                }
                if (curSelect >= 0 && curSelect < items.size()) {
                    CanvasItem curItem = items.get(curSelect);
                    if (curItem instanceof PhotoItem) {
                        photoActivity.onPhotoSelected(picItems.indexOf(curItem), ((PhotoItem) curItem));
                    } else if (curItem instanceof TextItem) {
                        // while a finger is down, text selection is reported after the gesture ends
                        if (touching) {
                            deferredIndex = curSelect;
                            deferredItem = ((TextItem) curItem);
                        } else {
                            photoActivity.applyTextItem(curSelect, ((TextItem) curItem));
                        }
                    }
                }

            }

        }
    }


    /**
     * Ends the touch by clearing touching, then delivers any text selection held back during the
     * gesture. A deferredIndex of -2 means nothing is pending.
     */
    private void flushDeferredItem() {
        touching = false;
        if (deferredIndex != -2) {
            if (photoActivity != null) {
                photoActivity.applyTextItem(deferredIndex, deferredItem);
            }
            deferredIndex = -2;
            deferredItem = null;
        }
    }

    /**
     * Only notifySelectionChange sets it, and always to an index of at least 0, while a finger is
     * down.
     */
    private int deferredIndex = -2;
    private TextItem deferredItem;
}
