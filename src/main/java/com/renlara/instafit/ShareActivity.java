/*
 * Shows a finished picture or video file, given by path and MIME type, and lets the user share it
 * or go home. start packs both values as extras and launches for a result. onCreate reads them
 * back, shows the file scaled to the screen, and wires the two buttons to onClick. Home sets
 * RESULT_HOME before finishing so the caller can close itself; the other button sends the file
 * through a chooser.
 */
package com.renlara.instafit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.noel.mobie.winkedt.R;

import java.io.File;

import unnamed.ImageUtils;

/**
 * Shows a saved picture. Share sends the file to another app; home returns RESULT_HOME, which
 * closes the editor too.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Callers compare their result code with this value; VideoActivity uses it as RESULT_FINISH.
     */
    public static final int RESULT_HOME = 13065;

    private String path, mime;

    public static void start(Activity activity, int requestCode, String path, String mime) {
        activity.startActivityForResult(new Intent(activity, ShareActivity.class)
                .putExtra("path", path).putExtra("mime", mime), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        path = getIntent().getStringExtra("path");
        mime = getIntent().getStringExtra("mime");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Loaded scaled to the screen's pixel size, not at full size; a null path leaves the image
        // view empty.
        Bitmap bitmap = path != null ? ImageUtils.loadFitted(path, metrics.widthPixels, metrics.heightPixels,
                Bitmap.Config.ARGB_8888) : null;
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(bitmap);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_btn) {
            setResult(RESULT_HOME);
            finish();
        } else if (path != null) {
            Intent send = new Intent(Intent.ACTION_SEND).setType(mime)
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUri(new File(path)))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
