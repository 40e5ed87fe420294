/*
 * Forwards to PhotoActivity with no extras and finishes at once with no transition, so it never
 * stays in the back stack.
 */
package com.renlara.instafit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher and the restart point after a crash or a write error: opens the editor in single
 * mode and finishes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PhotoActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
