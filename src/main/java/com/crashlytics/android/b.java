/*
 * Answers the init-provider check by reporting whether the context's DataCollectionSettings has
 * collection enabled.
 */
package com.crashlytics.android;

import android.content.Context;

import unnamed.DataCollectionSettings;

class b implements CrashlyticsInitProvider.a {
    b() {
    }

    @Override
    public boolean a(Context context) {
        return DataCollectionSettings.getInstance(context).isCollectionEnabled();
    }
}
