/*
 * Shows a video's frame strip with two draggable thumbs that bound a selected range, shades the
 * area outside that range, and draws a white tick at a middle position. Selections are held as
 * normalized values in [0, 1]. normalizedToPixel and pixelToNormalized map them to screen x inside
 * the thumb padding, and normalizedToRaw and rawToNormalized map them to the raw range set by
 * setMin and setMax. onTouchEvent hit-tests with thumbAt, moves thumbs through moveThumb and the
 * setNormalized methods, and reports to the listener. onDraw paints the bar, lets a ThumbnailStrip
 * draw frames, then overlays the shading, tick and thumbs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.noel.mobie.winkedt.R;

import java.math.BigDecimal;

/**
 * Widget that lets users select a minimum and maximum value on a given range,
 * drawn over a strip of video frame thumbnails.
 */
public class RangeSeekBar extends View {

    /**
     * Normalized shift applied to the thumb hit areas while in extended mode
     */
    public static double thumbShift;
    /**
     * On range seek listener
     */
    private OnRangeSeekBarChangeListener listener;
    /**
     * Painter for rect etc
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created lazily by drawThumbnails on the first draw and sized from the view width at that
     * moment; it is null until then.
     */
    private ThumbnailStrip thumbnailStrip;
    private String thumbnailPath;
    /**
     * System touch slop in pixels; ACTION_MOVE uses it to mark a real move in stateFlag and to
     * start a drag that did not start on down.
     */
    private int touchSlop;
    /**
     * Is in dragging
     */
    private boolean dragging;
    /**
     * Touch location offset from selected thumb
     */
    private float touchOffset;
    /**
     * Min and max values of the range
     */
    private double minRaw, maxRaw;
    /**
     * Selected values - normalized in a [0, 1] range
     */
    private double normalizedMin = 0d;
    /**
     * Every setter keeps this at the midpoint of min and max; the tap handler on ACTION_UP uses it
     * to decide which thumb a tap moves.
     */
    private double normalizedMiddle = .5;
    private double normalizedMax = 1d;
    /**
     * Width of the selection, refreshed by isThumbHit on each hit test; setNormalizedMiddleValue
     * relies on it to keep the width when the range is pushed against an end, so a hit test must
     * run before a middle drag.
     */
    private double normalizedSpan = 0.0d;

    /**
     * Currently selected thumb
     */
    private Thumb activeThumb = null;
    /**
     * If the slider is dragged this holds the last touch event x and y location
     */
    private PointF lastTouch = new PointF();

    /**
     * ACTION_MOVE copies currentTouch into lastTouch before reading the new position, so the pair
     * always spans the latest move step that detectDirection compares.
     */
    private PointF currentTouch = new PointF();
    /**
     * Position of the initial down; the slop test in ACTION_MOVE measures from here, not from the
     * previous step.
     */
    private PointF downTouch = new PointF();

    /**
     * Last horizontal direction seen by detectDirection; it keeps its old value when a step is 1
     * px or less, and it drives MIN_AND_MAX resolution, middle dragging and thumb draw order.
     */
    private boolean movingRight = false;

    /**
     * Raw position of the middle marker
     */
    private long middleRaw;
    /**
     * Value type converter
     */
    private NumberType valueConverter;
    /**
     * Color of the area outside the selected range
     */
    public int rangeColor = 0x80000000;

    public int backgroundColor = 0xff4a4a4a;

    /**
     * Collects the action bits of the current gesture (down, move, up/cancel)
     */
    private int stateFlag = 0x00000000;

    /**
     * Id of the pointer that drives the drag; replaced on ACTION_POINTER_DOWN and handed over in
     * handlePointerUp.
     */
    private int activePointerId = 0xFF;
    /**
     * Smallest allowed distance between the thumbs, multiplied by 1000 when compared with raw
     * values; zero turns enforceMinGap off.
     */
    private float minGap = 0;

    /**
     * RectF to fill for the slider lines
     */
    final RectF barRect = new RectF();
    final RectF tempRect = new RectF();

    /**
     * Set as a side effect of isThumbHit when the thumbs are 12 to 40 dp apart; it pushes the
     * thumb hit points outward and widens the middle hit area.
     */
    public boolean extendedMode = false;
    /**
     * 0, 1 or 2 from thumbIndex for the active thumb, or -1 when none; listener calls are skipped
     * at -1.
     */
    private int activeThumbIndex = -1;

    private final float tickWidth = DensityUtil.dpToPx(getContext(), 1);

    public int mode = 0;
    public int lastIndex = 0;
    public int stateFlagHolder = 0;

    /**
     * Constructor
     */
    public RangeSeekBar(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        initTouchSlop();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Replaces View's version: the color is only stored for the rounded bar in onDraw, is not
        // set as the view background, and no redraw is requested here.
        this.backgroundColor = backgroundColor;
    }

    public void clearThumbnails() {
        // The strip exists only after the first draw.
        if (thumbnailStrip != null) thumbnailStrip.clear();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets touch slop based on system configuration
     */
    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Set the range minimum in the current NumberType
     */
    public void setMin(long value) {
        minRaw = value;
        // The long argument is boxed to Long, so the converter becomes LONG here; normalizedToRaw
        // depends on that when it casts the converted result to Long.
        valueConverter = NumberType.forNumber(value);
    }

    /**
     * Set the range maximum in the current NumberType
     */
    public void setMax(long value) {
        maxRaw = value;
        valueConverter = NumberType.forNumber(value);
    }

    public void setMiddle(int middleValue) {
        // Only stored; onDraw converts it to a normalized position each time it draws, so the tick
        // moves on the next redraw.
        this.middleRaw = middleValue;
    }

    /**
     * Gets min value selected by user
     */
    public long getSelectedMinValue() {
        // Example: range 0 to 10000 with normalizedMin 0.25 gives 2500.
        return normalizedToRaw(normalizedMin);
    }

    /**
     * Sets the currently selected minimum. The widget will be invalidated and redrawn.
     *
     * @param value Value between the range minimum and maximum that will be translated to a 0-1 range
     */
    public void setSelectedMinValue(long value) {
        if (0d == maxRaw - minRaw) { // prevent division by zero
            setNormalizedMinValue(0d);
        } else {
            // rawToNormalized does not clamp; setNormalizedMinValue limits the result to [0,
            // normalizedMax].
            setNormalizedMinValue(rawToNormalized(value));
        }
    }

    /**
     * Gets max value selected by user
     */
    public long getSelectedMaxValue() {
        return normalizedToRaw(normalizedMax);
    }

    /**
     * Sets the currently selected maximum. The widget will be invalidated and redrawn.
     *
     * @param value Value between the range minimum and maximum that will be translated to a 0-1 range
     */
    public void setSelectedMaxValue(long value) {
        if (0d == maxRaw - minRaw) { // prevent division by zero
            setNormalizedMaxValue(1d);
        } else {
            // Clamped by setNormalizedMaxValue to [normalizedMin, 1], so a value below the current
            // min pins MAX onto MIN.
            setNormalizedMaxValue(rawToNormalized(value));
        }
    }


    public void setThumbnailPath(String filePath) {
        // Only stored; drawThumbnails passes it to the strip on every draw, and a new path
        // restarts frame extraction there.
        thumbnailPath = filePath;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view reports the event as unhandled.
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is 0, so this OR leaves stateFlag at 0; the bits that matter later
                // are MOVE (2) and UP (1) or CANCEL (3).
                stateFlag |= MotionEvent.ACTION_DOWN;

                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);

                pointerIndex = event.findPointerIndex(activePointerId);

                downTouch.set(event.getX(), event.getY());

                lastTouch.set(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex));

                currentTouch.set(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex));

                // The hit test also refreshes normalizedSpan, extendedMode and thumbShift, which
                // later steps read.
                activeThumb = thumbAt(lastTouch.x);
                activeThumbIndex = thumbIndex(activeThumb);
                // Computed after activeThumb is set because it depends on which thumb was hit; it
                // stays 0 when nothing was hit.
                touchOffset = offsetFromThumb(event);

                if (activeThumb != null) {
                    setPressed(true);
                    invalidate();
                    startDrag();

                    // Stops a scrolling parent from taking over the gesture while a thumb is held.
                    requestParentNoIntercept();

                    Log.e("TAG", "RangeSeekBar Down:" + lastTouch.x);
                } else {
                    // Not on a thumb: pass the event to the super class
                    return super.onTouchEvent(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Marks the gesture as a real move once it has travelled the slop from the down
                // point; a tap never sets this bit.
                if (Math.abs(downTouch.x - event.getX()) >= touchSlop) {
                    stateFlag |= MotionEvent.ACTION_MOVE;
                }

                // Handle the movement here if the initial touch event was on a part of the Seek bar
                pointerIndex = event.findPointerIndex(activePointerId);
                lastTouch.set(currentTouch); // swap touches

                currentTouch.set(
                        event.getX(pointerIndex),
                        event.getY(pointerIndex));

                detectDirection();
                // Overlapping thumbs are both hit on down, so the first move picks one: moving
                // right takes MAX, moving left takes MIN, letting them be pulled apart either way.
                if (activeThumb == Thumb.MIN_AND_MAX) {
                    activeThumb = movingRight ? Thumb.MAX : Thumb.MIN;
                    activeThumbIndex = thumbIndex(activeThumb);
                }

                if (activeThumb != null) {
                    // A drag started on down moves at once; otherwise the single step itself must
                    // exceed the slop.
                    if (dragging) {
                        moveThumb(event);
                    } else {
                        // Start dragging once the move exceeds the touch slop
                        if (Math.abs(event.getX(pointerIndex) - lastTouch.x) > touchSlop) {
                            setPressed(true);
                            startDrag();
                            moveThumb(event);
                            requestParentNoIntercept();
                        }
                    }

                    // Reports on every move step, including middle drags with index 1.
                    if (listener != null &&
                            activeThumbIndex != -1) {
                        listener.onRangeChanged(
                                activeThumbIndex,
                                getSelectedMinValue(),
                                getSelectedMaxValue());

                    }

                }
                invalidate();
                break;


            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
            {
                // Adds UP (1) or CANCEL (3) so the checks below can tell a drag from a tap.
                stateFlag |= action;
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                } else {

                    startDrag();
                    stopDrag();
                }


                if (listener != null && activeThumbIndex != -1) {
                    // For UP this matches only when the gesture moved past the slop (2 | 1 = 3);
                    // the thumbs are then pushed apart to minGap before the final report.
                    if (stateFlag == (MotionEvent.ACTION_MOVE | action)) {
                        enforceMinGap(false);

                        listener.onRangeChanged(
                                activeThumbIndex,
                                getSelectedMinValue(),
                                getSelectedMaxValue());
                    }
                }

                // A tap without moving jumps the nearer thumb to the touch position
                if (listener != null && stateFlag == MotionEvent.ACTION_UP) {
                    downTouch.set(-100, -100);
                    // Taps after the bar's left end up to the middle move MIN, and taps from the
                    // middle up to before the right end move MAX. Example: 500 px view, 20 px
                    // padding, min 0.2, max 0.6: middle 0.4 maps to 20 + 0.4 × 460 = 204, so a tap
                    // at 150 moves MIN.
                    boolean checkIsLeft = event.getX() > normalizedToPixel(0d) && event.getX() <= normalizedToPixel(normalizedMiddle);
                    boolean checkIsRight = (event.getX() >= normalizedToPixel(normalizedMiddle)) && event.getX() < normalizedToPixel(1d);

                    if (checkIsLeft) {
                        activeThumb = Thumb.MIN;
                    } else if (checkIsRight) {
                        activeThumb = Thumb.MAX;
                    } else {
                        return super.onTouchEvent(event);
                    }

                    activeThumbIndex = thumbIndex(activeThumb);

                    // Uses the touchOffset measured on down, which is zero when the down missed
                    // every thumb.
                    moveThumb(event);

                    listener.onRangeChanged(
                            activeThumbIndex,
                            getSelectedMinValue(),
                            getSelectedMaxValue());
                }

                // Resets per-gesture state so the next gesture starts with empty flags and no
                // thumb.
                stateFlag = 0x00000000;
                activeThumb = null;
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer (highest index) becomes the active pointer.
                final int index = event.getPointerCount() - 1;
                lastTouch.x = event.getX(index);
                lastTouch.y = event.getY(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
        }


        return true;
    }

    private boolean detectDirection() {
        // Needs more than 1 px of change; smaller steps return false and keep the previous
        // direction. It returns true only when moving right, so callers can read it as the
        // direction.
        if (lastTouch.x - currentTouch.x > 1) {
            movingRight = false;

        } else if (currentTouch.x - lastTouch.x > 1) {
            movingRight = true;
        } else {
            return false;
        }

        return movingRight;
    }

    /**
     * Auxiliary method to handle the ACTION_POINTER_UP event.
     */
    private final void handlePointerUp(MotionEvent event) {
        // Extracts the index of the pointer that went up from the action bits.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new one and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0; // getting the next index: 0 or 1
            lastTouch.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * Moves the active thumb to the pointer position.
     */
    private final void moveThumb(MotionEvent event) {

        final int pointerIndex = event.findPointerIndex(activePointerId); // get pointer index from the event object
        float x = event.getX(pointerIndex);

        // Moves the finger position back toward the thumb by the grab offset on whichever side the
        // finger lies, so the thumb does not jump by that distance. Example: grabbed 8 px right of
        // a thumb at 250, finger now at 300: the thumb goes to 292.
        if (Thumb.MIN.equals(activeThumb)) {

            if ((x - normalizedToPixel(normalizedMin)) > 0) {
                x -= touchOffset;
            } else if ((normalizedToPixel(normalizedMin) - x) > 0) {
                x += touchOffset;
            }
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (Thumb.MAX.equals(activeThumb)) {

            if ((x - normalizedToPixel(normalizedMax)) > 0) {
                x -= touchOffset;
            } else if ((normalizedToPixel(normalizedMax) - x) > 0) {
                x += touchOffset;
            }
            setNormalizedMaxValue(pixelToNormalized(x));
        } else if (Thumb.MIDDLE.equals(activeThumb)) {
            // Middle drags ignore touchOffset and shift the whole range by the step distance.
            setNormalizedMiddleValue(pixelToNormalized(x));
        }
    }


    private void requestParentNoIntercept(){

        if (getParent() != null) {

            getParent().requestDisallowInterceptTouchEvent(true);
        }

    }

    /**
     * Absolute distance between the down x and the active thumb center; moveThumb recovers the
     * sign from the side the finger is on.
     */
    protected float offsetFromThumb(MotionEvent event){
        float offsetValue=0;

        if (Thumb.MIN.equals(activeThumb)) {

            offsetValue = event.getX() - normalizedToPixel(normalizedMin);

        }else if (Thumb.MAX.equals(activeThumb)) {

            offsetValue = event.getX() - normalizedToPixel(normalizedMax);
        }else if (Thumb.MIDDLE.equals(activeThumb)) {
            // The middle area has no offset.
        }

        return Math.abs(offsetValue);
    }

    /**
     * Marks the start of dragging
     */
    void startDrag() {
        dragging = true;

    }

    /**
     * Marks the end of dragging
     */
    void stopDrag() {
        dragging = false;

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200 px wide and the thumb bitmap height when the parent gives no
        // constraint.
        int width = 200;
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = thumbBitmap.getHeight();
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // draw seek bar background
        barRect.left = thumbPadding;
        // The bar is centered vertically; getAdjustHeight keeps the half-height whole for odd
        // heights.
        barRect.top = (getAdjustHeight() - thumbHeight) * .5f;
        barRect.right = getWidth() - thumbPadding;
        barRect.bottom = (getAdjustHeight() + thumbHeight) * .5f;

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(barRect, 5,5,paint);

        // Frames go on after the background and before the shading, so the outside-range tint
        // covers them.
        drawThumbnails(canvas);

        paint.setColor(rangeColor);

        final float min = normalizedToPixel(normalizedMin);
        final float max = normalizedToPixel(normalizedMax);
        final float barTop = getAdjustHeight()*.5f - thumbHalfHeight;
        final float barBottom = getAdjustHeight()*.5f + thumbHalfHeight;

        // Draw outer regions
        tempRect.set(thumbPadding,barTop,min,barBottom);
        // Left shaded area runs from the padding edge to the MIN thumb; the next one runs from the
        // MAX thumb to the right padding edge.
        canvas.drawRect(tempRect,paint);
        tempRect.set(max,barTop,getWidth()-thumbPadding,barBottom);
        canvas.drawRect(tempRect,paint);

        // Draw middle line
        paint.setColor(Color.WHITE);
        // The tick is hidden while pressed and only shown strictly inside the selection.
        if(!isPressed()) {
            // Example: raw range 0 to 10000 with middleRaw 5000 gives 0.5, which maps to 20 + 0.5
            // × 460 = 250 in a 500 px view with 20 px padding.
            float cursorPos = normalizedToPixel(rawToNormalized(middleRaw));
            if (cursorPos > min && cursorPos < max) {
                float left = cursorPos - tickWidth / 2;
                float right = left + tickWidth;
                tempRect.set(left, barTop, right, barBottom);
                canvas.drawRect(tempRect, paint);
            }

        }


        // draw the thumbs
        if (normalizedMin>=normalizedMax && movingRight) {
            drawMaxThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(activeThumb), canvas);
            drawMinThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(activeThumb), canvas);

        } else if (normalizedMax<=normalizedMin && !movingRight){
            drawMinThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(activeThumb), canvas);
            drawMaxThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(activeThumb), canvas);

        }else{
            drawMinThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(activeThumb), canvas);
            drawMaxThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(activeThumb), canvas);
        }
    }

    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private float thumbHeight;
    private final float thumbPadding;

    private final Bitmap thumbBitmap;
    private final Bitmap thumbBitmapAlias;

    {
        // The initializer runs before the constructor body, so the thumb sizes exist for onMeasure
        // and onDraw. Both thumbs use this one bitmap, and the padding is half its width so a
        // thumb at 0 or 1 stays inside the view.
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_trimleft);
        thumbBitmapAlias = thumbBitmap;

        thumbHalfWidth = .5f * thumbBitmap.getWidth();
        thumbHalfHeight = .5f * thumbBitmap.getHeight();

        thumbHeight = thumbBitmap.getHeight();
        thumbPadding = thumbHalfWidth;
    }

    private void drawThumbnails(Canvas canvas) {
        if (thumbnailStrip == null) {
            // The strip is sized once from the width at first draw and the full view height; later
            // size changes do not rebuild it.
            thumbnailStrip = new ThumbnailStrip(
                    this,
                    (int) (getWidth() - thumbPadding - thumbPadding),
                    getHeight()
            );
        }

        // Runs on every draw; the strip ignores repeat calls with the same path, so extraction
        // starts once per path. maxRaw is handed over as the strip's durationMs.
        thumbnailStrip.load(thumbnailPath, (int)maxRaw);

        thumbnailStrip.draw(
                canvas,
                thumbPadding,
                getWidth() - thumbPadding
        );
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Only the normalized min and max are saved; the middle, raw range and thumbnail path are
        // not part of the saved state.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Expects the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the minimum thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state? (not used for drawing)
     * @param canvas      The canvas to draw upon.
     */
    private void drawMinThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // Centers the bitmap on screenCoord horizontally and on the adjusted height vertically.
        canvas.drawBitmap(thumbBitmap, screenCoord - thumbHalfWidth, (getAdjustHeight()*.5f) - thumbHalfHeight, paint);
    }

    /**
     * Draws the maximum thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state? (not used for drawing)
     * @param canvas      The canvas to draw upon.
     */
    private void drawMaxThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(thumbBitmapAlias, screenCoord - thumbHalfWidth, (getAdjustHeight()*.5f) - thumbHalfHeight, paint);
    }

    // Returns the thumb hit at the given x position, or null
    private Thumb thumbAt(float posX) {
        boolean minThumbPressed = isThumbHit(posX, Thumb.MIN);
        boolean middleThumbPressed = isThumbHit(posX, Thumb.MIDDLE);
        boolean maxThumbPressed = isThumbHit(posX, Thumb.MAX);

        // Both thumbs within reach means they overlap, and ACTION_MOVE resolves it by direction; a
        // thumb hit wins over the middle area.
        if (minThumbPressed && maxThumbPressed) {
            return Thumb.MIN_AND_MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        } else if (middleThumbPressed) {
            return Thumb.MIDDLE;
        } else return null;
    }

    // Hit test for a thumb; the hit area shrinks and shifts outwards when the thumbs are close together
    private boolean isThumbHit(float touchX, Thumb thumb) {

        // Side effects: refreshes normalizedSpan, extendedMode and thumbShift for later drags and
        // hit tests.
        normalizedSpan = normalizedMax - normalizedMin;
        float minAreaX = normalizedToPixel(normalizedMin);
        float maxAreaX = normalizedToPixel(normalizedMax);
        float areaWidth = maxAreaX - minAreaX;
        float accuracy = DensityUtil.dpToPx(getContext(), 12);

        float slack = thumbHalfWidth * 2;

        // Three bands by thumb distance: 12 to 40 dp sets extended mode with half-width reach and
        // shifted hit points; 0 to 12 dp keeps the points on the thumbs with half-width reach;
        // otherwise the reach is a full thumb width. Example: 20 px half-width in a 500 px view
        // gives thumbShift 0.04, moving MIN's hit point about 18 px left.
        if (areaWidth > accuracy && areaWidth <= DensityUtil.dpToPx(getContext(), 40)) {
            extendedMode = true;
            thumbShift = thumbHalfWidth / getWidth();
            slack = thumbHalfWidth;
        } else if (areaWidth >= 0 && areaWidth <= accuracy) {
            extendedMode = false;
            slack = thumbHalfWidth;
        } else {
            extendedMode = false;
        }


        if (thumb == Thumb.MIN) {

            return Math.abs(touchX - normalizedToPixel(extendedMode? normalizedMin-thumbShift:normalizedMin)) <= slack;
        } else if (thumb == Thumb.MAX) {

            return Math.abs(touchX - normalizedToPixel(extendedMode? normalizedMax + thumbShift:normalizedMax)) <= slack;
        } else if (thumb == Thumb.MIDDLE) {

            float shift = DensityUtil.dpToPx(getContext(),10);

            // In extended mode any touch strictly between the thumbs hits MIDDLE; otherwise it
            // must be more than 10 dp inside both thumbs.
            if (extendedMode && (touchX - minAreaX) > 0 && (maxAreaX - touchX) > 0) {
                return true;
            } else if ((touchX - minAreaX) > shift && (maxAreaX - touchX) > shift) {
                return true;
            }
        }

        return false;
    }

    public void setNormalizedMinValue(double value) {
        // Clamped to [0, normalizedMax], so MIN cannot pass MAX.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        normalizedMiddle = (normalizedMin + normalizedMax) / 2;
        invalidate();
    }


    public void setNormalizedMiddleValue(double value) {
        // The step is measured from the previous touch, and its direction comes from movingRight
        // rather than a sign.
        double distance = Math.abs(value - pixelToNormalized(lastTouch.x));

        // The range only shifts while it is off the end it is moving toward.
        if (!movingRight && normalizedMin != 0) {
            normalizedMin = normalizedMin - distance;
            normalizedMax = normalizedMax - distance;
        }
        if (movingRight && normalizedMax != 1) {
            normalizedMin = normalizedMin + distance;
            normalizedMax = normalizedMax + distance;
        }


        normalizedMin = Math.max(0d, Math.min(normalizedMin, 1d));
        normalizedMax = Math.max(0d, Math.min(normalizedMax, 1d));
        // After clamping, a range pushed against an end is rebuilt from normalizedSpan so its
        // width stays the same. Example: span 0.3, min 0.05 moved left by 0.1 clamps to 0, so max
        // becomes 0.3.
        if (normalizedMin == 0) {
            normalizedMax = normalizedSpan;
        }
        if (normalizedMax == 1) {
            normalizedMin = normalizedMax - normalizedSpan;
        }

        normalizedMiddle = (normalizedMin + normalizedMax) / 2;
        invalidate();
    }


    public void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        normalizedMiddle = (normalizedMin + normalizedMax) / 2;
        invalidate();
    }

    private long normalizedToRaw(double value) {
        // Linear map; the LONG converter truncates toward zero.
        double raw = minRaw + value * (maxRaw - minRaw);
        return (Long) valueConverter.toNumber(raw);
    }

    private double rawToNormalized(long raw) {
        if (0d == (maxRaw - minRaw)) {
            return 0d;
        }
        // Not clamped: values outside the raw range give results below 0 or above 1.
        return ((double) raw - minRaw) / ((double) maxRaw - minRaw);
    }

    private float normalizedToPixel(double normalized) {
        // Example: in a 500 px view with 20 px padding, 0 maps to 20 and 1 maps to 480.
        return (float) (thumbPadding + normalized * (getWidth() - thumbPadding * 2));
    }

    private double pixelToNormalized(float pixel) {
        final float w = getWidth();
        // A view no wider than both paddings maps every pixel to 0.
        if (w <= thumbPadding * 2) return 0d;
        else {
            double result = (pixel - thumbPadding) / (w - thumbPadding * 2);
            // Clamped to [0, 1], so touches in the padding map to the ends.
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Rounds the view height up to an even number
     **/
    final int getAdjustHeight() {
        // Example: 41 becomes 42, 40 stays 40.
        return getHeight() % 2 != 0 ? getHeight() + 1 : getHeight();
    }

    protected int thumbIndex(Thumb activeThumb) {
        if (activeThumb != null) {
            // MIN, MIDDLE and MAX give their ordinals 0, 1 and 2; MIN_AND_MAX and null give -1.
            if (activeThumb.ordinal() == 0) return 0;
            if (activeThumb.ordinal() == 1) return 1;
            if (activeThumb.ordinal() == 2) return 2;
        }
        return -1;
    }

    private boolean enforceMinGap(boolean doSet) {

        // A zero gap turns the check off; true means no correction was made.
        if (minGap == 0) {
            return true;
        }


        // Example: minGap 2 means 2000 raw units; with min 5000, max 6500 and MIN active, min
        // moves to 6500 − 2000 = 4500. Returns false when a value was corrected.
        if (isWithinGap(doSet, activeThumbIndex, getSelectedMinValue(), getSelectedMaxValue())) {
            int correctedValue = gapAdjustedValue(activeThumbIndex, getSelectedMinValue(), getSelectedMaxValue());

            if (doSet) {
                boolean wasMovingRight = movingRight;
                // With doSet, a correction applies only when the direction before and after this
                // new check agree and point toward the other thumb: MIN moving right or MAX moving
                // left.
                boolean movedRight = detectDirection();

                if (activeThumbIndex == 0 && wasMovingRight && movedRight) {
                    setSelectedMinValue(correctedValue);
                    return false;
                } else if (activeThumbIndex == 2 && !wasMovingRight && !movedRight) {
                    setSelectedMaxValue(correctedValue);
                    return false;
                }


            } else {
                if (activeThumbIndex == 0) {
                    setSelectedMinValue(correctedValue);
                    return false;
                } else if (activeThumbIndex == 2) {
                    setSelectedMaxValue(correctedValue);
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isWithinGap(boolean doSet, int activeThumbIndex, long lowerValue, long higherValue) {
        // Middle drags never count as inside the gap when doSet is true.
        if (activeThumbIndex == 1 && doSet) return false;

        if ((higherValue - lowerValue) <= (minGap * 1000)) {
            return true;
        }
        return false;
    }

    private int gapAdjustedValue(int activeThumbIndex, long lowerValue, long higherValue) {
        int correctedValue = -1;
        if (activeThumbIndex == 0) {
            correctedValue = (int) (higherValue - (minGap * 1000));
        } else if (activeThumbIndex == 2) {
            // Returns -1 for MIDDLE or no thumb; callers only use the result for indices 0 and 2.
            correctedValue = (int) (lowerValue + (minGap * 1000));
        }
        return correctedValue;
    }


    /**
     * Thumb constants
     */
    public static enum Thumb {
        /**
         * thumbIndex relies on MIN, MIDDLE and MAX having ordinals 0, 1 and 2.
         */
        MIN, MIDDLE, MAX, MIN_AND_MAX
    }


    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Picks the converter from the boxed type; any other Number subclass throws
         * IllegalArgumentException.
         */
        public static <E extends Number> NumberType forNumber(E value) {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '"
                    + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrowing casts truncate toward zero; BIG_DECIMAL keeps the exact binary value of the
         * double.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this
                    + " to a Number object");
        }
    }


    public  interface OnRangeSeekBarChangeListener {
        /**
         * index is 0 for MIN, 1 for MIDDLE and 2 for MAX; min and max are the selected raw values.
         */
        void onRangeChanged(int index, long min, long max);
    }

}
