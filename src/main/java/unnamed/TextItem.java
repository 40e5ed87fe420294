/*
 * Renders a text into an offscreen bitmap and draws that bitmap onto the editor canvas through the
 * inherited matrix. drawText rebuilds the bitmap when needsRedraw is set, when the bitmap is
 * missing or recycled, or when captureState() no longer equals lastState. buildTextBitmap sizes
 * the text from canvasWidth, wraps it with StaticLayout, paints a band or rounded background, then
 * an optional outline and the fill, and resets the reference points. Setters only change fields; a
 * change reaches the bitmap at the next draw through the state comparison.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text on the canvas. The text is rendered with its colour, font, alignment, background and
 * border into textBitmap, which is drawn through matrix about the item's centre. Snap text spans
 * the canvas width on a dark band and moves only up and down.
 */
public class TextItem extends CanvasItem {
    // Text size as a part of the canvas width
    private static final float TEXT_SIZE = .1f;
    /**
     * Used when fullWidth is set, e.g. a 1000 px canvas gives 60 px text instead of 100 px.
     */
    private static final float SNAP_TEXT_SIZE = .06f;
    /**
     * A translucent black in ARGB that fills the whole bitmap behind full-width text.
     */
    private static final int SNAP_BAND = 0x99000000;

    // Kept by PhotoEditView: the last draw ran out of memory, its snapshot is not valid, the
    // bitmap must be built again
    public boolean drawFailed;
    public boolean stateStale;
    /**
     * Forces a rebuild at the next draw; only buildTextBitmap clears it.
     */
    public boolean needsRedraw;
    // What textBitmap shows, as captured after the last good draw
    public String lastState;

    public boolean snap;
    /**
     * The only one of the three flags that buildTextBitmap reads.
     */
    public boolean fullWidth;
    // The text band fits the photo's width, so the text takes no background of its own
    public boolean fitPhoto;
    public int textColor = Color.WHITE;
    // Background colour, 2 = none
    public int bgColor = 2;
    // Border colour, -21 = none
    public int borderColor = -21;
    public Bitmap textBitmap;

    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    // An entry of FontTable.fonts
    private int fontId = FontTable.fonts[0];
    private boolean staticText;
    /**
     * Reused for every build; it ends each build in FILL style with the text colour.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filtering smooths the bitmap when the matrix scales or rotates it.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TextItem(Context context, String text, boolean snap) {
        super(context);
        this.text = text;
        // The chained assignment gives snap, fullWidth and fitPhoto the same value.
        this.snap = fullWidth = fitPhoto = snap;
    }

    @Override
    public void draw(Canvas canvas) {
        drawText(canvas);
    }

    /**
     * Builds the bitmap again when what it shows has changed, then draws it scaled and rotated
     * about the item's centre, which sits at the pivot of the canvas moved by the offsets.
     */
    public void drawText(Canvas canvas) {
        // The cheap checks come first; the rebuild must happen before getWidth, since a null
        // bitmap would throw.
        if (needsRedraw || textBitmap == null || textBitmap.isRecycled() || !captureState().equals(lastState)) {
            buildTextBitmap();
        }
        float w = textBitmap.getWidth();
        float h = textBitmap.getHeight();
        // Scale and rotation pivot on the bitmap's centre, then the translation puts that centre
        // at the target; e.g. canvas 1000x800, pivot 0.5, no offsets and a 300x100 bitmap
        // translate by (350, 350).
        matrix.reset();
        matrix.postScale(currentScale, currentScale, w / 2, h / 2);
        matrix.postRotate(rotation, w / 2, h / 2);
        matrix.postTranslate(canvasWidth * pivotX + offsetX - w / 2, canvasHeight * pivotY + offsetY - h / 2);
        // Maps the nine reference points into canvas coordinates so they follow the drawn bitmap.
        matrix.mapPoints(points, basePoints);
        canvas.drawBitmap(textBitmap, matrix, bitmapPaint);
    }

    public void buildTextBitmap() {
        paint.setTypeface(FontTable.getTypeface(fontId));
        // e.g. canvasWidth 1000, not full width: size 100, pad round(33.3) = 33, maxWidth 934.
        paint.setTextSize(canvasWidth * (fullWidth ? SNAP_TEXT_SIZE : TEXT_SIZE));
        int pad = Math.round(paint.getTextSize() / 3);
        int maxWidth = canvasWidth - 2 * pad;
        int textWidth = fullWidth ? maxWidth
                : Math.min((int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)), maxWidth);
        // Spacing multiplier 1, no extra spacing and no font padding, so the height is just the
        // wrapped lines.
        StaticLayout layout = new StaticLayout(text, paint, textWidth, alignment, 1, 0, false);
        int w = fullWidth ? canvasWidth : textWidth + 2 * pad;
        int h = layout.getHeight() + 2 * pad;

        // The old pixels are freed before the replacement is made, which keeps two bitmaps from
        // being held at once.
        if (textBitmap != null) {
            textBitmap.recycle();
        }
        textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        if (fullWidth) {
            canvas.drawColor(SNAP_BAND);
        } else if (bgColor != 2) {
            paint.setColor(bgColor);
            canvas.drawRoundRect(new RectF(0, 0, w, h), pad, pad, paint);
        }
        // Both width rules leave (w - textWidth) / 2 equal to pad, so the text sits one pad in
        // from the left and the top.
        canvas.translate((w - textWidth) / 2f, pad);
        // The outline is stroked first and the fill drawn over it, so only the part of the stroke
        // outside the glyphs shows; width is size / 8, e.g. 12.5 px at size 100.
        if (borderColor != -21) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(paint.getTextSize() / 8);
            paint.setColor(borderColor);
            layout.draw(canvas);
            // Restored because the same paint draws the fill next.
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(textColor);
        layout.draw(canvas);

        // x,y pairs for the top-left, top-middle, top-right, right-middle, bottom-right,
        // bottom-middle, bottom-left and left-middle points, then the centre.
        basePoints = new float[]{0, 0, w / 2f, 0, w, 0, w, h / 2f, w, h, w / 2f, h, 0, h, 0, h / 2f, w / 2f, h / 2f};
        // Allocated once; later draws overwrite it through mapPoints, and its length of 18 never
        // changes.
        if (points == null) {
            points = basePoints.clone();
        }
        needsRedraw = false;
    }

    public String captureState() {
        // Scale, rotation and offsets are left out because the matrix applies them; canvasWidth is
        // included because it sets the text size.
        return text + '\n' + textColor + ',' + bgColor + ',' + borderColor + ',' + fontId + ',' + alignment + ',' + canvasWidth;
    }

    public boolean isStatic() {
        return staticText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        textColor = color;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    @Override
    public void release() {
        // After this the bitmap is null, so the next drawText rebuilds it.
        if (textBitmap != null) {
            textBitmap.recycle();
            textBitmap = null;
        }
    }
}
