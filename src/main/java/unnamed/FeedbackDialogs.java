/*
 * Shows the rate dialog and opens store pages. openStore is shared with CollageApp's install
 * prompt, and showRateDialog records the click in the default SharedPreferences before leaving for
 * the store.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.noel.mobie.winkedt.R;

/**
 * The "rate us" prompt. Rating opens the app's store page and sets "rateClicked", which stops
 * the "saveCount" count that brings the prompt (PhotoActivity.onSaveSuccess).
 */
public class FeedbackDialogs {

    public static void showRateDialog(final Activity activity) {
        // No dialog is shown on a finishing activity, whose window is going away.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("Rate", "Rate");
                        // apply() updates the in-memory preferences at once and writes them to
                        // disk in the background.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("rateClicked", true).apply();
                        openStore(activity, activity.getPackageName(), "Rate");
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    /** The store page of a package; the Play Store app when it is installed. */
    static void openStore(Activity activity, String pkg, String source) {
        // The source goes into the referrer parameter as utm_source, with its '=' encoded as %3D;
        // the source itself is not encoded, so it should hold only characters allowed in a URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + pkg + "&referrer=utm_source%3D" + source));
        // When the store app is installed the intent is pinned to it; otherwise any handler of the
        // web link, such as a browser, opens it.
        if (AppInfo.isInstalled(activity, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
