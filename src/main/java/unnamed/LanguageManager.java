/*
 * Lets the user pick the app language from a single-choice dialog, stores the choice as an int in
 * default shared preferences, and maps a stored int to a Locale. Row 0 is Auto and rows 1 onward
 * are Presets.languageNames, so the stored value is the row minus one and -1 means Auto. Choosing
 * a new row saves it, calls applyLanguage on the application and recreates the calling activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageManager {
    public static void showLanguageDialog(final Activity activity) {
        // A saved -1 (Auto, also the default when nothing is stored) becomes row 0; a saved index
        // of 3 becomes row 4.
        final int currentIndex = getSavedLanguage(activity.getApplicationContext()) + 1;

        List<String> items = new ArrayList<>(Presets.languageNames.length + 1);
        // Auto shows the system locale's language, named in that same language and read from
        // Resources.getSystem, so an app-level locale override does not change the label.
        items.add(activity.getString(R.string.auto) + " (" + Resources.getSystem().getConfiguration().locale.getDisplayLanguage(Resources.getSystem().getConfiguration().locale) + ")");
        items.addAll(Arrays.asList(Presets.languageNames));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.language)
                .setSingleChoiceItems(items.toArray(new String[items.size()]), currentIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Tapping the row that is already selected only closes the dialog.
                        if (currentIndex == which) return;
                        // Stored as row minus one, so Auto saves -1. apply() updates the in-memory
                        // preferences at once, so a read right after sees the new value while the
                        // disk write runs in the background.
                        LanguageManager.saveLanguage(activity, which - 1);
                        MyApplication.getInstance().applyLanguage(MyApplication.getInstance());
                        // Finishes with result code 879 and restarts the same activity with its
                        // intent, without a transition, so it is rebuilt in the new locale.
                        activity.setResult(879);
                        activity.finish();
                        Intent intent = new Intent(activity.getIntent()).setClass(activity, activity.getClass());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                })
                .show();
    }

    public static int getSavedLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("language", -1);
    }

    public static void saveLanguage(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("language", index).apply();
    }

    /**
     * The index uses the stored numbering: positions in Presets.languageNames, as saved by
     * showLanguageDialog. Most cases give a language only; 4, 18, 21, 24 and 25 also carry a
     * country.
     */
    public static Locale getLocaleForIndex(Context context, int index) {
        Locale currentLocale;
        switch (index) {
            case 0:
                currentLocale = Locale.ENGLISH;
                break;
            case 1:
                currentLocale = new Locale("ar");
                break;
            case 2:
                currentLocale = new Locale("cs");
                break;
            case 3:
                currentLocale = new Locale("da");
                break;
            case 4:
                currentLocale = Locale.GERMANY;
                break;
            case 5:
                currentLocale = new Locale("el", "");
                break;
            case 6:
                currentLocale = new Locale("es", "");
                break;
            case 7:
                currentLocale = Locale.FRENCH;
                break;
            case 8:
                currentLocale = new Locale("hi", "");
                break;
            case 9:
                currentLocale = new Locale("hu");
                break;
            case 10:
                currentLocale = new Locale("in");
                break;
            case 11:
                currentLocale = new Locale("it");
                break;
            case 12:
                currentLocale = Locale.JAPANESE;
                break;
            case 13:
                currentLocale = Locale.KOREAN;
                break;
            case 14:
                currentLocale = new Locale("ms");
                break;
            case 15:
                currentLocale = new Locale("nl");
                break;
            case 16:
                currentLocale = new Locale("pl");
                break;
            case 17:
                currentLocale = new Locale("pt", "");
                break;
            case 18:
                currentLocale = new Locale("pt", "PT");
                break;
            case 19:
                currentLocale = new Locale("ru", "");
                break;
            case 20:
                currentLocale = new Locale("sv", "");
                break;
            case 21:
                currentLocale = new Locale("th", "TH");
                break;
            case 22:
                currentLocale = new Locale("tr", "");
                break;
            case 23:
                currentLocale = new Locale("vi", "");
                break;
            case 24:
                currentLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 25:
                currentLocale = Locale.TRADITIONAL_CHINESE;
                break;
            // Any other index, including -1 for Auto, falls back to the system locale rather than
            // to a fixed language.
            default:
                currentLocale = Resources.getSystem().getConfiguration().locale;
        }
        return currentLocale;
    }
}
