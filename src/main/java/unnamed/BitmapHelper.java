/*
 * Decodes drawable resources into bitmaps, creates and scales bitmaps with retries, tints
 * drawables and formats durations. decodeResourceSafe runs decodeResource, which goes through
 * decodeRaw, and then scaleBitmapUniform. That scaling draws into a new bitmap from
 * createBitmapSafe, in StickerPacks.bitmapConfig, and recycles the decoded one, so callers must
 * use only the returned bitmap. decodeScaledResource is a separate two-pass decode that never
 * scales after decoding. tintDrawable and formatDuration are static and need no instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * One shared instance is created at class load.
 */
public class BitmapHelper {
    /**
     * Created eagerly through the private constructor, so getInstance always returns this same
     * object.
     */
    private static BitmapHelper instance = new BitmapHelper();
    private BitmapHelper(){
    };
    public static BitmapHelper getInstance() {
        return instance;
    }
    /**
     * Public and mutable, so any caller may change these on the shared instance.
     */
    public float scale = 1;
    public int sampleSize = 1;
    public int maxSampleSize = 2;
    public float getScale(){
        return scale;
    }
    public Bitmap decodeResource(Context context, int resourceId, BitmapFactory.Options opts, Bitmap bitmap) {

        return decodeRaw(context.getResources(), resourceId, opts, bitmap);
    }
    /**
     * Returns null when the resource id is missing; decodeStream also returns null for data it
     * cannot decode. The stream is closed once decoding returns.
     */
    private Bitmap decodeRaw(Resources resources, int resourceId, BitmapFactory.Options opts, Bitmap bitmap) {
        InputStream inputStream;
        try {
            // An unknown id throws NotFoundException, which ends in a null result rather than an
            // exception.
            inputStream = resources.openRawResource(resourceId);
        } catch(Resources.NotFoundException e){
            e.printStackTrace();
            return null;
        }
        // The result replaces the bitmap parameter; opts may be null, which decodes at full size.
        bitmap = BitmapFactory.decodeStream(inputStream, null, opts);

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
    /**
     * Decodes, then scales by screen density, so density 2.75 turns 100 px into 275 px. After an
     * OutOfMemoryError it retries once at inSampleSize 2, which halves the result, then sets
     * opts.inSampleSize back to 1. If the retry also runs out of memory, the method returns
     * whatever bitmap last held, possibly the argument passed in or an unscaled decode.
     */
    public Bitmap decodeResourceSafe(Context context, int resourceId, BitmapFactory.Options opts, Bitmap bitmap) {

        try {
            // The first attempt decodes with the caller's opts exactly as passed.
            bitmap = decodeResource(context, resourceId, opts, bitmap);
            if(bitmap == null)
                return bitmap;
            //resize to screen density
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // A local that shadows the scale field; the field stays unchanged.
            float scale = metrics.density;

            // An OutOfMemoryError thrown while creating the scaled bitmap also lands in the retry
            // below, not only one thrown while decoding.
            bitmap = scaleBitmapUniform(bitmap, scale);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Only a request to the VM to collect before the retry.
            System.gc();
            try {
                if(opts != null) {
                    // Sampling at 2 halves each side: a 400x300 resource decodes to 200x150, and
                    // density 2 then brings it back to 400x300.
                    opts.inSampleSize = 2;
                    bitmap = decodeResource(context, resourceId, opts, bitmap);
                    // Runs only when the retry decode returns; if it throws, the inner catch
                    // resets inSampleSize instead, so the caller's opts end at 1 either way.
                    opts.inSampleSize = 1;
                } else {
                    // Without opts there is nothing to sample with, so the retry repeats the
                    // full-size decode.
                    bitmap = decodeResource(context, resourceId, opts, bitmap);
                }

                if(bitmap != null) {
                    //resize to screen density
                    Resources res = context.getResources();
                    DisplayMetrics metrics = res.getDisplayMetrics();
                    float scale = metrics.density;
                    bitmap = scaleBitmapUniform(bitmap, scale);
                }
            } catch(OutOfMemoryError oome){
                if(opts != null) {
                    opts.inSampleSize = 1; //reset
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Makes up to three attempts, with garbage collection between them, and returns null if all
     * throw. Only NullPointerException and IllegalArgumentException are caught; an
     * OutOfMemoryError reaches the caller. A null config means ARGB_8888.
     */
    public Bitmap createBitmapSafe(int width, int height, Bitmap.Config bitmapConfig) {

        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        boolean createFailed = false;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
            createFailed = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            createFailed = true;
        }
        if(bitmap == null || createFailed) {
            try {
                System.gc();
                System.gc();
                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                // Cleared only when this second attempt does not throw, so the third attempt runs
                // just after two failures.
                createFailed = false; //retry worked
            } catch(NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if(bitmap == null || createFailed){
            try {
                System.gc();
                System.gc();
                bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            } catch(NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The target size truncates, e.g. 101 px at 0.5 gives 50. On success the input bitmap is
     * recycled and must not be used again; on failure it is left intact and null is returned.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY){
        // A zero side is possible: 1 px at 0.5 truncates to 0. Bitmap.createBitmap then rejects it
        // with IllegalArgumentException on every attempt, and null comes back with the input
        // untouched.
        Bitmap newBitmap = createBitmapSafe((int)(bitmap.getWidth() * scaleX), (int)(bitmap.getHeight() * scaleY), StickerPacks.bitmapConfig);
        if(newBitmap == null)
            return null;
        Canvas canvas = new Canvas(newBitmap);
        Matrix m = new Matrix();
        // The matrix maps the source's full size onto the target, so the whole image fills it.
        m.postScale(scaleX, scaleY);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas,
        // smoothing the resampled pixels alongside the paint's own flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, m, p);
        // The pixels are already copied into newBitmap, so the source can be freed.
        bitmap.recycle();
        return newBitmap;
    }
    public Bitmap scaleBitmapUniform(Bitmap bitmap, float scale){
        return scaleBitmap(bitmap,scale,scale);
    }

    /**
     * Makes two passes over one stream: first bounds only, then the pixels. It uses inSampleSize 2
     * when the longer side exceeds twice maxSize, so 800 px against a 280.8 limit exceeds 561.6
     * and decodes at 400. Sampling is only ever 1 or 2. Returns null if the resource cannot be
     * opened, has no readable bounds, or the stream cannot be reset.
     */
    public Bitmap decodeScaledResource(Context context, int resourceId, float maxSize){ //read actual width and height before use
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In this pass decodeStream allocates no pixels and only fills outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        Bitmap thumbnail = null;
        int width;
        int height;
        boolean inputError = false;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch(Exception e){
            inputError = true;
            e.printStackTrace();
        }

        if(!inputError){
            BitmapFactory.decodeStream(inputStream, null, opts);
            width = opts.outWidth;
            height = opts.outHeight;
            // Bounds of 0 or less mean the data couldn't be read, so no second pass runs and null
            // is returned.
            if(width > 0 && height > 0) {
                //resize
                if(width > height) {
                    if(width > maxSize * 2) {
                        opts.inSampleSize = 2;
                    }
                } else {
                    if(height > maxSize * 2) {
                        opts.inSampleSize = 2;
                    }
                }
                opts.inJustDecodeBounds = false;
                try {
                    // The second decode needs the stream back at its start.
                    inputStream.reset();
                } catch(IOException e){
                    e.printStackTrace();
                    inputError = true;
                }
                if(!inputError)
                    thumbnail = BitmapFactory.decodeStream(inputStream, null, opts);
            }
        }
        // Reached on every path, so the stream opened above is always closed here.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumbnail;
    }
    public static void tintDrawable(Drawable drawable, int tint) {
        if (drawable != null) {
            // Below API 21 the drawable is mutated first, so the color filter does not spread to
            // other drawables sharing its state.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                DrawableCompat.setTint(drawable, tint);
            else
                drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Under one hour the result is mm:ss, otherwise hh:mm:ss; tenth appends one digit of tenths.
     * 83456 ms gives 01:23.4, and 3723456 ms gives 01:02:03.4. Locale.ENGLISH keeps ASCII digits
     * whatever the device locale.
     */
    public static String formatDuration(long ms, boolean tenth) {
        // Whole seconds truncate, and ms % 1000 / 100 gives tenths that also truncate, so 59999 ms
        // is 00:59.9 and never rounds up to a minute.
        int sec = (int) (ms / 1000);
        int totalMin = sec / 60;
        int totalHr = totalMin / 60;
        int min = totalMin % 60;
        int newSec = sec % 60;
        if (totalHr == 0 && min == 0 && newSec == 0)
            newSec = 0;
        // HOUR_IN_MILLIS is 3600000, so exactly one hour already uses the hh form: 01:00:00.
        if (ms < DateUtils.HOUR_IN_MILLIS) { //less than 1h return min sec (tenth)
            if (tenth)
                return String.format(Locale.ENGLISH, "%02d:%02d.%d", min, newSec, ms % 1000 / 100);
            else
                return String.format(Locale.ENGLISH, "%02d:%02d", min, newSec);
        } else {
            if (tenth)
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", totalHr, min, newSec, ms % 1000 / 100);
            else
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", totalHr, min, newSec);
        }
    }
}
