/*
 * Sends photo files to one fixed companion package or, when it is missing, offers a dialog that
 * opens its store page. openCollage returns false whenever it could not start the app;
 * promptInstall and show differ only in message and in the source tag that reaches analytics and
 * the store referrer.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The companion collage app: hands it the collage photos, or asks to install it.
 */
public class CollageApp {
    private static final String COLLAGE_PKG = "collage.maker.photoeditor";

    /** False when the app is not installed (or takes nothing). */
    public static boolean openCollage(Activity activity, List<String> paths) {
        if (!AppInfo.isInstalled(activity, COLLAGE_PKG)) {
            return false;
        }
        Intent intent;
        // With no photos the app is just started at its launcher screen.
        if (paths.isEmpty()) {
            intent = activity.getPackageManager().getLaunchIntentForPackage(COLLAGE_PKG);
        } else {
            // Each file becomes a content URI through FileProvider, and the read grant lets the
            // receiving app open those URIs without file permissions of its own.
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(FileProvider.getUri(new File(path)));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").setPackage(COLLAGE_PKG)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void promptInstall(Activity activity, String source) {
        prompt(activity, R.string.install_collage, source);
    }

    /** Shown when the collage limit is reached. */
    public static void show(Activity activity) {
        prompt(activity, R.string.install_collage_more, "CollageLimit");
    }

    private static void prompt(final Activity activity, int messageId, final String source) {
        // No dialog is shown on a missing or finishing activity, since its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same source string tags both the analytics event and the store
                        // link's referrer.
                        Analytics.logEvent("InstallCollage", "Install", source);
                        FeedbackDialogs.openStore(activity, COLLAGE_PKG, source);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
