/*
 * Reads pointer coordinates through MotionEventCompat and derives the distance and angle between
 * the first two pointers; it also stamps a file's EXIF DateTime and Make tags. One lazily created,
 * unsynchronized instance with no state serves all callers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiTouchHelper {
    private static MultiTouchHelper instance;

    private MultiTouchHelper() {
    }

    public static MultiTouchHelper getInstance() {
        if (instance == null) {
            instance = new MultiTouchHelper();
        }
        return instance;
    }

    public float getX(MotionEvent event, int pointerIndex) {
        return MotionEventCompat.getX(event, pointerIndex);
    }

    public float getY(MotionEvent event, int pointerIndex) {
        return MotionEventCompat.getY(event, pointerIndex);
    }

    /**
     * The event must carry at least two pointers; coordinates are truncated to whole pixels before
     * measuring.
     */
    public float getPointerDistance(MotionEvent event) {
        return distance(
                (int) getX(event, 0),
                (int) getY(event, 0),
                (int) getX(event, 1),
                (int) getY(event, 1));
    }

    public float getPointerAngle(MotionEvent event) {
        return angle(new PointF((int) getX(event, 0), (int) getY(event, 0)),
                new PointF((int) getX(event, 1), (int) getY(event, 1)));
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Takes the asin of dx over the length, giving -90..90, then maps it by quadrant into 0..360.
     * E.g. b 10 px right of a: dx = -10, dy = 0, asin(-1) = -90, and the dx <= 0, dy <= 0 branch
     * turns it into 90. Coincident points divide 0 by 0 and give NaN.
     */
    private float angle(PointF a, PointF b) {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        double u = dx / Math.sqrt(dx * dx + dy * dy);
        // Clamps rounding overshoot, since asin of anything beyond ±1 is NaN.
        if (u > 1) u = 1.0;
        else if (u < -1) u = -1.0;
        double rad = Math.asin(u);
        float angle = (float) (rad * 180.0 / Math.PI);
        if (dx >= 0 && dy <= 0) {
            angle = 360.0f - angle;
        } else if (dx <= 0 && dy <= 0) {
            angle = -angle;
        } else if (dx <= 0 && dy >= 0) {
            angle = angle + 180.0f;
        } else if (dx >= 0 && dy >= 0) {
            angle = angle + 180.0f;
        }
        return angle;
    }

    /**
     * DateTime is written as yyyy:MM:dd HH:mm:ss, the EXIF date layout; an IOException is printed
     * and not passed on.
     */
    public void writeExifMetadata(String filePath) {
        try {
            ExifInterface writer = new ExifInterface(filePath);
            writer.setAttribute("DateTime",
                    new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
            writer.setAttribute("Make", "imaging.example");
            writer.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
