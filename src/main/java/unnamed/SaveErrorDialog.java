/*
 * Maps a save error code to the matching dialog for the activity.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoSaver;

import java.io.File;

/**
 * Tells why a save failed. The folder cases use WriteErrorDialogs; any other code is shown as a
 * number.
 */
public class SaveErrorDialog {

    public void show(Activity activity, int errorCode) {
        // No dialog is shown once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        File folder = PhotoSaver.getSaveDir(activity);
        // Without a save folder, an empty path is passed to the folder dialogs.
        String folderPath = folder != null ? folder.getPath() : "";
        if (errorCode == PhotoSaver.ERROR_FOLDER) {
            WriteErrorDialogs.showLockedDialog(activity, folderPath);
        } else if (errorCode == PhotoSaver.ERROR_WRITE) {
            // The last argument is true when no folder exists or it cannot be written.
            WriteErrorDialogs.showWarningDialog(activity, folderPath, folder == null || !folder.canWrite());
        } else {
            // Unknown codes show the save_error string formatted with the numeric code, and a
            // plain OK button.
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.save_error, errorCode))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
