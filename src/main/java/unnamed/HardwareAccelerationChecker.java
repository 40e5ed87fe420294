/*
 * Reports whether a Canvas draws with hardware acceleration. It calls Canvas.isHardwareAccelerated
 * through reflection, so the class still loads on platforms where that method is absent. One
 * lazily created, unsynchronized instance with no state serves all callers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HardwareAccelerationChecker {
    private static HardwareAccelerationChecker instance;

    private HardwareAccelerationChecker() {
    }

    public static HardwareAccelerationChecker getInstance() {
        if (instance == null) {
            instance = new HardwareAccelerationChecker();
        }
        return instance;
    }

    public boolean isHardwareAccelerated(Canvas canvas) {
        boolean result = false;
        try {
            Method m = Canvas.class.getMethod("isHardwareAccelerated");
            if (m != null) {
                result = (Boolean) m.invoke(canvas);
            }
        } catch (Exception e) {
            // Any failure to find or invoke the method leaves result false.
            e.printStackTrace();
        }
        return result;
    }
}
