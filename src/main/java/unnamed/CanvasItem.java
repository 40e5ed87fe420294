/*
 * Holds the state an editable canvas item shares with its view: selection flags set from outside,
 * gesture accumulators (rotation, currentScale, offsetX/offsetY) and the mapped outline in points.
 * Hit testing, the centre and the displayed size all read points, so they only reflect the item
 * after a draw has filled it. Before that, contains is false, the centre falls back to
 * pivotX/pivotY times the canvas size, and the display sizes are 0. attachTo must run for that
 * fallback to mean anything, since canvasWidth and canvasHeight start at 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * An item on the PhotoEditView: a picture (ImageSticker), a sticker (StickerItem) or a text
 * (TextItem). It holds the selection flags that the view writes and the transform state that the
 * subclasses draw with.
 */
public abstract class CanvasItem {
    public Context context;

    // Written by PhotoEditView
    public boolean selected;
    public boolean locked;
    public boolean snapping;
    public boolean atFront;
    public boolean atBack;
    // The finger position of the last touch event on this item
    public Point lastTouch;
    // The item went off the canvas: the next ACTION_UP puts it back (applyChanges)
    public boolean dirty;
    public boolean wasOffscreen;
    public boolean showBounds;
    // -1 puts the delete and zoom handles on the other two corners
    public int handleType;

    // Eight outline points clockwise from the top-left, then the centre, as x/y pairs: basePoints
    // in the item's own space, points mapped to view coordinates by the last draw
    public float[] basePoints;
    /**
     * The code reads x/y indices 0, 4, 8 and 12 as the four corners (top-left, top-right,
     * bottom-right, bottom-left) and 16/17 as the centre, so the array needs at least 18 values.
     */
    public float[] points;

    public Matrix matrix = new Matrix();
    protected Matrix hitMatrix = new Matrix();
    public float rotation;
    public float targetRotation;
    public float baseRotation;
    public float offsetX;
    public float offsetY;
    public float translateX;
    public float translateY;
    public int savedX;
    public int savedY;
    public float zoom = 1;
    public float savedZoom = -1;
    public float currentScale = 1;
    public float userScale = 1;
    public float density = 1;
    public int width;
    public int height;
    public int canvasWidth;
    public int canvasHeight;
    public int frameWidth;
    public int frameHeight;
    // Centre of the item as a fraction of the canvas
    public float pivotX = .5f;
    public float pivotY = .5f;
    public float pivotOffsetX;
    public float pivotOffsetY;
    public float originX;
    public float skewX;
    public float skewY;
    public float positionX;
    public float positionY;
    public int opacity = 255;
    public int itemType;
    public int layerState;

    public CanvasItem(Context context) {
        this.context = context;
    }

    public abstract void draw(Canvas canvas);

    /**
     * Inside the quadrangle of the four mapped corners. Nothing is hit before the first draw.
     */
    public boolean contains(float x, float y) {
        if (points == null) {
            return false;
        }
        boolean inside = false;
        int[] corners = {0, 4, 8, 12};
        // Even-odd ray test: each edge j→i that straddles the horizontal line through y and
        // crosses it to the right of x flips inside. The straddle check also guarantees yj != yi,
        // so the division never divides by zero. Example with corners (0,0),(10,0),(10,10),(0,10)
        // and point (5,5): only the right edge crosses to the right of x (at x = 10), so inside
        // ends true.
        for (int i = 0, j = 3; i < 4; j = i++) {
            float xi = points[corners[i]], yi = points[corners[i] + 1];
            float xj = points[corners[j]], yj = points[corners[j] + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void rotate(float degrees) {
        rotation += degrees;
    }

    /**
     * Multiplies, so scales compound: 1.2 then 0.5 leaves currentScale at 0.6, and userScale
     * mirrors it; always returns true here.
     */
    public boolean scale(float factor) {
        currentScale *= factor;
        userScale = currentScale;
        return true;
    }

    /**
     * Adds to offsetX/offsetY; translateX/translateY, which reset clears, are separate fields.
     */
    public void translate(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public float[] getCenter() {
        if (points == null) {
            return new float[]{canvasWidth * pivotX, canvasHeight * pivotY};
        }
        return new float[]{points[16], points[17]};
    }

    // Length of the top edge on the view
    public int getDisplayWidth() {
        // Rounded distance from the first corner to the second, so corners at (0,0) and (30,40)
        // give 50, measured in view coordinates after mapping.
        return points == null ? 0 : Math.round(distance(points[0], points[1], points[4], points[5]));
    }

    // Length of the left edge on the view
    public int getDisplayHeight() {
        return points == null ? 0 : Math.round(distance(points[0], points[1], points[12], points[13]));
    }

    // Called at the end of a gesture while dirty: an item left off the canvas comes back
    public void applyChanges() {
        restorePosition();
    }

    public void restorePosition() {
        // Clears both flags, so the item no longer counts as off the canvas.
        dirty = false;
        wasOffscreen = false;
    }

    /**
     * Back to the untransformed state. True when something was reset.
     */
    public boolean reset() {
        translateX = translateY = 0;
        // rotation and targetRotation go back to baseRotation, not to 0; offsets, currentScale and
        // skew are left as they are.
        rotation = targetRotation = baseRotation;
        return true;
    }

    public void onChange() {
    }

    public void release() {
    }

    /**
     * Copies only opacity, handle placement, the rotation targets, translation and zoom; rotation,
     * scale, offsets, size and the selection flags keep this item's own values.
     */
    public void copyFrom(CanvasItem item) {
        opacity = item.opacity;
        handleType = item.handleType;
        baseRotation = item.baseRotation;
        targetRotation = item.targetRotation;
        translateX = item.translateX;
        translateY = item.translateY;
        zoom = item.zoom;
        savedZoom = item.savedZoom;
    }

    public Rect getTargetRect() {
        return new Rect(0, 0, canvasWidth, canvasHeight);
    }

    // Takes the size of the canvas the item is put on
    public void attachTo(PhotoEditView view) {
        // Before layout the view's width and height are still 0, so the size requested in its
        // layout params is taken instead.
        canvasWidth = view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams().width;
        canvasHeight = view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams().height;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getOriginX() {
        return originX;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public int getLayerState() {
        return layerState;
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
