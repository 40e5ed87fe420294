/*
 * Holds the process-wide Context that the ad classes read, and switches MoPub networking to HTTPS
 * when it is set.
 */
package unnamed;

import android.content.Context;

import com.mopub.network.Networking;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
        Networking.useHttps(true);
    }
}
