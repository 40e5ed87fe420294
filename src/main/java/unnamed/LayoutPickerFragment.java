/*
 * Shows a horizontal strip of layout choices for the current cell count, followed by a final "more
 * layouts" entry. A layout is an array of point arrays, and its length (the number of cells)
 * selects the option set from LayoutFactory. The current layout is highlighted by comparing
 * arrays. Tapping a different option stores it, reports it through LayoutSelectionListener and
 * redraws the old and new cells. The final entry opens PhotoActivity's pro collage screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;
import com.renlara.instafit.PhotoActivity;

import java.util.Arrays;

public class LayoutPickerFragment extends Fragment {

    /**
     * The current choice. Its length picks the option set, and comparison against it decides which
     * option is tinted as selected.
     */
    private PointF[][] layout;
    private LayoutAdapter adapter;
    private LayoutSelectionListener listener;
    /**
     * Each pair holds an integer passed to tintDrawable() as the icon and the cell geometry that a
     * tap selects.
     */
    private Pair<Integer, PointF[][]>[] layouts;
    /**
     * Position of the highlighted option. It is updated when a bind finds a match and when a tap
     * selects a new option.
     */
    private int selectedIndex;

    /**
     * Call before creation. The option list is built later in onCreate(Bundle).
     */
    public LayoutPickerFragment withLayout(PointF[][] layout) {
        this.layout = layout;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new LayoutAdapter();
        // Options survive only while this instance lives. If no layout was set yet, layouts stays
        // null and the strip shows just the "more layouts" entry.
        if (layouts == null) {
            loadLayouts();
        }
    }

    @Override
    public void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_bottom_gallery, container, false);
        fragmentView.setBackgroundColor(getResources().getColor(R.color.panel_bg));
        // A clickable panel consumes touches that land between items, so they do not reach views
        // underneath.
        fragmentView.setClickable(true);
        RecyclerView recyclerView = (RecyclerView) fragmentView;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(adapter);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayoutSelectionListener) {
            listener = (LayoutSelectionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Before onCreate() this only stores the layout, and onCreate() builds the options. Afterwards
     * it rebuilds the option set for the new cell count and redraws everything.
     */
    void setLayout(PointF[][] layout) {
        this.layout = layout;
        if (adapter != null) {
            loadLayouts();
            adapter.notifyDataSetChanged();
        }
    }

    private void loadLayouts() {
        if (layout != null) {
            layouts = LayoutFactory.create(layout.length);
        }
    }

    private class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private int unselectedColor = Color.WHITE;
        private int selectedColor = MyApplication.getInstance().getResources().getColor(R.color.panel_highlight);
        private int padding = DensityUtil.dpToPx(MyApplication.getInstance(), 15.0F);

        // The last item is the "more layouts" entry
        @Override
        public int getItemViewType(int position) {
            // When layouts is null the count is 1, so position 0 is the "more layouts" entry.
            return position != getItemCount() - 1 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
                return new MoreLayoutsHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bottom_gallery_item_not_selectable, parent, false);
            return new LayoutItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MoreLayoutsHolder) {
                MoreLayoutsHolder h = (MoreLayoutsHolder) holder;
                h.text.setText(R.string.more_layouts);
                h.text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pro_collage, 0, 0);
                h.root.setPadding(padding, 0, padding, 0);
                h.text.setOnClickListener(this);
            } else {
                LayoutItemHolder itemHolder = (LayoutItemHolder) holder;
                // Arrays.equals compares rows with Object.equals, which for arrays means identity.
                // An option matches only if each row is the same array object as in the current
                // layout.
                boolean selected = Arrays.equals(layout, layouts[position].second);
                if (selected) {
                    selectedIndex = position;
                }
                itemHolder.thumbnail.setImageDrawable(DrawableUtils.tintDrawable(
                        itemHolder.thumbnail.getContext(),
                        layouts[position].first,
                        selected ? selectedColor : unselectedColor));
                // The untagged slot holds the geometry, and the keyed slot holds the position.
                // onClick() reads both.
                itemHolder.frame.setTag(layouts[position].second);
                itemHolder.frame.setTag(R.id.tagID_index, position);
                itemHolder.frame.setOnClickListener(this);
                itemHolder.root.setPadding(padding, 0, padding, 0);
            }
        }

        @Override
        public int getItemCount() {
            return layouts == null ? 1 : layouts.length + 1;
        }

        @Override
        public void onClick(View v) {
            // Tapping the already selected option does nothing. The "more layouts" text carries no
            // geometry tag, so it falls through to the id check.
            if (v.getTag() instanceof PointF[][] && !Arrays.equals(layout, (PointF[][]) v.getTag())) {
                layout = (PointF[][]) v.getTag();
                if (listener != null) {// notify the host of the new layout
                    listener.onLayoutSelected(layout);
                }
                // Only the old and new positions are redrawn. Their binds recompute the tint from
                // the updated layout.
                int previousSelectedIndex = selectedIndex;
                selectedIndex = (int) v.getTag(R.id.tagID_index);
                if (adapter != null) {
                    adapter.notifyItemChanged(previousSelectedIndex);
                    adapter.notifyItemChanged(selectedIndex);
                }
            } else if (v.getId() == com.vungle.warren.R.id.text) {
                // Only works when the host is PhotoActivity. Otherwise the tap is ignored.
                if (LayoutPickerFragment.this.getActivity() instanceof PhotoActivity) {
                    ((PhotoActivity) LayoutPickerFragment.this.getActivity()).openProCollage("MoreLayout");
                }
            }
        }
    }

    private class MoreLayoutsHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView text;

        public MoreLayoutsHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            text = (TextView) itemView.findViewById(com.vungle.warren.R.id.text);
        }
    }

    private class LayoutItemHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView thumbnail;
        public final View frame;

        public LayoutItemHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            frame = itemView.findViewById(R.id.gallery_item);
            thumbnail = (ImageView) frame.findViewById(R.id.thumbnail);
        }
    }

    public interface LayoutSelectionListener {
        void onLayoutSelected(PointF[][] layout);
    }
}
