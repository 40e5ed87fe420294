/*
 * Shows a one-row, sideways-scrolling list of background choices and passes taps to the host
 * through BackgroundListener. buildItems fills items once with (type, value) pairs. GalleryAdapter
 * binds a thumbnail for each and highlights the pair equal to selected, comparing by value, so a
 * selection set from outside by setSource or setSelection lights the matching entry when it is
 * next bound. A tap on a new entry updates selected and reports it, while a tap on the already
 * selected source asks the listener to switch blur. The isVideo argument, read in onCreate, leaves
 * out the custom and pattern entries and uses the plain layout everywhere.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.noel.mobie.winkedt.R;

@SuppressWarnings("unchecked")
public class BackgroundFragment extends Fragment {
    /**
     * The flag travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so it outlives a plain field.
     */
    public static BackgroundFragment newInstance(boolean isVideo) {
        Bundle args = new Bundle();
        args.putBoolean("isVideo", isVideo);
        BackgroundFragment instance = new BackgroundFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Set only when the host context implements BackgroundListener, and null again after onDetach;
     * every call through it checks for null first.
     */
    private BackgroundListener listener;
    /**
     * Created in onCreate and nulled in onDestroy, after which notifyItemsChanged does nothing.
     */
    private GalleryAdapter adapter;
    /**
     * Entry types: 0 source image, 1 colour value, 2 background drawable resource, 3 custom
     * background.
     */
    private Pair<Byte, Integer>[] items;
    private String path;
    /**
     * Shown as is by the source entry while it is not recycled; onDestroy drops the reference
     * without recycling it.
     */
    public Bitmap image;
    /**
     * Defaults to the source entry, which every item list holds.
     */
    private Pair<Byte, Integer> selected = new Pair<Byte, Integer>((byte)0, 0);
    /**
     * visible is true only between onViewCreated and onDestroyView.
     */
    private boolean visible, isVideo;
    // Order: custom background (photos only), source image, first two colours,
    // background resources (photos only), remaining colours
    private void buildItems() {
        // With, say, 10 colours, a photo list holds 10 + 6 + 2 = 18 entries: custom at 0, source
        // at 1, colours 0–1 at 2–3, patterns at 4–9 and colours 2–9 at 10–17. A video list holds
        // 11: the source at 0, then the colours in order.
        int itemCount = isVideo ? AppConstants.COLORS.length + 1 : AppConstants.COLORS.length + AppConstants.BACKGROUNDS.length + 2;
        items = new Pair[itemCount];
        int index = 0;
        if (!isVideo) items[index++] = new Pair<Byte, Integer>((byte) 3, 0);
        items[index++] = new Pair<Byte, Integer>((byte)0, 0);

        int color = 0;
        if (!isVideo) {
            while (color < 2) {
                items[index++] = new Pair<Byte, Integer>((byte) 1, AppConstants.COLORS[color]);
                color++;
            }

            // Each write advances index, so the writes must add up to itemCount or the array is
            // left short or overruns.
            for (int resource: AppConstants.BACKGROUNDS)
                items[index++] = new Pair<Byte, Integer>((byte)2, resource);
        }
        // color resumes at 2 for photos and starts at 0 for video, so every colour appears exactly
        // once.
        while (color < AppConstants.COLORS.length)
            items[index++] = new Pair<Byte, Integer>((byte)1, AppConstants.COLORS[color++]);
    }
    
    /**
     * Compares not found in items are skipped, so a stale selection repaints nothing.
     */
    private void notifyItemsChanged(Pair... compares) {
        if (adapter != null)
            for (Pair compare: compares) {
                // Pair.equals compares both halves by equals, so a freshly built pair with the
                // same type and value finds the stored entry.
                int position = AppInfo.indexOf(items, compare, true);
                if (position != -1)
                    adapter.notifyItemChanged(position);
            }
    }

    /**
     * No refresh happens here; the list shows the new source on its next bind.
     */
    public void setSource(String path, byte type, int value, Bitmap fallback) {
        this.path = path;
        this.selected = new Pair<Byte, Integer>(type, value);
        image = fallback;
    }

    public void setSelection(byte type, int value) {
        selected = new Pair<Byte, Integer>(type, value);
        // Repaints the whole list only while the view exists; otherwise the next bind picks up the
        // selection.
        if (visible && adapter != null) adapter.notifyDataSetChanged();
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // isVideo must be read before buildItems, because it decides the list's length and order.
        isVideo = args != null && args.getBoolean("isVideo", false);
        adapter = new GalleryAdapter();
        // Built once per instance, so a later change to isVideo does not reshape the list.
        if (items == null) buildItems();
    }
    
    public void onDestroy() {
        adapter = null;
        image = null;
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_gallery, container, false);
        RecyclerView recycler = (RecyclerView) view;
        // One span laid out horizontally gives a single row that scrolls sideways.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // The adapter from onCreate is reused when the view is recreated, so holders rebind from
        // the same items and selection.
        recycler.setAdapter(adapter);
        return view;
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        visible = true;
    }
    
    public void onDestroyView() {
        visible = false;
        super.onDestroyView();
    }

    private class GalleryHolder extends RecyclerView.ViewHolder {
        public final View root, container;
        public final ImageView thumbnail;
        public GalleryHolder(View itemView) {
            super(itemView);
            root = itemView;
            container = itemView.findViewById(R.id.gallery_item);
            thumbnail = (ImageView) container.findViewById(R.id.thumbnail);
            // Only in video mode do the containers get this background; the photo layouts keep
            // their own.
            if (isVideo) container.setBackgroundResource(R.drawable.panel_item_bg);
        }
    }
    
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryHolder> implements OnClickListener {
        /**
         * Half the dimension on each side, so two neighbours add up to the full gap, e.g. 8px
         * gives 4px per side.
         */
        private int padding = getResources().getDimensionPixelSize(R.dimen.panel_item_space) >> 1;
        GalleryAdapter() {}
        
        public int getItemViewType(int position) {
            // For photos only positions 0 (custom background) and 1 (source) get their own
            // layouts. In video every item uses the plain layout, so the blur toggle has no
            // checkable and returns early.
            return isVideo ? 2 : position >= 2 ? 2 : position;
        }
        
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 uses the layout that can't be selected (custom background), type 1 the blur
            // layout that carries the blur_setting checkable (source), and type 2 the plain one.
            int resource = viewType == 0 ? R.layout.fragment_bottom_gallery_item_not_selectable :
            viewType == 1 ? R.layout.fragment_bottom_blur_item : R.layout.fragment_bottom_gallery_item;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new GalleryHolder(itemView);
        }

        public void onBindViewHolder(GalleryHolder holder, int position) {
            // The type byte picks the thumbnail: 0 the source image, 1 a drawable of the colour
            // value, 3 a fixed custom icon, and 2 the pattern resource held in second.
            if (items[position].first == 0) {
                // The fallback bitmap is used until it is recycled; after that the thumbnail
                // reloads from path.
                if (image == null || image.isRecycled()) {
                    // Cleared first so a reused holder does not show its previous image while
                    // loading.
                    holder.thumbnail.setImageBitmap(null);
                    Glide.with(BackgroundFragment.this).load(path).centerCrop().dontAnimate().into(holder.thumbnail);
                } else {
                    holder.thumbnail.setImageBitmap(image);
                }
            } else if (items[position].first == 1) {
                holder.thumbnail.setImageDrawable(DrawableUtils.createColorDrawable(items[position].second));
            } else if (items[position].first == 3) {
                holder.thumbnail.setImageResource(R.drawable.ic_bg_custom);
            } else {
                holder.thumbnail.setImageResource(items[position].second);
            }
            // Selection is worked out again on every bind, so a recycled holder drops the
            // highlight of the entry it showed before.
            holder.container.setSelected(selected.equals(items[position]));
            // The tag carries the pair to onClick, which then needs no adapter position.
            holder.container.setTag(items[position]);
            holder.container.setOnClickListener(this);
            holder.root.setPadding(padding, 0, padding, 0);
        }

        public int getItemCount() {
            // items is still null before onCreate, so the list counts zero.
            return items == null ? 0 : items.length;
        }

        public void onClick(View v) {
            if (!(v.getTag() instanceof Pair)) return;
            Pair<Byte, Integer> item = (Pair<Byte, Integer>)v.getTag();
            // The custom background fires again on every click. Clicking the already selected
            // source toggles blur instead.
            if (item.first == 3 || !selected.equals(item)) {//select item
                Pair<Byte, Integer> old = selected;
                selected = item;
                // The listener hears of the new entry before the list repaints.
                if (listener != null) listener.onItemSelected(selected.first, selected.second);
                // Only the old entry is rebound; the clicked view is marked directly below.
                notifyItemsChanged(old);
                v.setSelected(true);
            } else if (item.first == 0) {//toggle blur
                Checkable checkable = (Checkable) v.findViewById(R.id.blur_setting);
                if (listener == null || checkable == null) return;
                // The fragment only reads the checkable's state; onBlurEnabled receives the
                // checkable itself, while onBlurDisabled receives nothing.
                if (!checkable.isChecked()) listener.onBlurEnabled(checkable);
                else listener.onBlurDisabled();
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundListener) listener = (BackgroundListener)context;
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface BackgroundListener {
        void onItemSelected(byte type, int value);
        void onBlurEnabled(Checkable checkable);
        void onBlurDisabled();
    }
}
