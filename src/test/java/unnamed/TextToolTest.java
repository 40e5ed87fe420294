/*
 * Tests the text and snap tools of PhotoActivity on Robolectric with native graphics. type() opens
 * an editor by its tool button, fills its input and closes it with OK or back. onlyText() finds
 * the one TextItem on the canvas, pixels() draws the canvas and counts the pixels near a colour,
 * and panel() finds a style tab by its fragment tag. The tests cover drawing, colour and
 * alignment, deletion by empty text, full-width snap text with two-finger rotation, and back
 * keeping what was typed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;
import com.renlara.instafit.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    private PhotoActivity activity;
    private PhotoEditView canvas;

    /**
     * Every test starts the same way: storage permission, then the activity, then an idle looper
     * so setup posts have run before the canvas is taken.
     */
    @Before
    public void start() {
        TestMedia.grantStoragePermissions();
        activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        canvas = activity.getPhotoEditor().canvas;
    }

    // Opens the editor with the tool, types the text and leaves through OK (or back)
    private void type(int tool, int input, String text, boolean back) {
        activity.findViewById(tool).performClick();
        ((EditText) activity.findViewById(input)).setText(text);
        // Back leaves through the activity rather than the OK button. Both paths are idled
        // afterwards, so posted work has run before the caller checks.
        if (back) {
            activity.onBackPressed();
        } else {
            activity.findViewById(R.id.text_ok).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when the canvas holds no TextItem and fails the test at a second one, so
     * callers can rely on there being at most one.
     */
    private TextItem onlyText() {
        TextItem found = null;
        for (CanvasItem item : canvas.getItems()) {
            if (item instanceof TextItem) {
                assertNull(found);
                found = (TextItem) item;
            }
        }
        return found;
    }

    // Pixels of the drawn canvas within 40 of the colour on each channel
    private int pixels(int color) {
        // A pixel counts only when red, green and blue are each strictly within 40 of the colour;
        // alpha is not compared. For 0xFF5722 (255, 87, 34), a pixel of (250, 100, 30) differs by
        // 5, 13 and 4 and is counted.
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int p = shot.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 40 && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    private View panel(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // With no fragment under that tag, this fails with the tag as the message instead of a
        // later null dereference.
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    @Test
    public void typedTextIsDrawnOnTheCanvasAndStyledThroughThePanel() {
        type(R.id.text, R.id.text_input, "Hello", false);

        TextItem item = onlyText();
        assertEquals("Hello", item.getText());
        assertTrue(item.selected);
        // New text starts out selected and drawn in white.
        assertTrue(pixels(Color.WHITE) > 0);

        // Colour tab: the swatch of a colour is tapped
        int position = 0;
        // White swatches are skipped, so the chosen colour differs from the starting one and its
        // effect can be counted.
        while (AppConstants.TEXT_COLORS[position] == Color.WHITE) {
            position++;
        }
        int color = AppConstants.TEXT_COLORS[position];
        RecyclerView colors = (RecyclerView) panel("textColor");
        // The click goes to the gallery_item view inside the swatch cell, not to the cell itself.
        colors.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_item).performClick();
        assertEquals(color, item.textColor);
        assertTrue(pixels(color) > pixels(Color.WHITE));

        // Alignment tab: right, shown on a text whose first line is short
        item.setText("I\nWWWW");
        activity.findViewById(R.id.textAlign).performClick();
        ShadowLooper.idleMainLooper();
        panel("textAlign").findViewById(R.id.textRight).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, item.getAlignment());
        // The count is unused; the call only draws the canvas before textBitmap is read.
        pixels(color);
        // The short first line now ends at the right edge of the text
        Bitmap text = item.textBitmap;
        // Scans the row at a quarter of the bitmap height, inside the first of the two lines, for
        // the rightmost pixel with alpha over 128. For a width of 400 that pixel must lie past
        // 300.
        int right = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            if (Color.alpha(text.getPixel(x, text.getHeight() / 4)) > 128) {
                right = x;
            }
        }
        assertTrue(right > text.getWidth() * 3 / 4);
    }

    @Test
    public void emptyTextDeletesTheEditedTextButAddsNothingNew() {
        // OK on empty text, with no item being edited, adds nothing and hides the editor.
        type(R.id.text, R.id.text_input, "", false);
        assertNull(onlyText());
        assertEquals(View.GONE, activity.findViewById(R.id.text_layout).getVisibility());

        type(R.id.text, R.id.text_input, "Hello", false);
        // The edit handle sits on the top right corner of the drawn text
        TextItem item = onlyText();
        pixels(Color.WHITE);
        // A down event at the item's coordinate pair 4 and 5 reopens the editor with the text
        // loaded. OK on the emptied input then removes the item.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, item.points[4], item.points[5], 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_layout).getVisibility());
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.text_input)).getText().toString());
        ((EditText) activity.findViewById(R.id.text_input)).setText("");
        activity.findViewById(R.id.text_ok).performClick();
        assertNull(onlyText());
    }

    @Test
    public void snapTextSpansTheCanvasWidthAndTurnsWithTwoFingers() {
        type(R.id.snap, R.id.text_input_snap, "Snap", false);
        TextItem item = onlyText();
        assertTrue(item.snap && item.fullWidth);
        // Draws the canvas before the width is compared; the count is unused.
        pixels(Color.WHITE);
        assertEquals(canvas.getWidth(), item.getDisplayWidth());

        // Two fingers on the text turn by 10 degrees at each of three moves
        float[] centre = item.getCenter();
        // The first finger lands 100 px left of the centre, where pointer 0 of twoFingers sits at
        // angle 0, so the two-pointer events go on from the same spot.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centre[0] - 100, centre[1], 0));
        twoFingers(MotionEvent.ACTION_POINTER_2_DOWN, centre, 0);
        // Two moves at 0 come before 10, 20 and 30, so the pair ends 30 degrees from where it
        // started. The sign of the rotation is not checked, and 2 degrees of slack are allowed.
        for (int angle : new int[]{0, 0, 10, 20, 30}) {
            twoFingers(MotionEvent.ACTION_MOVE, centre, angle);
        }
        assertEquals(30, Math.abs(item.rotation), 2);
    }

    // Two pointers 200 px apart about the centre, on a line at the angle in degrees
    private void twoFingers(int action, float[] centre, int angle) {
        // At 30 degrees, dx is about 86.6 and dy is 50. The pointers sit at the centre minus and
        // plus that offset, 200 px apart.
        float dx = (float) (100 * Math.cos(Math.toRadians(angle))), dy = (float) (100 * Math.sin(Math.toRadians(angle)));
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = centre[0] + (i == 0 ? -dx : dx);
            at[i].y = centre[1] + (i == 0 ? -dy : dy);
        }
        // Both pointers go in one event with ids 0 and 1 and x and y precision 1; every other
        // state, flag and source is 0.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void backKeepsTheTypedText() {
        // Leaving by back still commits the text, and the editor is no longer visible.
        type(R.id.text, R.id.text_input, "Kept", true);
        assertEquals("Kept", onlyText().getText());
        assertFalse(activity.findViewById(R.id.text_layout).getVisibility() == View.VISIBLE);
    }
}
