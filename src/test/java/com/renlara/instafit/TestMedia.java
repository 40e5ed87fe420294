/*
 * Serves a fixed list of files to the app as its media provider, kept in static state so a test
 * fills it before the activity under test starts querying. install replaces the list and registers
 * the provider. query builds every row from each file's name and filesystem attributes at the
 * moment it is called, and insert appends to the same list so later queries include the new file.
 * Row ids are one-based positions in that list, so they stay stable only until install clears it.
 * await is the polling helper the tests use to wait for work done on other threads.
 */
package com.renlara.instafit;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The device's media store for tests and the start runner: Robolectric has none. Registered for
 * MediaStore's authority "media", it answers image queries (content://media/.../images/media[/id])
 * with the image files given to install, video queries with the video files, other queries with
 * all; newest first (file modification time) when the sort order says "desc". An insert with a
 * "_data" value adds that file.
 */
public class TestMedia extends ContentProvider {
    /**
     * Columns returned when the caller passes no projection; query fills only these names from the
     * file, and any other requested column gets null.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "mime_type", "_size",
            "date_modified", "date_added"};
    /**
     * Shared by every provider instance and by every test; install clears it, so a test must call
     * install before the app queries or it sees the previous test's files. A file's position here,
     * plus one, is its _id.
     */
    private static final List<File> files = new ArrayList<>();
    /** When set, the next query fails, as a busy media store's can. */
    public static boolean failNextQuery;

    /**
     * Calling with no arguments leaves an empty store, so every query then returns a cursor with
     * no rows.
     */
    public static void install(File... media) {
        files.clear();
        Collections.addAll(files, media);
        // The list is static, so the rows do not depend on which provider instance answers.
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * Grants both the older storage permissions and the per-media ones, so the app's checks pass
     * whichever set it asks for.
     */
    public static void grantStoragePermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Runs the main looper, with its clock, until the condition holds: the app's queries, decoding and saving run
     * on threads.
     */
    public static void await(BooleanSupplier condition) {
        // At most 1000 rounds of a 10 ms sleep plus 10 ms of looper time, so a condition gets
        // about ten seconds of wall time before the test fails with timed out.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping first gives background threads time to finish and post their results before
            // the main looper runs them.
            LockSupport.parkNanos(10_000_000L);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        org.junit.Assert.fail("timed out");
    }

    /**
     * Guessed from the file extension only, so an empty bad.mp4 still reports video/mp4; an
     * unknown extension falls back to a generic binary type.
     */
    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Cleared before throwing, so exactly one query fails and the next one succeeds.
        if (failNextQuery) {
            failNextQuery = false;
            throw new IllegalStateException("busy");
        }
        List<String> segments = uri.getPathSegments();
        // An empty kind matches every type, since every string starts with the empty string.
        String kind = segments.contains("images") ? "image/" : segments.contains("video") ? "video/" : "";
        String id = uri.getLastPathSegment();
        List<File> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // A collection URI ends in media, which is not numeric, so every file of the kind is
            // kept; for .../images/media/2 only the file at index 1 is kept.
            if (mimeType(file).startsWith(kind) && (!id.matches("\\d+") || id.equals(String.valueOf(i + 1)))) {
                rows.add(file);
            }
        }
        // Only date_modified orders are honoured; any other order, or none, keeps install order.
        // For example, with files modified at 2000 ms and 1000 ms and the order date_modified
        // DESC, sign is -1, so the 2000 ms file comes first.
        if (sortOrder != null && sortOrder.startsWith("date_modified")) {
            final int sign = sortOrder.toLowerCase().endsWith("desc") ? -1 : 1;
            Collections.sort(rows, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return sign * Long.compare(a.lastModified(), b.lastModified());
                }
            });
        }
        // The cursor's columns follow the caller's projection so the app can read values by the
        // names it asked for.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (File file : rows) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                switch (column) {
                    // indexOf returns the first equal File, so a path listed twice gets the first
                    // copy's id.
                    case "_id": row.add(files.indexOf(file) + 1); break;
                    case "_data": row.add(file.getAbsolutePath()); break;
                    case "_display_name": row.add(file.getName()); break;
                    case "mime_type": row.add(mimeType(file)); break;
                    case "_size": row.add(file.length()); break;
                    // These columns hold seconds while lastModified gives milliseconds, hence the
                    // division: 1500000 ms becomes 1500.
                    case "date_modified": case "date_added": row.add(file.lastModified() / 1000); break;
                    default: row.add(null);
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Without a _data path nothing is added and null is returned.
        String path = values != null ? values.getAsString("_data") : null;
        if (path == null) {
            return null;
        }
        files.add(new File(path));
        // The new id is the list size, which matches the one-based id query will give the file: a
        // third file gets .../3.
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
