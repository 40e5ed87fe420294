/*
 * Loads recent media paths on a worker thread and shows them as a one-row horizontal list with a
 * system gallery button. queryMedia runs the MediaStore query, filters files and posts messages to
 * a handler bound to the loading thread. The handler stores or appends paths, notifies the
 * adapter, auto-selects the first path when the host is ready, and reports completion to
 * imagesCallback. The adapter field doubles as the alive flag: loadImages creates it, onDestroy
 * clears it, and the handler drops messages while it is null. attached gates row refreshes and
 * auto-selection between onCreateView and onDestroyView.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Horizontal strip of the newest images or videos from MediaStore, sorted by date modified, newest
 * first. At most one path is selected at a time, and selections are reported to the host's
 * OnGalleryListener.
 */
public class RecentMediaFragment extends Fragment {
    /**
     * Set only in onCreate from the arguments. View holders and onCreateView read it, so both rely
     * on onCreate having run first.
     */
    private boolean isVideo;
    /**
     * The flag is read back in onCreate(). It picks the video or image URI, and for videos it skips the
     * size and image-validity filters.
     */
    public static RecentMediaFragment newInstance(boolean video) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; a missing key reads as false, meaning
        // images.
        args.putBoolean("isVideo", video);
        RecentMediaFragment fragment = new RecentMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnGalleryListener {
        /**
         * fromUser is true for taps and false for the automatic first-item selection.
         */
        void onImageSelected(String path, boolean fromUser);

        void onSysGalleryClick();

        /**
         * Checked before any automatic selection; while it is false, no path is auto-selected.
         */
        boolean isReady();
    }

    public interface OnImagesLoadedListener {
        /**
         * Receives the whole accumulated array, not just the last batch, and null when nothing was
         * loaded.
         */
        void onImagesLoaded(String[] paths);

    }

    /**
     * Reads the fragment's paths and selectedPath directly. One instance is the click listener for
     * both the item frames and the system gallery button.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Resolved once per adapter and applied as left padding on every row, spacing the items
         * along the strip.
         */
        private int padding = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.panel_item_space);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is one view type, so every row is a GalleryViewHolder.
            return new RecentMediaFragment.GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bottom_gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RecentMediaFragment.GalleryViewHolder holder = (RecentMediaFragment.GalleryViewHolder) viewHolder;
            // Glide loads the path as a center-cropped bitmap with a gray placeholder, and loading
            // into a recycled holder's thumbnail replaces its earlier request.
            Glide.with(RecentMediaFragment.this).load(RecentMediaFragment.this.paths[position]).asBitmap().centerCrop().placeholder(new ColorDrawable(Color.GRAY)).into(holder.thumbnail);
            // Selection is matched by path string, so rebinding a row after selectedPath changes
            // updates its highlight.
            holder.itemFrame.setSelected(TextUtils.equals(RecentMediaFragment.this.paths[position], RecentMediaFragment.this.selectedPath));
            // The tag carries the path to onClick. A view without a String tag, such as the
            // gallery button, never changes the selection.
            holder.itemFrame.setTag(R.id.tagID_path, RecentMediaFragment.this.paths[position]);
            // The adapter itself is the listener, so onClick tells rows from the gallery button by
            // view id and tag.
            holder.itemFrame.setOnClickListener(this);
            holder.rootView.setPadding(this.padding, 0, 0, 0);
        }

        @Override
        public int getItemCount() {
            // paths stays null until the first result message arrives.
            if (RecentMediaFragment.this.paths == null) {
                return 0;
            }
            return RecentMediaFragment.this.paths.length;
        }

        @Override
        public void onClick(View view) {
            // With no listener attached, a tap on the gallery button does nothing.
            if (view.getId() == R.id.btn_sysGallery) {
                if (RecentMediaFragment.this.listener != null) {
                    RecentMediaFragment.this.listener.onSysGalleryClick();
                    return;
                }
            } else {
                Object tag = view.getTag(R.id.tagID_path);
                if ((tag instanceof String)) {
                    // Tapping the row that is already selected does nothing and does not notify
                    // again.
                    if (TextUtils.equals(RecentMediaFragment.this.selectedPath, (String) tag)) {
                        return;
                    }
                    // The previous path is kept so only its row is rebound. The clicked row is
                    // marked directly below.
                    String previousPath = RecentMediaFragment.this.selectedPath;
                    // The field changes before the rebind, so onBindViewHolder already sees the
                    // new selection and clears the old row's highlight.
                    RecentMediaFragment.this.selectedPath = ((String) tag);
                    RecentMediaFragment.this.refreshItems(new String[]{previousPath});
                    // Marks the tapped frame at once, since refreshItems above rebinds only the
                    // previous row.
                    view.setSelected(true);
                    if (RecentMediaFragment.this.listener != null) {
                        RecentMediaFragment.this.listener.onImageSelected(RecentMediaFragment.this.selectedPath, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Holds the row root, the clickable frame and its thumbnail. In video mode the frame gets a
     * background and a border foreground, and the cast there requires gallery_item to be a
     * FrameLayout.
     */
    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final View itemFrame;
        public final View rootView;
        public final ImageView thumbnail;

        public GalleryViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.itemFrame = view.findViewById(R.id.gallery_item);
            this.thumbnail = (ImageView) this.itemFrame.findViewById(R.id.thumbnail);
            if(isVideo){
                this.itemFrame.setBackgroundResource(R.drawable.panel_item_bg);
                ((FrameLayout) itemFrame).setForeground(RecentMediaFragment.this.getResources().getDrawable(R.drawable.item_border_no_ripper));
            }
        }
    }

    /**
     * Non-null from loadImages until onDestroy. The handler and refreshItems treat null as torn
     * down.
     */
    private GalleryAdapter adapter;
    private OnGalleryListener listener;
    private OnImagesLoadedListener imagesCallback;
    /**
     * Null until the first non-null result arrives. After an early batch it grows by
     * concatenation, with the oldest entries first.
     */
    private String[] paths;
    /**
     * May be null or a path not present in paths, because rows are highlighted by string match
     * only.
     */
    private String selectedPath;
    /**
     * Created on the first loadImages call and reused afterward, so later loads post to the same
     * looper.
     */
    private Handler handler;
    /**
     * True from the end of onCreateView until onDestroyView.
     */
    private boolean attached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadImages, so the query picks the right collection.
        isVideo = getArguments() != null && getArguments().getBoolean("isVideo", false);
        loadImages(imagesCallback);
    }

    /**
     * Does nothing while an adapter exists, so a second call never starts a second query. onDestroy()
     * clears the adapter, so a later call can run again, but it queries only if paths is still
     * null. The callback passed here replaces imagesCallback; onCreate() passes the current one back so
     * the value set in onAttach is kept.
     */
    public void loadImages(OnImagesLoadedListener callback){
        if (this.adapter != null) {
            return;
        }
        imagesCallback = callback;
        // The handler is kept across loadImages calls, so a repeat load never creates a second
        // one.
        if(handler == null) {
            // Bound to the calling thread's looper. The worker thread only posts messages, so
            // paths and the adapter are touched only on this thread.
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Messages that arrive after onDestroy() cleared the adapter are dropped, including a
                    // pending 3.
                    if (adapter == null) {
                        return;
                    }
                    // Message types other than 1, 2 and 3 are ignored.
                    switch (message.what) {
                        default:
                            return;
                        // Appends the rest after the first batch. For example, 20 paths then 181
                        // more gives notifyItemRangeInserted(20, 181). A bare 3 has null obj and
                        // only fires the callback, which gets null if nothing was found.
                        case 3:
                            if (adapter != null && message.obj != null) {
                                if (paths == null) {
                                    paths = ((String[]) message.obj);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    int oldLength = paths.length;
                                    // Old entries keep their positions, so only the inserted rows
                                    // need to be announced.
                                    paths = ArrayUtils.concat(paths, (String[]) message.obj);
                                    adapter.notifyItemRangeInserted(oldLength, paths.length - oldLength);
                                }
                            }
                            // Runs even when obj was null, so the callback receives whatever paths
                            // already holds, possibly null.
                            if (RecentMediaFragment.this.imagesCallback != null)
                                imagesCallback.onImagesLoaded(paths);
                            return;
                        // Replaces the list wholesale. Before the view exists it only stores
                        // paths, and onCreateView then does the first-item auto-selection.
                        case 1:
                            if (adapter != null && message.obj != null) {
                                // A type 1 always replaces paths, even when the fragment has no
                                // view yet.
                                paths = ((String[]) message.obj);
                                if (!attached) {
                                    return;
                                }
                                adapter.notifyDataSetChanged();
                                // When the host is not ready, this message selects no row.
                                if (paths.length > 0 && listener != null && listener.isReady()) {
                                    selectedPath = paths[0];
                                    // fromUser is false because this selection is automatic and
                                    // happens only when the listener reports ready.
                                    listener.onImageSelected(selectedPath, false);
                                    return;
                                }
                            }
                            return;
                        // Sent only when both the first query and the retry threw.
                        case 2:
                            // Only a toast is shown. paths stays null, so a loadImages call after
                            // onDestroy queries again.
                            ToastUtil.show(MyApplication.getInstance(), "Load Image Failed.");
                    }
                }
            };
        }
        // Created before the query starts, so the handler accepts the results it posts.
        adapter = new GalleryAdapter();
        // An instance that already holds paths only gets a fresh adapter and does not query again.
        if(this.paths == null)
            queryMedia(this.handler, MyApplication.getInstance(), isVideo);
    }

    @Override
    public void onDestroy() {
        // Type 3 is not removed here, but the null adapter check in the handler drops it.
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        // Clearing the adapter lets a later loadImages build a new one.
        this.adapter = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_gallery_new, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.hList);
        // A single-span horizontal grid lays the items out as one scrolling row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(this.adapter);
        if(isVideo){
            ((ImageView) view.findViewById(R.id.icon_gallery)).setImageResource(R.drawable.ic_video_gallery_unselect);
            View sysGalleryButton = view.findViewById(R.id.btn_sysGallery);
            sysGalleryButton.setBackgroundResource(R.drawable.panel_item_bg);
            // The adapter is created in loadImages from onCreate(), so it must exist before this point or
            // the button gets no listener.
            sysGalleryButton.setOnClickListener(adapter);
        } else {
            // The same adapter instance handles the button and recognizes it by its btn_sysGallery
            // id.
            view.findViewById(R.id.btn_sysGallery).setOnClickListener(this.adapter);
        }
        // Covers results that arrived before the view was created, when the handler skipped
        // notifying and auto-selecting.
        if (this.paths != null && this.paths.length > 0 && this.listener != null && this.listener.isReady()) {
            // This runs on every view creation, so recreating the view resets the selection to the
            // newest path when the host is ready.
            this.selectedPath = this.paths[0];
            this.listener.onImageSelected(this.selectedPath, false);
        }
        // Set last. Until then setSelectedPath and the handler's type 1 skip touching rows.
        this.attached = true;
        return view;
    }

    public String[] getPaths() {
        // Returns the field itself without copying; it is null before the first result.
        return this.paths;
    }

    /**
     * Does not call the listener. Both the old and the new rows are rebound.
     */
    public void setSelectedPath(String path) {
        // Two nulls count as equal, so clearing an already empty selection does nothing.
        if (TextUtils.equals(path, this.selectedPath)) {
            return;
        }
        String previous = this.selectedPath;
        this.selectedPath = path;
        if (this.attached) {
            // Before the view exists only the field changes, and onBindViewHolder picks it up when
            // rows are first bound.
            refreshItems(new String[]{previous, this.selectedPath});
        }
    }

    private void refreshItems(String... changedPaths) {
        // After onDestroy there is nothing to notify.
        if (this.adapter == null) {
            return;
        }
        for (String path : changedPaths) {
            // Paths not in the list (index -1) are skipped.
            int index = AppInfo.indexOf(this.paths, path, true);
            if (index != -1) {
                // Each changed path rebinds only its own row, where onBindViewHolder recomputes
                // the highlight.
                this.adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes, so later results only store paths and skip notifying rows.
        this.attached = false;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is taken from the host only if it implements the interface. Both are
        // cleared in onDetach().
        if ((context instanceof OnGalleryListener)) {
            this.listener = ((OnGalleryListener) context);
        }
        if ((context instanceof OnImagesLoadedListener)) {
            this.imagesCallback = ((OnImagesLoadedListener) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the handler and taps stop calling into a detached host.
        this.listener = null;
        this.imagesCallback = null;
    }


    /**
     * Runs one query on a new thread and posts results as messages. Type 1 is the first batch or
     * the whole list, 3 is an appended remainder or a bare completion signal, and 2 means failure.
     */
    private static void queryMedia(final Handler handler, final Context context, final boolean video) {
        // Each call starts a new thread. The context passed in is the application instance, so the
        // thread holds no activity context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] projection = new String[1];
                int batchSentResult = 0;
                // Only the file path column is read, at index 0.
                projection[0] = "_data";
                Cursor cursor;
                boolean queryFailed;
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Newest first by date_modified, so the 20 early paths are the most recent
                    // accepted files.
                    cursor = contentResolver.query(uri, projection, null, null, "date_modified" + " desc");
                    queryFailed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor = null;
                    queryFailed = true;
                }
                // the first query threw: wait a moment and try once more
                if (queryFailed) {
                    try {
                        // An interrupted sleep still goes on to the retry.
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The retry uses the same collection, projection and order as the first
                        // query.
                        cursor = context.getContentResolver().query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The thread stops here, so no type 3 follows a failure.
                        handler.sendEmptyMessage(2);
                        return;
                    }
                }
                Message message;
                if (cursor != null) {
                    try {
                        // An empty cursor takes the else branch and posts a type 1 with no paths.
                        if (cursor.getCount() > 0) {
                            ArrayList<String> list = new ArrayList<>();
                            int count = 0;
                            int sent = 0;
                            // count is checked before each row and only counts accepted files. It
                            // stops after 201 accepted paths.
                            while (cursor.moveToNext() && (count <= 200)) {
                                try {
                                    String path = cursor.getString(0);
                                    if (TextUtils.isEmpty(path)) {
                                        continue;
                                    }
                                    // Lower-casing uses the English locale, so the prefix test
                                    // does not change with the device language.
                                    String lowerPath = path.toLowerCase(Locale.ENGLISH);
                                    // A path like "mnt/sdcard/a.jpg" becomes "/mnt/sdcard/a.jpg".
                                    if ((!lowerPath.startsWith("/mnt")) && (lowerPath.startsWith("mnt"))) {
                                        // Only the lowered copy is tested, and the stored path
                                        // keeps its original casing.
                                        path = File.separator + path;
                                    }
                                    File file = new File(path);
                                    // Skips missing files, directories, names containing
                                    // "SquarePic_", and, for images only, files of 10240 bytes or
                                    // less or ones ImageUtils rejects.
                                    if ((!file.exists()) || (file.isDirectory()) || (!video && file.length() <= 10240L) || (file.getName().contains("SquarePic_")) || (!video && !ImageUtils.isValidImage(path))) {
                                        continue;
                                    }
                                    count++;
                                    list.add(path);
                                    // the first 20 entries go out early as their own batch
                                    if (count == 20) {
                                        // Marks that an early batch went out, so the final message
                                        // appends (3) instead of replacing (1).
                                        sent = 1;
                                        // Exactly 20 accepted paths give this type 1 with 20, then
                                        // a type 3 with an empty array, which inserts no rows but
                                        // still fires imagesCallback.
                                        Message batch = Message.obtain();
                                        batch.what = 1;
                                        batch.obj = list.toArray(new String[list.size()]);
                                        handler.sendMessage(batch);
                                        // Cleared so the final message carries only the rows after
                                        // the first 20.
                                        list.clear();
                                    }
                                } catch (Exception e) {
                                    // A failing row is skipped and the loop goes on.
                                    e.printStackTrace();
                                }
                            }
                            // The cursor is closed here on the normal path; the catch below closes
                            // it when an exception escapes.
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            message = Message.obtain();
                            // For example, 45 accepted paths give type 1 with 20 paths, then type
                            // 3 with 25. With fewer than 20, one type 1 carries them all.
                            message.what = (sent != 0 ? 3 : 1);
                            message.obj = list.toArray(new String[list.size()]);
                            handler.sendMessage(message);
                            // Recorded only after the final message, so the bare type 3 below is
                            // skipped once the early batch and its follow-up type 3 have both gone
                            // out.
                            batchSentResult = sent;
                        } else {
                            if (!cursor.isClosed()) {
                                cursor.close();
                            }
                            // A null obj leaves paths null, since the handler ignores it.
                            message = Message.obtain();
                            message.what = 1;
                            message.obj = null;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // An exception outside the per-row handling sends an empty type 1, and the
                        // bare type 3 below still follows.
                        e.printStackTrace();
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        message = Message.obtain();
                        message.what = 1;
                        message.obj = null;
                        handler.sendMessage(message);
                    }
                } else {
                    // A query that returned no cursor is treated like an empty result.
                    message = Message.obtain();
                    message.what = 1;
                    message.obj = null;
                    handler.sendMessage(message);
                }
                // When no early batch was sent, a bare 3 still follows, so imagesCallback fires
                // once per query.
                if (batchSentResult == 0) {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
}
