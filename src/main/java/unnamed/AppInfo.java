/*
 * Small stateless helpers: checking whether a package is installed, loading a drawable into a
 * view, searching an array and parsing an int with a default.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class AppInfo {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data; only NameNotFoundException is taken to mean
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decodes the drawable into the view; without memory for it the view stays empty.
     */
    public static void setImage(ImageView view, int resId) {
        try {
            view.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), resId));
        } catch (OutOfMemoryError e) {
            view.setImageBitmap(null);
        }
    }

    /**
     * Returns the index of item in array, or -1 (also for a null array). useEquals compares with
     * equals, otherwise by identity.
     */
    public static <T> int indexOf(T[] array, T item, boolean useEquals) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (useEquals ? (array[i] == null ? item == null : array[i].equals(item)) : array[i] == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The string is trimmed first, so " 42 " gives 42; "4.2", an empty string or a null s all end
     * in a RuntimeException and give def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
