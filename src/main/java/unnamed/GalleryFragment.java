/*
 * Shows a five-column grid with a system-gallery button in the first cell, followed by thumbnails
 * of image paths delivered through onImagesLoaded(). A shared set of selected paths drives each
 * thumbnail's highlight. Taps toggle membership and report it through GallerySelectionListener.
 * The host can also replace or extend the set. Taps stop adding paths at nine, and further
 * attempts show a limit message or dialog. The adapter lives from onCreate() to onDestroy(), while
 * the ready flag limits redraws to the time the grid view exists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;

public class GalleryFragment extends Fragment implements RecentMediaFragment.OnImagesLoadedListener {

    /**
     * A set, so repeated adds of the same path collapse. The adapter checks membership on every
     * bind to decide the highlight.
     */
    private HashSet<String> selected = new HashSet<>();
    private GalleryAdapter adapter;
    /**
     * Null until images arrive, in which case the grid holds only the gallery button. Thumbnail
     * positions are one higher than their index here.
     */
    private String[] paths;
    /**
     * True only between view creation and onDestroyView(). Adapter notifications are skipped outside that
     * span.
     */
    private boolean ready;
    private GallerySelectionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so selection and image updates that arrive early have an
        // adapter to store against.
        adapter = new GalleryAdapter();
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter makes later calls to setSelectedPaths(), addSelected() and
        // onImagesLoaded() skip their redraw.
        adapter = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_layout_gallery, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gallery_layout);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        ready = true;
        return view;
    }

    public void setSelectedPaths(ArrayList<String> selected) {
        // Replaces the whole selection, and a null list simply empties it. It does not enforce the
        // nine-item cap. It notifies whenever the adapter exists, without checking ready.
        this.selected.clear();
        if (selected != null) {
            this.selected.addAll(selected);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds without checking the nine-item cap. A null array changes nothing and triggers no
     * redraw.
     */
    public void addSelected(String... paths) {
        if (paths != null) {
            for (String path : paths) {
                selected.add(path);
            }
            if (ready && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ready = false;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GalleryFragment.GallerySelectionListener) {
            listener = (GalleryFragment.GallerySelectionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onImagesLoaded(String[] fileNames) {
        // Keeps the array as given. Each refresh rebinds every cell, because item count and
        // contents may both change.
        this.paths = fileNames;
        if (ready && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Without the collage app installed, some attempts show a dialog instead of the toast
    private void showLimitDialog() {
        if (!AppInfo.isInstalled(MyApplication.getInstance(), "collage.maker.photoeditor")) {
            // Counts hits in default shared preferences, and only while the named package is
            // absent. The count is incremented and saved before it is tested, so the first hit
            // reads 1.
            int limitHits = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getInt("sfalskdjl", 0) + 1;
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit().putInt("sfalskdjl", limitHits).apply();
            // The dialog appears on the 1st, 3rd, 6th and 20th hits. Every other hit, including
            // all hits after the 20th, falls through to the toast.
            if (limitHits == 1 || limitHits == 3 || limitHits == 6 || limitHits == 20) {
                CollageApp.show(getActivity());
                return;
            }
        }
        ToastUtil.show(MyApplication.getInstance(), getString(R.string.collage_max_size, new Object[]{Integer.valueOf(9)}));
    }

    private class SystemGalleryHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;

        public SystemGalleryHolder(ImageView itemView) {
            super(itemView);
            this.icon = itemView;
        }
    }

    private class GalleryItemHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView thumbnail;
        public final View frame;

        public GalleryItemHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            frame = itemView.findViewById(R.id.gallery_item);
            thumbnail = (ImageView) frame.findViewById(R.id.thumbnail);
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * Subtracts two spacings per column for five columns from the screen width, then divides
         * by 5. A 1080 px screen with 4 px spacing gives (1080 − 40) / 5 = 208 px cells.
         */
        private int itemSize = (int) ((MyApplication.getScreenWidth() - GalleryFragment.this.getResources().getDimension(R.dimen.gallery_item_space) * 2.0F * 5.0F) / 5.0F);
        private int padding = Math.round(GalleryFragment.this.getResources().getDimension(R.dimen.gallery_item_space));

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the gallery button (type 0). Every other position is a thumbnail
            // (type 1).
            if (position == 0){
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Built in code rather than inflated, with square itemSize layout params so it
                // lines up with the thumbnail cells.
                ImageView imageView = new AppCompatImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundResource(R.drawable.gallery_btn_bg);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
                return new SystemGalleryHolder(imageView);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bottom_gallery_item, parent, false);
            final GalleryItemHolder holder = new GalleryItemHolder(view);
            ViewGroup.LayoutParams lps = holder.thumbnail.getLayoutParams();
            // The thumbnail and its frame are made square at itemSize. The root wraps its height,
            // so the bottom padding set at bind time adds the row gap.
            lps.width = lps.height = itemSize;
            lps = holder.frame.getLayoutParams();
            lps.width = lps.height = itemSize;
            lps = view.getLayoutParams();
            lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SystemGalleryHolder) {
                SystemGalleryHolder h = (SystemGalleryHolder) holder;
                // The fixed id is how onClick() tells the gallery button apart from thumbnail
                // frames.
                h.icon.setId(R.id.btn_sysGallery);
                h.icon.setImageResource(R.drawable.ic_gallery);
                h.icon.setOnClickListener(this);
            } else if (holder instanceof GalleryItemHolder) {
                GalleryItemHolder h = (GalleryItemHolder) holder;
                // Subtracts 1 from the position to skip the gallery button in the first cell.
                Glide.with(GalleryFragment.this)
                        .load(paths[position - 1])
                        .centerCrop()
                        .fitCenter()
                        .placeholder(new ColorDrawable(Color.GRAY))
                        .into(h.thumbnail);
                h.frame.setSelected(selected.contains(paths[position - 1]));
                // The path is stored as a keyed tag, so onClick() can recover which image was
                // tapped from the clicked view alone.
                h.frame.setTag(R.id.tagID_path, paths[position - 1]);
                h.frame.setOnClickListener(this);
                h.root.setPadding(0, 0, 0, padding);
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for the gallery button, even when no paths are loaded.
            return paths == null ? 1 : paths.length + 1;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_sysGallery) {
                if (listener != null) {
                    listener.onSysGalleryClick();
                }
            } else {
                Object tag = v.getTag(R.id.tagID_path);
                if (tag instanceof String) {
                    String path = (String) tag;
                    // Deselecting is always allowed. A new selection is refused once nine are
                    // held, so taps alone never push the set past nine.
                    if (selected.contains(path)) {
                        v.setSelected(false);
                        selected.remove(path);
                        if (listener != null) {
                            listener.onDeselected(path);
                        }
                    } else if (selected.size() >= 9) {
                        showLimitDialog();
                    } else {
                        v.setSelected(true);
                        selected.add(path);
                        if (listener != null) {
                            listener.onSelected(path);
                        }
                    }
                }
            }
        }
    }



    /**
     * Implemented by the host activity to receive selection changes and gallery-button taps.
     */
    public interface GallerySelectionListener {
        void onSelected(String path);

        void onDeselected(String path);

        void onSysGalleryClick();
    }
}
