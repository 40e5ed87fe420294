/*
 * Draws a bitmap inside a rectangular cell of the view, with zoom, flip, rotation and drag
 * offsets. applyCorners turns percent corner points into the given anchor at the cell's midpoint,
 * and applyCornersPadded turns them into a pixel bounds rectangle. setBitmap lays out the bitmap's
 * outline points and centres it on the anchor field through offsetX and offsetY, so that field
 * must already be set. Each drawContent rebuilds the shared matrix and maps basePoints into
 * points, which isOffscreen and scale then read. translate accumulates drags, and restorePosition
 * returns to the position saved at the first off-screen frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

public class ImageSticker extends CanvasItem {
	public Bitmap bitmap;
	public Layer layer;
	/**
	 * Cell centre as fractions of width and height. setBitmap, applyCornersPadded and reset
	 * dereference it.
	 */
	public Anchor anchor;
	/**
	 * Either 1 or -1, used as a scale factor about the image centre, so -1 mirrors that axis.
	 */
	public int flipX = 1;
	public int flipY = 1;
	public boolean fitted;
	/**
	 * Negative amounts, so the border rectangle grows outward. borderedInset also covers half the
	 * corner-line stroke.
	 */
	public float inset;
	public float borderedInset;
	public float baseWidth;
	public float baseHeight;
	public float extraX;
	public float extraY;
	/**
	 * Cell rectangle in view pixels. While it is null, contains accepts every point and drawing is
	 * not clipped.
	 */
	public RectF bounds;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Four line segments of four floats each, one along each edge of the bitmap.
	 */
	private float[] cornerLines;
	/**
	 * Bitmap-sized rectangle at the origin. drawContent draws nothing while it is null.
	 */
	private RectF imageRect;
	private RectF frameRect;
	private int color = Color.WHITE;
	private NinePatchDrawable border = null;
	public float strokeScale = 1;
	public float scale = 1;
	public float dragX = 0;
	public float dragY = 0;
	public float strokeWidth = 2;
	private boolean bordered;
	private Paint linePaint;
	private Paint selectionPaint;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
	private int padding;
	private Boolean canDrawLines;

	public ImageSticker(Context context) {
		super(context);
		// The density bucket must be set before computeInset, because the border width there reads
		// this.density.
		computeDensityScale(BitmapHelper.getInstance().getScale());
		computeInset(context.getResources().getDisplayMetrics().densityDpi, false);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(color);
		// Matches the half-stroke offset of cornerLines in layoutBitmap, so each line lies fully
		// inside the bitmap edge.
		linePaint.setStrokeWidth(density * 24);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setDither(true);
		bordered = true;
		selectionPaint = new Paint();
		// Converts 2 dp with the display density, not the bucketed field, so display density 3
		// gives 6 pixels.
		strokeWidth = strokeWidth * context.getResources().getDisplayMetrics().density;
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(strokeWidth);
		selectionPaint.setAntiAlias(true);
		selectionPaint.setColor(0xFF2196F3);
	}

	@Override
	public boolean contains(float x, float y) {
		if (bounds != null) {
			return bounds.contains(x, y);
		} else {
			return true;
		}
	}

	public void applyCorners(PointF []cornerPoints, Anchor anchor, int padding){
		// Only points 0 and 2 are read, as opposite corners in percent.
		if (cornerPoints == null || cornerPoints.length != 4 || anchor == null){
			return;
		}
		// Corners (20, 10) and (60, 50) give x = (20 + (60 - 20) / 2) / 100 = 0.4 and y = 0.3. The
		// anchor is the argument, not the field.
		anchor.x = anchor.defaultX = (cornerPoints[0].x + (cornerPoints[2].x - cornerPoints[0].x) / 2) / 100;
		anchor.y = anchor.defaultY = (cornerPoints[0].y + (cornerPoints[2].y - cornerPoints[0].y) / 2) / 100;
		applyCornersPadded(cornerPoints, padding);
	}

	public void applyCornersPadded(PointF []cornerPoints, int padding){
		this.padding = padding;
		if (padding > 0) {
			// viewWidth 1000 with padding 20 gives width 960.
			width = viewWidth - (padding << 1);
			height = viewHeight - (padding << 1);
			bounds = new RectF(cornerPoints[0].x * width / 100, cornerPoints[0].y * height / 100,
					cornerPoints[2].x * width / 100, cornerPoints[2].y * height / 100);
			// Net effect of the eight edge changes: left and top move by twice the padding, while
			// right and bottom keep their scaled values. With width 960 and padding 20, a 0%
			// corner lands at 40 and a 50% corner at 480.
			bounds.left += padding;
			bounds.top += padding;
			bounds.right += padding;
			bounds.bottom += padding;
			bounds.left += padding;
			bounds.top += padding;
			bounds.right -= padding;
			bounds.bottom -= padding;
			// Re-centres a bitmap that is already laid out. With padding 0 or less, the offsets
			// are left alone.
			if (imageRect != null) {
				offsetX = anchor.x * width - imageRect.width() / 2 + padding;
				offsetY = anchor.y * height - imageRect.height() / 2 + padding;
			}
		}
		else{
			width = viewWidth;
			height = viewHeight;
			bounds = new RectF(cornerPoints[0].x * width / 100, cornerPoints[0].y * height / 100,
					cornerPoints[2].x * width / 100, cornerPoints[2].y * height / 100);
		}
	}

	public int getWidth(){
		if (bounds != null){
			return Math.round(bounds.width());
		}
		return width;
	}

	public int getHeight(){
		if (bounds != null){
			return Math.round(bounds.height());
		}
		return height;
	}

	public void setBordered(boolean bordered){
		this.bordered = bordered;
	}

	public void setColor(int color) {
		// A transparent colour turns the border off, which hides the corner lines. Any other colour
		// turns it on.
		setBordered(color != Color.TRANSPARENT);
		this.linePaint.setColor(this.color = color);
	}

	@Override
	public void onChange() {

	}

	public boolean isBordered(){
		return bordered;
	}

	public int getPadding(){
		return padding;
	}

	/**
	 * Rounds the scale up into a bucket, so 1.75 gives 2. A scale below 1 or above 3 keeps 1.
	 */
	public float computeDensityScale(float scale) {
		this.density = 1;
		if (scale == 1){
			density = 1;
		}
		if (scale > 1 && scale <= 1.5){
			density = 1.5f;
		}
		if (scale > 1.5 && scale <= 2){
			density = 2;
		}
		if (scale > 2 && scale <= 3){
			density = 3;
		}
		return density;
	}

	public void computeInset(int density, boolean scaled){
		// The parameter is a dpi constant that shadows the density field, so the field is read
		// through this. At density 2 the border width is 12.
		float borderWidth = scaled ? strokeScale * 24 / 2 : this.density * 24 / 2;
		switch (density){
			case DisplayMetrics.DENSITY_LOW:{
				inset = -1;
				break;
			}
			case DisplayMetrics.DENSITY_MEDIUM:{
				inset = -2;
				break;
			}
			case DisplayMetrics.DENSITY_HIGH:{
				inset = -3;
				break;
			}
			case DisplayMetrics.DENSITY_XHIGH:{
				inset = -4;
				break;
			}
			case DisplayMetrics.DENSITY_XXHIGH:{
				inset = -4;
				break;
			}
			// Dpi values not listed here fall back to -3.
			default: inset = -3;
		}
		// RectF.inset with a negative value grows the rectangle. At density 2 on an xhigh screen,
		// the bordered inset is -4 - 24 = -28.
		borderedInset = (int)((inset - Math.floor(borderWidth)));
	}

	public void setStrokeWidth(float strokeWidth) {
		// Takes a multiplier, not pixels, and changes only the corner-line paint.
		linePaint.setStrokeWidth(strokeWidth * 24);
	}

	public void flip(boolean horizontal){
		if (horizontal){
			flipX = -flipX;
		}
		else{
			flipY = -flipY;
		}
	}

	private Rect toRect(RectF rect){
		return new Rect(Math.round(rect.left),Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
	}

	private RectF layoutBitmap(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		RectF rect = new RectF(0, 0, width, height);
		// At density 2 the half stroke is 24, so a 48-pixel line centred 24 pixels in covers the
		// band from 0 to 48.
		float halfStroke = density * 24 / 2;
		cornerLines = new float[]{
				rect.left, rect.top + halfStroke, rect.right, rect.top + halfStroke,
				rect.left, rect.bottom - halfStroke, rect.right, rect.bottom - halfStroke,
				rect.left + halfStroke, rect.top, rect.left + halfStroke, rect.bottom,
				rect.right - halfStroke, rect.top, rect.right - halfStroke, rect.bottom
		};
		// Eight outline points followed by the centre, as x/y pairs
		basePoints = new float []{ 0, 0, width / 2f, 0, width, 0, width, height / 2f,
			width, height, width / 2f, height, 0, height, 0, height / 2f, width / 2f, height / 2f };
		// points must keep the same 18 slots as basePoints, because mapPoints writes into it.
		points = basePoints.clone();
		// Only unfitted layout records the base size. Fitted layout sizes the border from the
		// earlier baseWidth and baseHeight.
		if (!fitted) {
			baseWidth = width;
			baseHeight = height;
			if (bordered) {
				rect.inset(borderedInset, borderedInset);
			} else {
				rect.inset(inset, inset);
			}
			if (border != null) {
				border.setBounds(toRect(rect));
			}
		} else {
			RectF selectRect = new RectF(0, 0, baseWidth, baseHeight);
			if (bordered) {
				selectRect.inset(borderedInset, borderedInset);
			} else {
				selectRect.inset(inset, inset);
			}
			if (border != null) {
				border.setBounds(toRect(selectRect));
			}
			// The frame is one full stroke wider than the base size but keeps the base height.
			float frameBorder = strokeScale * 24 / 2;
			float frameWidth = baseWidth + frameBorder * 2;
			float frameHeight = baseHeight;
			frameRect = new RectF(0, 0, frameWidth, frameHeight);
		}
		// Returns the plain bitmap size; the insets only affect the border bounds.
		return new RectF(0, 0, width, height);
	}

	public void setBitmap(Bitmap bitmap, boolean fitted) {
		if (bitmap == null || bitmap.isRecycled()){
			return;
		}
		onChange();
		this.bitmap = bitmap;
		// layoutBitmap branches on the fitted field, not on this parameter. The parameter only
		// decides whether extraX and extraY are set.
		imageRect = layoutBitmap(bitmap);
		if (fitted) {
			// This needs a non-null anchor and frameRect, and frameRect is set only by the
			// fitted branch of layoutBitmap.
			extraX = anchor.x * width - frameRect.width() / 2 + padding;
			extraY = anchor.y * height - frameRect.height() / 2 + padding;
		}
		// With anchor.x 0.4, width 960, a 200-pixel image and padding 20, this gives 384 - 100 +
		// 20 = 304.
		offsetX = anchor.x * width - imageRect.width() / 2 + padding;
		offsetY = anchor.y * height - imageRect.height() / 2 + padding;
	}

	private void drawFrame(Canvas canvas){
		if (border != null) {
			canvas.save();
			Matrix drawMatrix = new Matrix();
			// Reads the scale field, not zoom, and keeps drawContent's order of steps: scale,
			// flip, rotate, then translate.
			drawMatrix.postScale(scale, scale, frameRect.width() / 2, frameRect.height() / 2);
			drawMatrix.postScale(flipX, flipY, frameRect.width() / 2, frameRect.height() / 2);
			drawMatrix.postRotate(rotation, frameRect.width() / 2, frameRect.height() / 2);
			drawMatrix.postTranslate(translateX + extraX, translateY + extraY);
			canvas.concat(drawMatrix);
			border.draw(canvas);
			canvas.restore();
		}
	}

	public void drawWithMask(Canvas canvas, Bitmap background, Bitmap mask, float scale, Bitmap maskBorder){
		// The mask is drawn plainly, scaled so its width fills the canvas times scale. A 540-pixel
		// mask on a 1080-pixel canvas at scale 1 is doubled.
		bitmapPaint.setXfermode(null);
		drawCentered(mask, canvas, bitmapPaint, scale * canvas.getWidth() / mask.getWidth());
		// SRC_IN keeps only the parts of each later draw that fall on pixels already present, so
		// the background and the content appear only inside the mask.
		bitmapPaint.setXfermode(srcInMode);
		PhotoEditView.drawBitmapFit(background, canvas, bitmapPaint, width, height);
		// showMask true keeps the corner lines out of the masked result.
		drawContent(canvas, bitmapPaint, true);
		// DST_ATOP draws the background around the masked result, keeps the existing pixels where
		// the two overlap, and takes its alpha from the background.
		bitmapPaint.setXfermode(dstAtopMode);
		PhotoEditView.drawBitmapFit(background, canvas, bitmapPaint, width, height);
		if (color != Color.TRANSPARENT && maskBorder != null) {
			// Scaled by the mask width, so the border lines up with the mask when both are the
			// same size.
			drawCenteredTinted(maskBorder, canvas, bitmapPaint, scale * canvas.getWidth() / mask.getWidth());
		}
	}

	private void drawCentered(Bitmap image, Canvas canvas, Paint paint, float scale){
		Matrix m = new Matrix();
		float centerX = canvas.getWidth() / 2;
		float centerY = canvas.getHeight() / 2;
		// Translates first so the image centre sits on the canvas centre, then scales about that
		// point.
		m.postTranslate(centerX - image.getWidth() / 2, centerY - image.getHeight() / 2);
		m.postScale(scale, scale, centerX, centerY);
		canvas.drawBitmap(image, m, paint);
	}

	private void drawCenteredTinted(Bitmap image, Canvas canvas, Paint paint, float scale){
		// Changes bitmapPaint itself, which is what the one caller passes. A paint colour tints
		// only ALPHA_8 bitmaps.
		bitmapPaint.setColor(color);
		bitmapPaint.setXfermode(null);
		canvas.save();
		Matrix m = new Matrix();
		float centerX = canvas.getWidth() / 2;
		float centerY = canvas.getHeight() / 2;
		m.postTranslate(centerX - image.getWidth() / 2, centerY - image.getHeight() / 2);
		m.postScale(scale, scale, centerX, centerY);
		canvas.drawBitmap(image, m, paint);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas){
		drawContent(canvas, null, false);
	}

	public void drawContent(Canvas canvas, Paint paint, boolean showMask) {
		// Nothing is drawn until setBitmap has laid out a bitmap.
		if (imageRect == null){
			return;
		}
		canvas.save();
		if (bounds != null){
			canvas.clipRect(bounds);
		}
		matrix.reset();
		if (!fitted) {
			// Zoom applies only to unfitted items.
			matrix.postScale(zoom, zoom, imageRect.width() / 2, imageRect.height() / 2);
		}
		matrix.postScale(flipX, flipY, imageRect.width() / 2, imageRect.height() / 2);
		matrix.postRotate(rotation, imageRect.width() / 2, imageRect.height() / 2);
		matrix.postTranslate(translateX + offsetX, translateY + offsetY);
		// Mapping the points on every draw keeps points current for scale() and isOffscreen().
		matrix.mapPoints(points, basePoints);
		if (isOffscreen(points)) {
			// Only the first off-screen frame marks the item dirty and saves its position. Later
			// frames change nothing until it is visible again.
			if (!wasOffscreen) {
				dirty = true;
				saveLastPosition();
				wasOffscreen = true;
			}
		}
		else{
			dirty = wasOffscreen = false;
		}
		if (fitted){
			// drawFrame restores the canvas, so the content matrix starts from view coordinates
			// instead of the frame's transform (and keeps an outer scale, as a save has).
			drawFrame(canvas);
			canvas.concat(matrix);
		}
		else {
			canvas.concat(matrix);
			if (border != null) {
				border.draw(canvas);
			}
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
		if (bordered && !showMask){
			canvas.drawLines(cornerLines, linePaint);
		}
		canvas.restore();
		// Drawn after the restore, so it is neither clipped nor transformed. Each edge is moved in
		// by half the stroke.
		if (showBounds && bounds != null){
			canvas.save();
			if (canDrawLines == null){
				canDrawLines = HardwareAccelerationChecker.getInstance().isHardwareAccelerated(canvas);
			}
			if (canDrawLines){
				// Four segments: the left, bottom, right and top edges.
				canvas.drawLines(new float[]{
						bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2,
						bounds.left + strokeWidth / 2, bounds.bottom - strokeWidth / 2,
						bounds.left + strokeWidth / 2, bounds.bottom - strokeWidth / 2,
						bounds.right - strokeWidth / 2, bounds.bottom - strokeWidth / 2,
						bounds.right - strokeWidth / 2, bounds.bottom - strokeWidth / 2,
						bounds.right - strokeWidth / 2, bounds.top + strokeWidth / 2,
						bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2,
						bounds.right - strokeWidth / 2, bounds.top + strokeWidth / 2
				}, selectionPaint);
			}
			else{
				Path boundsPath = new Path();
				boundsPath.moveTo(bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2);
				boundsPath.lineTo(bounds.left + strokeWidth / 2, bounds.bottom - strokeWidth / 2);
				boundsPath.lineTo(bounds.right - strokeWidth / 2, bounds.bottom - strokeWidth / 2);
				boundsPath.lineTo(bounds.right - strokeWidth / 2, bounds.top + strokeWidth / 2);
				boundsPath.close();
				canvas.drawPath(boundsPath, selectionPaint);
			}
			canvas.restore();
		}
	}

	public void rotateStep(int rotation) {
		// Degrees, as drawContent passes them to postRotate.
		this.rotation += rotation;
	}

	@Override
	public void rotate(float rotation){
		this.rotation += rotation;
	}

	@Override
	public boolean scale(float scaleFactor){
		// points is filled by drawContent, so scaling is refused before the first draw.
		if (points == null){
			return false;
		}
		Matrix m = new Matrix(matrix);
		// Scales a copy about the mapped centre in slots 16 and 17, which leaves the live matrix
		// unchanged.
		m.postScale(scaleFactor, scaleFactor, points[16], points[17]);
		float[] p = basePoints.clone();
		m.mapPoints(p, basePoints);
		// top measures the left side (slots 0-1 to 12-13), and bottom measures the top side (slots
		// 0-1 to 4-5).
		float top = distance(p[0], p[1], p[12], p[13]);
		float bottom = distance(p[0], p[1], p[4], p[5]);
		float distance = top >= bottom ? top : bottom;
		// The limit is three times the larger of width and height. Because the test is negated, a
		// NaN distance also takes this branch. In a 960 cell, a side that would reach 3000 is
		// refused.
		if (!(distance <= (height >= width ? height : width) * 3)){
			if (scaleFactor < 1){
				// Past the limit only shrinking is accepted, so an oversized item can still be
				// made smaller.
				zoom *= scaleFactor;
				savedZoom = zoom;
				return true;
			}
			return false;
		} else {
			zoom *= scaleFactor;
			savedZoom = zoom;
			return true;
		}
	}

	/**
	 * The copy shares the same layer and anchor objects and gets its own bounds. It gets no
	 * bitmap, so it draws nothing until setBitmap is called. The final setColor call recomputes
	 * bordered from the colour, which replaces the value copied above.
	 */
	public ImageSticker copy(Context context) {
		ImageSticker copy = new ImageSticker(context);
		// A fresh matrix stops the copy's drawContent from rewriting the original's matrix.
		copy.matrix = new Matrix();
		copy.opacity = opacity;
		copy.translateX = translateX;
		copy.translateY = translateY;
		copy.dragX = dragX;
		copy.dragY = dragY;
		copy.flipX = flipX;
		copy.flipY = flipY;
		copy.rotation = rotation;
		copy.pivotX = getPivotX();
		copy.pivotY = getPivotY();
		copy.zoom = zoom;
		copy.originX = getOriginX();
		copy.skewX = skewX;
		copy.skewY = skewY;
		copy.layer = layer;
		copy.anchor = anchor;
		copy.savedZoom = savedZoom;
		copy.bordered = bordered;
		copy.borderedInset = borderedInset;
		copy.inset = inset;
		copy.baseWidth = baseWidth;
		copy.baseHeight = baseHeight;
		if (bounds != null){
			copy.bounds = new RectF(bounds);
		}
		copy.height = height;
		copy.width = width;
		copy.viewWidth = viewWidth;
		copy.viewHeight = viewHeight;
		copy.padding = padding;
		copy.setColor(color);
		return copy;
	}

	@Override
	public void translate(float dx, float dy) {
		// The raw totals keep growing while translate stays at 0, so the item jumps straight to
		// the full drag. With padding 16, a drag of 10 gives 0 and a drag of 20 gives 20.
		dragY += dy;
		dragX += dx;
		translateY = Math.abs(dragY) < PhotoEditView.padding ? 0 : dragY;
		translateX = Math.abs(dragX) < PhotoEditView.padding ? 0 : dragX;
	}

	public void saveLastPosition(){
		savedX = (int)translateX;
		savedY = (int)translateY;
	}

	@Override
	public void restorePosition(){
		// Clearing both flags lets the next off-screen frame save a position again.
		dirty = false;
		wasOffscreen = false;
		translateX = savedX;
		translateY = savedY;
		// Drag totals match the restored point, so later drags continue from there.
		dragX = savedX;
		dragY = savedY;
	}

	// Off-screen unless the centre or a point of the outline shrunk to 75% lies inside the view
	public boolean isOffscreen(float[] points){
		// Uses width and height, not bounds, with strict comparisons, so a point exactly on an
		// edge counts as outside.
		if (points[16] > 0 && points[16] < width && points[17] > 0 && points[17] < height){
			return false;
		}
		float []testPoints = new float[18];
		hitMatrix.reset();
		// Pulls every point a quarter of the way toward the centre before testing it.
		hitMatrix.postScale(.75f, .75f, points[16], points[17]);
		hitMatrix.mapPoints(testPoints, points);
		if (testPoints[0] > 0 && testPoints[0] < width && testPoints[1] > 0 && testPoints[1] < height){
			return false;
		}
		if (testPoints[2] > 0 && testPoints[2] < width && testPoints[3] > 0 && testPoints[3] < height){
			return false;
		}
		if (testPoints[4] > 0 && testPoints[4] < width && testPoints[5] > 0 && testPoints[5] < height){
			return false;
		}
		if (testPoints[6] > 0 && testPoints[6] < width && testPoints[7] > 0 && testPoints[7] < height){
			return false;
		}
		if (testPoints[8] > 0 && testPoints[8] < width && testPoints[9] > 0 && testPoints[9] < height){
			return false;
		}
		if (testPoints[10] > 0 && testPoints[10] < width && testPoints[11] > 0 && testPoints[11] < height){
			return false;
		}
		if (testPoints[12] > 0 && testPoints[12] < width && testPoints[13] > 0 && testPoints[13] < height){
			return false;
		}
		if (testPoints[14] > 0 && testPoints[14] < width && testPoints[15] > 0 && testPoints[15] < height){
			return false;
		}
		// Reached only when the centre and all eight shrunk outline points lie outside.
		return true;
	}

	@Override
	public boolean reset() {
		if (anchor != null) {
			wasOffscreen = dirty = false;
			translateX = 0;
			translateY = 0;
			dragX = 0;
			dragY = 0;
			// Only savedZoom is cleared to -1; zoom keeps its value.
			savedZoom = -1;
			anchor.x = anchor.defaultX;
			anchor.y = anchor.defaultY;
			rotation = baseRotation = anchor.defaultRotation;
			flipY = flipX = 1;
			return true;
		}
		else{
			return super.reset();
		}
	}
}
