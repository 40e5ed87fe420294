// Stand-in for Fabric's data collection settings: the stand-in kits send nothing, so collection is never enabled.
package unnamed;

import android.content.Context;

public class DataCollectionSettings {
    private static final DataCollectionSettings instance = new DataCollectionSettings();

    public static DataCollectionSettings getInstance(Context context) {
        return instance;
    }

    public boolean isCollectionEnabled() {
        return false;
    }
}
