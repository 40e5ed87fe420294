/*
 * Builds content Uris for app files through the support FileProvider. The authority is the package
 * name plus ".fileprovider", which has to match the authority the provider is registered under.
 */
package com.renlara.instafit;

import android.net.Uri;

import com.renlara.base.MyApplication;

import java.io.File;

/**
 * The app's file provider (declared in the manifest with res/xml/file_paths.xml): content Uris for
 * files handed to other apps, which need FLAG_GRANT_READ_URI_PERMISSION to read them.
 */
public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUri(File file) {
        return getUriForFile(MyApplication.getInstance(),
                MyApplication.getInstance().getPackageName() + ".fileprovider", file);
    }
}
