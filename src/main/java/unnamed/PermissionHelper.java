/*
 * Picks the storage permissions that match the running Android version, checks whether all are
 * granted, requests them, and offers a way out when they are refused. storagePermissions is the
 * single source of the list, so the check and the request always ask about the same set. The
 * denial dialog cannot be dismissed by back or by tapping outside; the user either goes to the
 * app's settings page or closes the activity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.noel.mobie.winkedt.R;

/**
 * The storage permissions: the media ones from Android 13, read (and write before Android 10)
 * below that.
 */
public class PermissionHelper {
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        // Returns false at the first permission not granted, so on Android 13 both media
        // permissions must be held for true.
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // The outcome arrives in the activity's permission result callback with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
    }

    /**
     * Explains that the editor needs the photos. "Settings" opens the app's settings page for a
     * result with requestCode; leaving closes the activity, which has nothing to show without them.
     */
    public static void showPermissionDeniedDialog(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_denied)
                .setCancelable(false)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package Uri targets this app's own details page, and returning from
                        // it delivers an activity result under requestCode.
                        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is finished without checking the permissions again.
                        activity.finish();
                    }
                })
                .show();
    }
}
