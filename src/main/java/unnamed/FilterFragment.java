/*
 * Shows a horizontal row of previews of one image, each rendered through a different filter with
 * its name beneath, and tracks the selected filter. setFilter supplies the image path and the
 * starting filter and has to come before rows bind, since every row's load uses the path. A tap on
 * another filter stores it and reports it to the attached context if that context implements
 * FilterListener. It then rebinds the previously selected row and marks the tapped row and its
 * label directly.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

public class FilterFragment extends Fragment {
    private String path;
    private byte selectedFilter;
    private FilterAdapter adapter;
    private FilterListener listener;

    /**
     * Finds each filter id's row through FilterTypes.IDS and rebinds it; ids not found (-1) are
     * skipped, and nothing happens while the adapter is null.
     */
    private void notifyFiltersChanged(byte... filters) {
        if (adapter != null)
            for (byte filter : filters) {
                int position = AppInfo.indexOf(FilterTypes.IDS, Byte.valueOf(filter), true);
                if (position != -1)
                    adapter.notifyItemChanged(position);
            }
    }

    /**
     * Only stores the values; rows already bound are not refreshed.
     */
    public void setFilter(String path, byte filter) {
        this.path = path;
        this.selectedFilter = filter;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FilterAdapter();
    }

    public void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_gallery, container, false);
        RecyclerView recycler = (RecyclerView) view;
        recycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recycler.setAdapter(adapter);
        return view;
    }
    
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    private class FilterHolder extends RecyclerView.ViewHolder {
        private final View root, container;
        private final ImageView thumbnail;
        private final CheckedTextView label;

        private FilterHolder(View itemView) {
            super(itemView);
            root = itemView;
            container = itemView.findViewById(R.id.gallery_item);
            thumbnail = (ImageView) container.findViewById(R.id.thumbnail);
            label = (CheckedTextView) itemView.findViewById(R.id.filter_name);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> implements OnClickListener {
        private int padding = getResources().getDimensionPixelSize(R.dimen.panel_item_space) >> 1;

        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bottom_filter_item, parent, false);
            return new FilterHolder(itemView);
        }

        public void onBindViewHolder(FilterHolder holder, int position) {
            // Clearing first keeps a recycled row from showing the previous row's preview while
            // the new one loads.
            holder.thumbnail.setImageBitmap(null);
            // The filter id in the URI query gives each row a different model for the same file,
            // so Glide's memory cache does not hand one filter's result to another row; disk
            // caching is off, and FilterTransform receives the row's id.
            Glide.with(FilterFragment.this).load(new Uri.Builder().scheme("file").path(path).query(String.valueOf(FilterTypes.IDS[position])).build())
                .asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).transform(new FilterTransform(FilterTypes.IDS[position], MyApplication.getInstance())).into(holder.thumbnail);
            holder.label.setText(FilterTypes.NAMES[position]);
            holder.label.setChecked(selectedFilter == FilterTypes.IDS[position]);
            holder.container.setSelected(selectedFilter == FilterTypes.IDS[position]);
            holder.container.setTag(FilterTypes.IDS[position]);
            holder.container.setOnClickListener(this);
            holder.root.setPadding(padding, 0, padding, 0);
        }
        
        /**
         * FilterTypes.NAMES is read at the same positions, so it has to line up with IDS entry for
         * entry.
         */
        public int getItemCount() {
            return FilterTypes.IDS.length;
        }

        /**
         * Tags that are not a Byte, or that equal the current filter, are ignored. The old row is
         * rebound after selectedFilter changes so it draws unchecked, while the tapped container
         * and the filter_name label found in its parent are updated in place.
         */
        public void onClick(View v) {
            if (!(v.getTag() instanceof Byte) || selectedFilter == (Byte) v.getTag()) return;
            byte old = selectedFilter;
            selectedFilter = (Byte) v.getTag();
            if (listener != null) listener.onFilterSelected(selectedFilter);
            notifyFiltersChanged(old);
            v.setSelected(true);
            ((CheckedTextView) ((ViewGroup) v.getParent()).findViewById(R.id.filter_name)).setChecked(true);
        }
    }

    public interface FilterListener {
        void onFilterSelected(byte filter);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FilterListener)
            listener = (FilterListener) context;
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
