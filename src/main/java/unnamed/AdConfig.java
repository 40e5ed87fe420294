/*
 * Stores self-ad settings in a private preferences file and hands them out as strings. saveConfig
 * accepts a new field map only when its integer ad1 value is larger than the stored one. It then
 * wipes the old settings, writes the new fields and starts a download of the ad4 image into the
 * cache file SelfAdView later reads. The preferences are opened in the constructor through
 * AppContext, so AppContext.setContext must have run before the first getInstance call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlara.service.DownloadService;

import java.io.File;
import java.util.Map;

public class AdConfig {
    private SharedPreferences prefs;
    private static AdConfig instance = null;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private AdConfig() {
        prefs = AppContext.getContext().getSharedPreferences("adEx", Context.MODE_PRIVATE);
    }

    public void saveConfig(Map<String, String> fields) {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        String ad1 = fields.get("ad1");
        if (ad1 == null) {
            return;
        }
        int ad1Value = -1;
        try {
            ad1Value = Integer.parseInt(ad1);
        } catch (NumberFormatException ignored) {
        }
        // Example: stored ad1 is 3 and the map carries "5", so 5 > 3 and the whole set is
        // replaced. A map carrying "3", or an unparsable value that becomes -1, changes nothing.
        // With nothing stored yet, "0" is also ignored because the default is 0.
        int ad1SP = prefs.getInt("ad1", 0);
        if (ad1Value > ad1SP) {
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first means any key missing from the new map does not survive from the
            // previous set.
            editor.clear();
            editor.putInt("ad1", ad1Value);
            putConfigFields(fields, editor);
            editor.apply();

            // apply has already updated the in-memory preferences, so this reads the newly written
            // ad4 value.
            String ad4 = getConfigValue("ad4");
            if (ad4 != null) {
                File file = SelfAdView.getCacheFile(ad4);
                if (file != null) {
                    DownloadService.startDownload(AppContext.getContext(), ad4, file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns null when the key is absent. Keys ad9 to ad11 are stored as ints, so reading them
     * through getString here would throw ClassCastException.
     */
    public String getConfigValue(String key) {
        return prefs.getString(key, null);
    }

    private void putConfigFields(Map<String, String> map, SharedPreferences.Editor editor) {
        String ad2 = map.get("ad2");
        if (ad2 != null) {
            editor.putString("ad2", ad2);
        }
        String ad3 = map.get("ad3");
        if (ad3 != null) {
            editor.putString("ad3", ad3);
        }
        String ad4 = map.get("ad4");
        if (ad4 != null) {
            editor.putString("ad4", ad4);
        }
        String ad5 = map.get("ad5");
        if (ad5 != null) {
            editor.putString("ad5", ad5);
        }
        String ad6 = map.get("ad6");
        if (ad6 != null) {
            editor.putString("ad6", ad6);
        }
        String ad7 = map.get("ad7");
        if (ad7 != null) {
            editor.putString("ad7", ad7);
        }
        String ad8 = map.get("ad8");
        if (ad8 != null) {
            editor.putString("ad8", ad8);
        }
        // The last three keys are parsed as ints, and a value that fails to parse is silently left
        // out.
        String ad9 = map.get("ad9");
        if (ad9 != null) {
            try {
                editor.putInt("ad9", Integer.parseInt(ad9));
            } catch (NumberFormatException ignored) {
            }
        }
        String ad10 = map.get("ad10");
        if (ad10 != null) {
            try {
                editor.putInt("ad10", Integer.parseInt(ad10));
            } catch (NumberFormatException ignored) {
            }
        }
        String ad11 = map.get("ad11");
        if (ad11 != null) {
            try {
                editor.putInt("ad11", Integer.parseInt(ad11));
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
