// Stand-in for Crashlytics' init provider: only its check interface a, which the copied b implements. Nothing
// starts Crashlytics here.
package com.crashlytics.android;

import android.content.Context;

public class CrashlyticsInitProvider {
    interface a {
        boolean a(Context context);
    }
}
