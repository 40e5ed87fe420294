/*
 * A FrameLayout that records the system window insets it receives and paints a foreground drawable
 * over the four inset strips around its edges. The constructor reads the drawable from styled
 * attributes and installs an insets listener. The listener stores the insets in a Rect, calls the
 * onInsetsChanged hook, turns drawing on or off, requests a redraw and consumes the insets. draw()
 * then paints the strips over the children. Attaching and detaching set and clear the drawable's
 * callback.
 */
package android.support.design.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.R;

public class ScrimInsetsFrameLayout extends FrameLayout {
    Drawable insetForeground;
    Rect insets;
    /**
     * Reused for every strip bound in draw(), so painting allocates no Rect per frame.
     */
    private Rect tempRect = new Rect();

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, R.style.Widget_Design_ScrimInsetsFrameLayout);
        this.insetForeground = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();
        // Drawing starts off, so draw() is skipped until the insets listener finds both insets and
        // a foreground drawable.
        setWillNotDraw(true);
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                boolean z = true;
                if (ScrimInsetsFrameLayout.this.insets == null) {
                    // Created lazily on the first dispatch; until then insets stays null and
                    // draw() paints nothing.
                    ScrimInsetsFrameLayout.this.insets = new Rect();
                }
                ScrimInsetsFrameLayout.this.insets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                // Runs after the Rect is updated but before setWillNotDraw changes, so a subclass
                // override sees the new values.
                ScrimInsetsFrameLayout.this.onInsetsChanged(insets);
                // Drawing is enabled only when hasSystemWindowInsets() holds and a foreground drawable exists;
                // otherwise draw() work is skipped.
                if (insets.hasSystemWindowInsets() && ScrimInsetsFrameLayout.this.insetForeground != null) {
                    z = false;
                }
                ScrimInsetsFrameLayout.this.setWillNotDraw(z);
                ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);
                // The consumed insets are returned, so the system window insets are marked as
                // handled by this view.
                return insets.consumeSystemWindowInsets();
            }
        });
    }

    /**
     * Empty hook for subclasses; called on every insets dispatch.
     */
    protected void onInsetsChanged(WindowInsetsCompat insets) {
    }

    public void draw(Canvas canvas) {
        // The children are drawn first, so the strips are painted on top of them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (this.insets != null && this.insetForeground != null) {
            int sc = canvas.save();
            // Shifting by the scroll offset keeps the strips on the visible edges even when the
            // content is scrolled.
            canvas.translate((float) getScrollX(), (float) getScrollY());
            // With a 1080x1920 view and insets top 63 and bottom 126, the top strip is
            // (0,0,1080,63) and the bottom strip is (0,1794,1080,1920).
            this.tempRect.set(0, 0, width, this.insets.top);
            this.insetForeground.setBounds(this.tempRect);
            this.insetForeground.draw(canvas);
            this.tempRect.set(0, height - this.insets.bottom, width, height);
            this.insetForeground.setBounds(this.tempRect);
            this.insetForeground.draw(canvas);
            // The side strips run only from insets.top to height minus insets.bottom, so the
            // corners are not painted a second time.
            this.tempRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
            this.insetForeground.setBounds(this.tempRect);
            this.insetForeground.draw(canvas);
            this.tempRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
            this.insetForeground.setBounds(this.tempRect);
            this.insetForeground.draw(canvas);
            // Restoring to the saved count undoes the translate before the method returns.
            canvas.restoreToCount(sc);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.insetForeground != null) {
            // Lets the drawable's invalidation requests reach this view while it is attached.
            this.insetForeground.setCallback(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.insetForeground != null) {
            // Cleared on detach, so the drawable no longer calls back into a detached view.
            this.insetForeground.setCallback(null);
        }
    }
}
