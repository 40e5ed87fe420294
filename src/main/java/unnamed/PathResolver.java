/*
 * Resolves a picked or shared Uri to a local file path. getPaths gathers the Uris of a pick
 * result, from its ClipData items or its single data Uri, and runs each through getPath, keeping
 * the non-null results up to a limit. Content Uris try the media store's path column first and
 * otherwise copy the stream into the app's cache directory.
 */
package unnamed;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Uris that pickers and other apps hand over into file paths.
 */
public class PathResolver {
    /**
     * A file Uri gives its path; a content Uri the media store's "_data" file when it is readable,
     * otherwise a copy of its stream in the cache. Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        // Null and unsupported schemes give null, which getPaths skips.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // A query that throws, returns null or has no rows falls through to the stream copy.
        try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (CacheKeyUtil.isValidFile(path, false)) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // not a media store Uri: read its stream below
        }
        // The name comes from the whole Uri string, so resolving the same Uri again overwrites the
        // same cache file.
        File copy = new File(context.getCacheDir(), "shared_" + CacheKeyUtil.toCacheKey(uri.toString()));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any failure removes the partial copy, so no truncated file is left behind.
            copy.delete();
            return null;
        }
    }

    /**
     * The paths of a (multiple) pick result, at most max of them; never null.
     */
    public static List<String> getPaths(Context context, int max, Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Only successful paths count toward max. With max 3 and five Uris where the second
            // fails, the first, third and fourth are returned.
            if (paths.size() >= max) {
                break;
            }
            String path = getPath(context, uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }
}
