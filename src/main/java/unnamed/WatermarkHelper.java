/*
 * Prepares the watermark for exported frames that are size pixels on each side. One method writes
 * the watermark drawable, rotated and scaled, to a PNG in a cache save folder, and the other gives
 * the watermark's box in the bottom-right corner. Both scale by size over screen width, so dp
 * sizes laid out on screen map onto the frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.io.File;

public class WatermarkHelper {

    public static File saveWatermarkImage(Context context, int size, final int rotation, final int fileNumber) {
    // Falls back to internal cache; null from both means no file can be written.
    File cacheDir = context.getExternalCacheDir();
    if (cacheDir == null) {
      cacheDir = context.getCacheDir();
    }
    if (cacheDir == null) {
      return null;
    }

    File saveDir = new File(cacheDir, "save");
    if (!saveDir.exists() && !saveDir.mkdirs()) {
      return null;
    }

    Bitmap watermark = null, watermarkRotate = null;
    try {
      watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);
      if (watermark == null) {
        return null;
      }

      // Example: size 1080 on a 720-wide screen gives scale 1.5.
      float scale = size * 1.0f / MyApplication.getScreenWidth();

      Matrix matrix = new Matrix();
      matrix.setRotate(rotation);
      matrix.postScale(scale, scale);
      watermarkRotate = BitmapUtils.transform(watermark, matrix);

      watermark.recycle();

      File outFile = new File(saveDir, fileNumber + ".png");

      if (BitmapUtils.saveBitmap(watermarkRotate, Bitmap.CompressFormat.PNG, outFile.getPath())) {
        return outFile;
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (watermark != null && !watermark.isRecycled()) {
        watermark.recycle();
      }
      if (watermarkRotate != null && !watermarkRotate.isRecycled()) {
        watermarkRotate.recycle();
      }
    }

    return null;
    }

    public static Rect getWatermarkRect(Context context, int size) {
        float scale = size * 1.0f / MyApplication.getScreenWidth();

        int margin = DensityUtil.dpToPx(context, 8.0F);
        int widthLogo = DensityUtil.dpToPx(context, 100.0F); // 100x22
        int heightLogo = DensityUtil.dpToPx(context, 22.0F);
        // Example: at scale 1.5 and density 2, a 16 px margin becomes 24 and the 200x44 logo
        // becomes 300x66.
        int marginRealNew = Math.round(margin * scale);
        int widthRealNew = Math.round(widthLogo * scale);
        int heightRealNew = Math.round(heightLogo * scale);

        Rect rect = new Rect();
        // Right and bottom edges sit one scaled margin inside the frame's edges.
        rect.left = size - widthRealNew - marginRealNew;
        rect.top = size - heightRealNew - marginRealNew;
        rect.right = size - marginRealNew;
        rect.bottom = size - marginRealNew;

        return rect;
    }
}
