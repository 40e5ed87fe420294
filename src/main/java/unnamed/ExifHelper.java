/*
 * Reads a photo's EXIF orientation tag and turns it into the clockwise rotation to apply.
 */
package unnamed;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifHelper {
    /**
     * The rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    public static int getExifRotation(String path) {
        try {
            // A missing tag reads as normal and gives 0; mirrored, transposed and transverse
            // orientations also fall to 0, so only pure rotations are honoured.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
