/*
 * Sets the shared static workDir to a video folder in internal storage; saveVideo passes its path
 * to FFMpeg as the environment.
 */
package com.renlara.instafit.video.bean;

import android.content.Context;

import java.io.File;

/**
 * Prepares the video mode's resources at the editor's start: the work folder of video exports.
 */
public class ResourceFetcher {
    public static File workDir;

    public static void init(Context context) {
        workDir = new File(context.getApplicationContext().getFilesDir(), "video");
        workDir.mkdirs();
    }
}
