/*
 * Draws one bitmap sticker on an editing canvas and tracks its on-screen outline for scale limits
 * and off-canvas detection. loadSticker decodes the resource sized to a fraction of the shorter
 * canvas side. buildOutline then pads the bitmap with a transparent margin for the selection
 * border and builds nine reference points: four corners, four edge midpoints and the center. Each
 * draw rebuilds the transform from scale, mirror, rotation and offsets, maps those points to
 * screen space and records whether the sticker has left the target area. scale and isOutside read
 * the points mapped by the latest draw, so they are only as current as the last frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class StickerItem extends CanvasItem {
    /**
     * Owned by this item: loadSticker releases the previous bitmap, buildOutline recycles the
     * unpadded one it replaces, and release recycles it, so no other holder may keep drawing it
     * after those calls.
     */
    public Bitmap bitmap;
    private Paint borderPaint = new Paint();
    public float borderWidth = 2f;
    /**
     * Null until the first selected draw asks HardwareAccelerationChecker; that answer is then
     * reused for every later frame, and duplicate leaves it null so each copy checks again.
     */
    private Boolean hardwareCanvas;

    public String label;
    public float handleSize = 6f;
    public int packIndex;
    private boolean mirrored = false;
    private boolean rotated = false;
    public int resourceId;
    public int mirrorScale = 1; // flip horizontal, 1 or -1
    public float sizeRatio = .26f; // of smaller canvas' side length
    public int stepCount;

    public CanvasItem copy(Context context) {
        return duplicate(context);
    }

    public StickerItem(Context context){
        super(context);
        //fixed border width (2 DPs) * screen density
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // With density 3 the 2f default becomes 6 px; duplicate later overwrites it with the
        // source item's value.
        borderWidth *= metrics.density;

        // Scales the handle against a 1024 px wide screen and rounds: 1080 px gives 6 * 1080 /
        // 1024 = 6.33, stored as 6.
        handleSize = Math.round(handleSize * metrics.widthPixels / 1024f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xff2196f3);
    }
    public boolean loadSticker() {
        release();
        // canvasWidth and canvasHeight must be set first, since zero sizes give a target of 0. A
        // 1080x1920 canvas gives 0.26 * 1080 = 280.8 px.
        float maxStickerLength = sizeRatio * canvasWidth; //canvas width
        if(canvasWidth > canvasHeight) //canvas may not be square, use the smaller one
            maxStickerLength = sizeRatio * canvasHeight;

        bitmap = BitmapHelper.getInstance().decodeScaledResource(context, resourceId, maxStickerLength);
        if(bitmap == null)
            return false;

        // Brings the longer side to the target: a 400x200 decode with a 280.8 target gives 280.8 /
        // 400 = 0.702, about 281x140. Square bitmaps take the height branch, which gives the same
        // factor.
        float factor = maxStickerLength / ((float) bitmap.getWidth());
        if(bitmap.getWidth() <= bitmap.getHeight()) {
            factor = maxStickerLength / ((float) bitmap.getHeight());
        }
        bitmap = BitmapHelper.getInstance().scaleBitmapUniform(bitmap, factor);
        if(bitmap == null) // out of mem during resize
            return false;

        // Passes the unpadded size; setSize truncates w + 2 * borderWidth to int, the same size
        // buildOutline allocates next, so frameWidth matches the padded bitmap.
        setSize(bitmap.getWidth(), bitmap.getHeight());
        buildOutline();

        return true;
    }
    /**
     * Each call on a live bitmap pads it again by 2 * borderWidth, so call it once per newly
     * decoded bitmap. If the padded bitmap cannot be allocated, the outline is built from the
     * unpadded one.
     */
    public void buildOutline(){
        //add space for selection border
        if(bitmap != null && ! bitmap.isRecycled()) {
            Bitmap borderedBitmap = BitmapHelper.getInstance().createBitmapSafe((int) (bitmap.getWidth() + borderWidth * 2), (int) (bitmap.getHeight() + borderWidth * 2), Bitmap.Config.ARGB_8888);
            if (borderedBitmap == null) { //out of memory error
                return;
            }
            Canvas canvas = new Canvas(borderedBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap, borderWidth, borderWidth, null);

            bitmap.recycle();
            bitmap = borderedBitmap;
        }
        if(bitmap != null) {
            //build outline without end x and y offsets
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Nine x,y pairs: corners at indices 0, 4, 8 and 12, edge midpoints at 2, 6, 10 and
            // 14, and the center at 16 and 17, which scale and isOutside treat as the sticker
            // center.
            float[] r = {
                    0 , 0,
                    w/2f , 0,
                    w , 0,
                    w , h/2f,
                    w , h,
                    w/2f , h,
                    0 , h,
                    0 , h/2f,
                    w/2f, h/2f
            };
            basePoints = r;
            points = basePoints.clone();

            //pivot point scaling
            pivotOffsetX = pivotX * canvasWidth - w / 2f;
            // Puts the bitmap center on the pivot given as a fraction of the canvas: pivotX 0.5 on
            // a 1080 wide canvas with w 292 gives 540 - 146 = 394.
            pivotOffsetY = pivotY * canvasHeight - h / 2f;
        }
    }
    public void setSize(int w, int h){
        frameWidth = (int)(w + borderWidth * 2);
        frameHeight = (int)(h + borderWidth * 2);
    }
    @Override
    public void draw(Canvas canvas){
        if(bitmap == null || bitmap.isRecycled())
            return;

        // Scaling, the mirror flip and rotation all pivot on the bitmap center before the
        // translation, so none of them moves that center; the translation then places it at pivot
        // plus user offset.
        matrix.reset();
        matrix.postScale(currentScale, currentScale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postScale((float) mirrorScale, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(offsetX + pivotOffsetX, offsetY + pivotOffsetY);

        matrix.mapPoints(points, basePoints);
        //out of Canvas?
        if(isOutside(points)) {
            // Saves the offset only on the first frame found outside, so later offscreen frames
            // keep that value for restorePosition; coming back inside clears both flags.
            if(!wasOffscreen) {
                dirty = true;
                saveOffset();
                wasOffscreen = true;
            }
        } else {
            wasOffscreen = false;
            dirty = false;
        }
        canvas.drawBitmap(bitmap, matrix, null);

        if(selected){ //active border and marks
            canvas.save();
            // With the sticker matrix concatenated, the border is drawn in bitmap coordinates, so
            // it scales, flips and rotates with the sticker, stroke width included.
            canvas.concat(matrix);

            if(hardwareCanvas == null)
                hardwareCanvas = HardwareAccelerationChecker.getInstance().isHardwareAccelerated(canvas);
            boolean hardwareAccelerated = hardwareCanvas;
            if(hardwareAccelerated) // Hardware accelerated, use drawLine()
            {
                canvas.drawLine(0, 0, frameWidth, 0, borderPaint);
                canvas.drawLine(frameWidth - borderWidth / 2, 0, frameWidth - borderWidth / 2, frameHeight, borderPaint);
                canvas.drawLine(frameWidth, frameHeight, 0, frameHeight, borderPaint);
                canvas.drawLine(borderWidth / 2, frameHeight, borderWidth / 2, 0, borderPaint);

            }
            else  // Software rendered, emulate drawLine() with drawPath()
            {
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(frameWidth, 0);
                path.lineTo(frameWidth, frameHeight);
                path.lineTo(0, frameHeight);
                path.close(); //allows for mitered edges
                canvas.drawPath(path, borderPaint);
            }
            canvas.restore();
        }
    }

    public StickerItem duplicate(Context context){
        StickerItem newItem = new StickerItem(context);
        newItem.copyFrom(this);
        // A fresh matrix keeps the copy from sharing this item's transform. bitmap is not assigned
        // here, so the copy draws nothing until loadSticker runs on it.
        newItem.matrix = new Matrix();
        newItem.pivotX = pivotX;
        newItem.pivotY = pivotY;
        newItem.mirrorScale = mirrorScale;
        newItem.itemType = itemType;
        newItem.offsetX = offsetX;
        newItem.offsetY = offsetY;
        newItem.rotation = rotation;
        newItem.positionX = getPositionX();
        newItem.positionY = getPositionY();
        newItem.currentScale = currentScale;
        newItem.layerState = getLayerState();
        newItem.frameWidth = frameWidth;
        newItem.frameHeight = frameHeight;
        newItem.resourceId = resourceId;
        newItem.label = label;
        newItem.locked = locked;
        newItem.mirrored = mirrored;
        newItem.rotated = rotated;
        newItem.canvasWidth = canvasWidth;
        newItem.canvasHeight = canvasHeight;
        newItem.borderWidth = borderWidth;
        newItem.userScale = userScale;
        newItem.sizeRatio =sizeRatio;
        newItem.packIndex = packIndex;
        newItem.stepCount = stepCount;

        return newItem;
    }

    @Override
    public void translate(float byX, float byY){
        offsetY += byY;
        offsetX += byX;
    }

    /**
     * Tries the factor on a copy of the last drawn matrix, pivoting on the current center, and
     * measures the top and left edges. The change is kept only if the longer edge fits the longer
     * canvas side. On a 1080x1920 canvas, a sticker 600 px wide with sf 4 reaches 2400 > 1920, so
     * the method returns false and currentScale is unchanged. draw must have run once to fill
     * points.
     */
    @Override
    public boolean scale(float sf){
        Matrix trialMatrix = new Matrix(matrix);
        trialMatrix.postScale(sf, sf, points[16], points[17]);
        float[] trialPoints = basePoints.clone();
        trialMatrix.mapPoints(trialPoints, basePoints);
        float height =  distance(trialPoints[0], trialPoints[1], trialPoints[12], trialPoints[13]);
        float width =  distance(trialPoints[0], trialPoints[1], trialPoints[4], trialPoints[5]);
        float scaledLongerSide = height;
        if(width >= height)
            scaledLongerSide = width;
        float longerSide = canvasWidth;
        if(canvasHeight >= canvasWidth)
            longerSide = canvasHeight;

        if(scaledLongerSide <= longerSide) {
            currentScale *= sf;
            userScale = currentScale; // manual resize
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }
    /**
     * A center strictly inside the target rectangle means not outside. Otherwise the eight outline
     * points are pulled toward the center by 0.3, or by 0.3 * currentScale when that is above 1,
     * capped at 0.7. The sticker is outside only if none of them lies strictly inside.
     * currentScale 2 gives 0.6, and 3 gives 0.9, capped to 0.7. Points on the rectangle edge count
     * as outside.
     */
    public boolean isOutside(float[] r){

        //check only center first
        Rect targetRect = getTargetRect();
        if(!( r[16] > targetRect.left && r[16] < targetRect.right && r[17] > targetRect.top && r[17] < targetRect.bottom )){
            //check all points, each with its counterpoint to center - scaled inward
            float scaleFactor = 0.3f;
            if(currentScale > 1){
                scaleFactor = currentScale * 0.3f;
            }
            if(scaleFactor > 0.7f)
                scaleFactor = 0.7f;

            float[] evenRatioPoints = new float[18];
            hitMatrix.reset();
            hitMatrix.postScale(scaleFactor, scaleFactor, r[16], r[17]);
            hitMatrix.mapPoints(evenRatioPoints, r);

            if(!( evenRatioPoints[0] > targetRect.left && evenRatioPoints[0] < targetRect.right && evenRatioPoints[1] > targetRect.top && evenRatioPoints[1] < targetRect.bottom )){
                if(!(evenRatioPoints[2] > targetRect.left && evenRatioPoints[2] < targetRect.right && evenRatioPoints[3] > targetRect.top && evenRatioPoints[3] < targetRect.bottom )){
                    if(!(evenRatioPoints[4] > targetRect.left && evenRatioPoints[4] < targetRect.right && evenRatioPoints[5] > targetRect.top && evenRatioPoints[5] < targetRect.bottom )){
                        if(!( evenRatioPoints[6] > targetRect.left && evenRatioPoints[6] < targetRect.right && evenRatioPoints[7] > targetRect.top && evenRatioPoints[7] < targetRect.bottom )){
                            if(!(evenRatioPoints[8] > targetRect.left && evenRatioPoints[8] < targetRect.right && evenRatioPoints[9] > targetRect.top && evenRatioPoints[9] < targetRect.bottom )){
                                if(!( evenRatioPoints[10] > targetRect.left && evenRatioPoints[10] < targetRect.right && evenRatioPoints[11] > targetRect.top && evenRatioPoints[11] < targetRect.bottom )){
                                    if(!(evenRatioPoints[12] > targetRect.left && evenRatioPoints[12] < targetRect.right && evenRatioPoints[13] > targetRect.top && evenRatioPoints[13] < targetRect.bottom )){
                                        if(!(evenRatioPoints[14] > targetRect.left && evenRatioPoints[14] < targetRect.right && evenRatioPoints[15] > targetRect.top && evenRatioPoints[15] < targetRect.bottom )){
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    public void saveOffset(){
        // The cast truncates toward zero, so an offset of 12.7 is saved as 12.
        savedX = (int)offsetX;
        savedY = (int)offsetY;
    }
    @Override
    public void restorePosition(){
        dirty = false;
        wasOffscreen = false;
        offsetX = savedX;
        offsetY = savedY;
    }

}
