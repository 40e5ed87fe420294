/*
 * Decodes a raw image resource at a reduced sample size in two passes. The first pass reads only
 * the dimensions into the options. computeRawSampleSize turns those dimensions and the two limits
 * into a raw factor, and calculateSampleSize rounds it. The second pass then decodes the pixels
 * with that factor. A value of -1 for minSideLength or maxNumOfPixels turns that limit off.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

	public static Bitmap decodeSampledBitmap(Resources res, int resId, int minSideLength, int maxNumOfPixels) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream stream = res.openRawResource(resId);
		BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bounds pass has already read through the first stream, so the resource is opened
		// again before the real decode.
		stream = res.openRawResource(resId);
		// Calculate inSampleSize
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// This relies on outWidth and outHeight, which only the bounds pass above fills in.
		options.inSampleSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int roundedSize;
		int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

		if (initialSize <= 8) {
			// smallest power of two not below the raw size
			roundedSize = 1;
			// Example: a raw size of 3 goes 1, 2, 4 and ends at 4, while 0 or 1 stays at 1.
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Above 8 the size is rounded up to a multiple of 8 instead; for example, 9 or 10 give
			// (16 or 17) / 8 * 8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: for a 4000x3000 image with a limit of 1,000,000 pixels, sqrt(12) is about 3.46,
		// which gives a lowerBound of 4; with minSideLength 500, upperBound is min(8, 6) = 6.
		int lowerBound = (maxNumOfPixels == -1) ? 1 :
				(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits off, the result is 1 even though upperBound is 128.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	public static boolean isUsable(Bitmap bitmap){
		return bitmap != null && bitmap.isRecycled() != true && bitmap.getWidth() >  0 && bitmap.getHeight() > 0;
	}
}
