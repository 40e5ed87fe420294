/*
 * Loads bitmaps from files at a requested size in a fixed order: bounds are read to choose a
 * sample size, the sampled pixels are cropped or scaled to the request, and the EXIF rotation is
 * applied last. Each intermediate bitmap that a later step replaces is recycled. Sizes from
 * getImageSize, which sampling also uses, are already swapped for 90 and 270 degree rotations.
 * File decoding goes through decodeFileAndRotate, which skips files rejected by
 * CacheKeyUtil.isValidFile. Exceptions from decoding and scaling are rethrown as OutOfMemoryError.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Decodes bounds only, so no pixel memory is allocated; when the file is rejected or
     * unreadable the out sizes stay at or below zero and the answer is false.
     */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtils.decodeFile(path, options);
        return (options.outWidth > 0 && options.outHeight > 0);
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "" + this.width + ", " + this.height;
        }
    }

    /**
     * Returns the size as displayed: for an EXIF rotation of 90 or 270 degrees width and height
     * are swapped, e.g. a 4000x3000 file rotated 90 gives 3000, 4000. Null when the bounds can't
     * be read.
     */
    public static ImageSize getImageSize(String path) {
        // decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // don't decode bitmap, just decode size
        ImageUtils.decodeFile(path, options);
        if ((options.outWidth > 0) && (options.outHeight > 0)) {
            int rotation = ExifHelper.getExifRotation(path);
            if (rotation % 180 == 90) {
                return new ImageSize(options.outHeight, options.outWidth);
            } else {
                return new ImageSize(options.outWidth, options.outHeight);
            }
        } else {
            return null;
        }
    }

    /**
     * Scaling modes for loadBitmap: CROP fills the given size and cuts the overflow from the
     * centre, FIT keeps the whole image inside the size, and FILL covers the size with one side
     * possibly larger.
     */
    static final int SCALE_TYPE_CROP = 0;
    static final int SCALE_TYPE_FIT = 1; // will create bitmap smaller than specified size
    static final int SCALE_TYPE_FILL = 2; // will create bitmap bigger or equal to
    // the specified size

    public static Bitmap loadCropped(String path, int width, int height, Bitmap.Config preferredConfig) {
        return loadBitmap(path, width, height, preferredConfig, SCALE_TYPE_CROP);
    }

    public static Bitmap loadFitted(String path, int width, int height, Bitmap.Config preferredConfig) {
        return loadBitmap(path, width, height, preferredConfig, SCALE_TYPE_FIT);
    }

    /**
     * Cuts the largest centred region with the target aspect ratio, then scales it to the target
     * size. E.g. 400x300 to 100x100: 40000 > 30000, so the crop is 300x300 at x=50, y=0, scaled by
     * 1/3.
     */
    public static Bitmap cropCenter(Bitmap src, int dstWidth, int dstHeight) {
        if ((src == null) || (dstHeight <= 0) || (dstWidth <= 0)) return null;
        int w = src.getWidth(); // source image
        int h = src.getHeight(); // source image height
        int ow, oh; //output image size
        if (w * dstHeight > dstWidth * h) { //crop by width
            oh = h;
            ow = oh * dstWidth / dstHeight;
        } else { //crop by height
            ow = w;
            oh = ow * dstHeight / dstWidth;
        }
        int x = (w - ow) / 2;
        int y = (h - oh) / 2;
        Matrix m = new Matrix();
        float k = ((float) dstWidth) / ((float) ow);
        m.setScale(k, ((float) dstHeight) / ((float) oh));
        return Bitmap.createBitmap(src, x, y, ow, oh, m, true);
    }

    /**
     * Shrinks the side that would overflow, so the aspect ratio holds and the result fits inside
     * the box. E.g. 400x300 into 200x200: 80000 < 60000 is false, so height becomes 200*300/400 =
     * 150, giving 200x150. Returns src itself when no resize is needed, so a caller must compare
     * before recycling src.
     */
    public static Bitmap scaleToFit(Bitmap src, int dstWidth, int dstHeight) {
        if ((src == null) || (dstHeight <= 0) || (dstWidth <= 0)) return null;
        int w = src.getWidth(); // source image
        int h = src.getHeight(); // source image height
        if (w * dstHeight < dstWidth * h) dstWidth = w * dstHeight / h;
        else dstHeight = dstWidth * h / w;
        try {
            if ((dstWidth != w) || (dstHeight != h)) {
                return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure here therefore surfaces as OutOfMemoryError; only the message is kept,
            // not the cause chain.
            throw new OutOfMemoryError("Real exception is : " + e.getMessage());
        }
        return src;
    }

    /**
     * Grows the short side instead, so the result covers the box: 400x300 into 200x200 gives
     * 266x200, with the width floored by integer division.
     */
    public static Bitmap scaleToFill(Bitmap src, int dstWidth, int dstHeight) {
        if ((src == null) || (dstHeight <= 0) || (dstWidth <= 0)) return null;
        int w = src.getWidth(); // source image
        int h = src.getHeight(); // source image height
        if (w * dstHeight > dstWidth * h) dstWidth = w * dstHeight / h;
        else dstHeight = dstWidth * h / w;
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new OutOfMemoryError("Real exception is : " + e.getMessage());
        }
    }

    /**
     * Picks inSampleSize from the side with the smaller original-to-request ratio, floored, so the
     * decoded image stays at least as large as the request. E.g. 4000x3000 for 1000x1000:
     * 4000*1000 < 3000*1000 is false, so the sample is 3000/1000 = 3. A zero width or height
     * leaves the default sample of 1; the result is null when the size can't be read.
     */
    public final static BitmapFactory.Options createSampleOptions(String path, int width, int height) {
        ImageSize originalSize = getImageSize(path);
        if (originalSize == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        if (((width * height) != 0)) {
            if (originalSize.width * height < originalSize.height * width)
                options.inSampleSize = originalSize.width / width;
            else
                options.inSampleSize = originalSize.height / height;
        }
        return options;
    }

    /**
     * Decodes with sampling, then crops or scales, then rotates, recycling the decoded and scaled
     * bitmaps whenever a later step produced a new one. Returns null when the file can't be sized
     * or decoded.
     */
    private static Bitmap loadBitmap(String path, int width, int height, Bitmap.Config preferredConfig, int scaleType) {
        BitmapFactory.Options options = createSampleOptions(path, width, height);
        if (options == null) return null;
        options.inPreferredConfig = preferredConfig;
        Bitmap b = decodeFile(path, options);
        Bitmap result = null;
        if (b != null) {
            Bitmap scaledBitmap;
            int exifRotation = ExifHelper.getExifRotation(path);
            // Scaling happens before rotation, so for 90 or 270 degrees the target is swapped here
            // and the rotated result ends up in the requested orientation.
            if (exifRotation % 180 == 90) {
                // Swap the width and height if we rotate the image later
                int temp = width;
                width = height;
                height = temp;
            }
            switch (scaleType) {
                case SCALE_TYPE_CROP:
                    scaledBitmap = cropCenter(b, width, height);
                    if (exifRotation != 0) {
                        Bitmap tmpResult = rotateBitmap(scaledBitmap, exifRotation);
                        if (tmpResult != scaledBitmap) {
                            recycleBitmap(scaledBitmap);
                        }
                        result = tmpResult;
                    } else {
                        result = scaledBitmap;
                    }
                    break;
                case SCALE_TYPE_FIT:
                    scaledBitmap = scaleToFit(b, width, height);
                    if (exifRotation != 0) {
                        Bitmap tmpResult = rotateBitmap(scaledBitmap, exifRotation);
                        if (tmpResult != scaledBitmap) {
                            recycleBitmap(scaledBitmap);
                        }
                        result = tmpResult;
                    } else {
                        result = scaledBitmap;
                    }
                    break;
                case SCALE_TYPE_FILL:
                    scaledBitmap = scaleToFill(b, width, height);
                    if (exifRotation != 0) {
                        Bitmap tmpResult = rotateBitmap(scaledBitmap, exifRotation);
                        if (tmpResult != scaledBitmap) {
                            recycleBitmap(scaledBitmap);
                        }
                        result = tmpResult;
                    } else {
                        result = scaledBitmap;
                    }
                    break;
            }
            // b is kept only when it came through unchanged as the result, e.g. scaleToFit with
            // nothing to resize and no rotation.
            if (b != result) b.recycle();
        }
        return result;
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return decodeFileAndRotate(path, options, false);
    }

    /**
     * Returns null without decoding when CacheKeyUtil.isValidFile(path, false) is false. With
     * fixRotation the EXIF angle is applied and the unrotated bitmap is recycled.
     */
    public static Bitmap decodeFileAndRotate(String path, BitmapFactory.Options options, boolean fixRotation) {
        Bitmap result = null;
        if (CacheKeyUtil.isValidFile(path, false)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (fixRotation) {
                    Bitmap rotated = rotateByFileExif(bitmap, path);
                    if (rotated != bitmap) {
                        recycleBitmap(bitmap);
                        bitmap = rotated;
                    }
                }
                result = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                throw new OutOfMemoryError("Real exception is : " + e.getMessage());
            }
        }
        return result;
    }

    public static Bitmap rotateByFileExif(Bitmap bitmap, String path) {
        return rotateBitmap(bitmap, ExifHelper.getExifRotation(path));
    }

    /**
     * Returns null for a null or recycled bitmap, and b itself on API level ECLAIR or below or for
     * zero or negative degrees. Otherwise it returns a new rotated bitmap, so callers compare
     * identity before recycling b.
     */
    public static Bitmap rotateBitmap(Bitmap b, int degrees) {
        if ((b != null) && !b.isRecycled()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
                return b;
            } else if (degrees > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
            }
            return b;
        }
        return null;
    }

    /**
     * Decodes a raw resource as an alpha-only mask, closes the stream in every case and returns
     * null when memory runs out.
     */
    public static Bitmap loadAlphaResource(Context context, int resourceId) {
        Bitmap result;
        InputStream in = context.getResources().openRawResource(resourceId);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            // The decoder may ignore the ALPHA_8 request, so extractAlpha makes the mask and the
            // full-colour original is recycled if a new bitmap came back.
            if (b.getConfig() != Bitmap.Config.ALPHA_8) {
                result = b.extractAlpha();
                if (result != b) {
                    b.recycle();
                }
            } else {
                result = b;
            }
        } catch (OutOfMemoryError e) {
            result = null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return result;
    }
}
