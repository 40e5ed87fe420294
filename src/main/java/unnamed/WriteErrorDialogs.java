/*
 * Shows modal alerts about storage problems, each built from the same file_dialog layout inside an
 * AppCompat AlertDialog. Three of the four methods replace the layout's icon_sd image and
 * dialog_message text; showErrorDialog shows the layout unchanged. Each method catches
 * BadTokenException, so a dialog requested for a context whose window is no longer valid is
 * skipped with only a printed stack trace. Only the damaged-file dialog leads elsewhere,
 * restarting at SplashActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.SplashActivity;

public class WriteErrorDialogs {
    /**
     * Shows the layout's own icon and text unchanged; OK only dismisses, and the dialog stays
     * cancelable.
     */
    public static void showErrorDialog(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.
                    from(context).
                    inflate(R.layout.file_dialog, null);

            String salt = Build.MODEL + "," + Build.VERSION.RELEASE;
            builder.setView(v);
            builder.setPositiveButton(R.string.quite_before_save_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            // show() throws this when the context's window token is no longer valid, as after an
            // activity has finished; the dialog is then not shown.
            e.printStackTrace();
        }
    }

    public static void showLockedDialog(final Context context, String folder) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.
                    from(context).
                    inflate(R.layout.file_dialog, null);
            ImageView icon = (ImageView) v.findViewById(R.id.icon_sd);
            // Decoding the warning icon can run out of memory; the dialog then still appears with
            // the layout's default image.
            try {
                icon.setImageResource(R.drawable.icon_warn_lock);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            TextView text = (TextView) v.findViewById(R.id.dialog_message);
            String message = context.getResources().getString(R.string.folder_cannot_write);
            String salt = Build.MODEL + "," + Build.VERSION.RELEASE + folder;
            // The string resource is parsed as HTML, so it may carry markup such as bold text or
            // line breaks.
            text.setText(Html.fromHtml(message));
            builder.setView(v);
            // Back cannot close it; only OK does.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.quite_before_save_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * message is HTML text from the caller. The only way out is OK, which starts SplashActivity
     * and finishes the context, so context must be an Activity or the cast throws
     * ClassCastException.
     */
    public static void showDamagedDialog(final Context context, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.
                    from(context).
                    inflate(R.layout.file_dialog, null);
            ImageView icon = (ImageView) v.findViewById(R.id.icon_sd);
            try {
                icon.setImageResource(R.drawable.icon_warn_damage);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            TextView text = (TextView) v.findViewById(R.id.dialog_message);
            String salt = Build.MODEL + "," + Build.VERSION.RELEASE + message;
            text.setText(Html.fromHtml(message));
            builder.setView(v);
            builder.setPositiveButton(R.string.quite_before_save_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, SplashActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showLockedDialog except that the dialog stays cancelable, so back can close it as
     * well as OK.
     */
    public static void showWarningDialog(final Context context, String folder, boolean dirlocked) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = LayoutInflater.
                    from(context).
                    inflate(R.layout.file_dialog, null);
            ImageView icon = (ImageView) v.findViewById(R.id.icon_sd);
            try {
                icon.setImageResource(R.drawable.icon_warn_lock);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            TextView text = (TextView) v.findViewById(R.id.dialog_message);
            String message = dirlocked ?
                    context.getResources().getString(R.string.folder_cannot_write) :
                    context.getResources().getString(R.string.folder_cannot_write);
            String salt = Build.MODEL + "," + Build.VERSION.RELEASE + folder;
            text.setText(Html.fromHtml(message));
            builder.setView(v);
            builder.setPositiveButton(R.string.quite_before_save_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
