/*
 * Shows one horizontal row of color swatches, led by a "none" entry, and tracks which swatch is
 * selected. The host calls setSelectedColor before the rows bind, and onCreate builds the color
 * array and the adapter that onCreateView gives to the RecyclerView. A tap on a different swatch
 * stores that color and reports it to the attached context if it implements BorderListener. It
 * then rebinds the previously selected row and marks the tapped one directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.noel.mobie.winkedt.R;

public class BorderFragment extends Fragment {
    private Integer[] colors;
    private BorderAdapter adapter;
    private BorderListener listener;
    private int selectedColor;
    /**
     * Puts 0 at position 0 as the "none" choice and then every entry of AppConstants.COLORS in
     * order, so N constants give N+1 rows.
     */
    private void buildColors() {
        colors = new Integer[AppConstants.COLORS.length + 1];
        colors[0] = 0;
        int index = 1;
        for (int color : AppConstants.COLORS)
            colors[index++] = color;
    }

    /**
     * Rebinds each given color's row so its selection state is redrawn; colors not found (-1) are
     * skipped, and nothing happens while the adapter is null, before onCreate or after onDestroy.
     */
    private void notifyColorsChanged(int... colors) {
        if (adapter != null)
            for (int color : colors) {
                int position = AppInfo.indexOf(this.colors, color, true);
                if (position != -1)
                    adapter.notifyItemChanged(position);
            }
    }
    
    /**
     * Only stores the value; rows already bound are not refreshed, so it affects rows bound
     * afterwards.
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BorderAdapter();
        if (colors == null) buildColors();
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

    private class BorderHolder extends RecyclerView.ViewHolder {
        public final View root, container;
        public final ImageView thumbnail;

        public BorderHolder(View itemView) {
            super(itemView);
            root = itemView;
            container = itemView.findViewById(R.id.gallery_item);
            thumbnail = (ImageView) container.findViewById(R.id.thumbnail);
        }
    }
    
    /**
     * Both field initializers read resources, so the adapter can only be built once the fragment
     * is attached, as it is in onCreate.
     */
    private class BorderAdapter extends RecyclerView.Adapter<BorderHolder> implements OnClickListener {
        /**
         * Half the spacing goes on each side of every item, so neighbours end up a full spacing
         * apart: a 16px dimension gives 8px left and right and 16px between swatches.
         */
        private int padding = getResources().getDimensionPixelSize(R.dimen.sticker_thumb_space) >> 1;
        private int inset = DensityUtil.dpToPx(getContext(), 4);
        public BorderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bottom_border_item, parent, false);
            return new BorderHolder(itemView);
        }

        public void onBindViewHolder(BorderHolder holder, int position) {
            // A 0 entry shows the "none" image instead of a swatch.
            if (colors[position] == 0) {
                holder.thumbnail.setImageResource(R.drawable.none);
            } else {
                holder.thumbnail.setImageDrawable(createSwatch(colors[position]));
            }
            holder.container.setSelected(selectedColor == colors[position]);
            // onClick reads this boxed color back to learn which swatch was tapped.
            holder.container.setTag(colors[position]);
            holder.container.setOnClickListener(this);
            holder.root.setPadding(padding, 0, padding, 0);
        }
        
        private Drawable createSwatch(int color) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            if (color == Color.BLACK) swatch.setStroke(1, Color.WHITE);
            swatch.setShape(GradientDrawable.OVAL);
            return new InsetDrawable(swatch, inset);
        }

        public int getItemCount() {
            return colors == null ? 0 : colors.length;
        }

        /**
         * Tapping the already selected swatch does nothing. selectedColor changes before the old
         * row is notified, so that row rebinds unselected, and the tapped view is marked selected
         * in place rather than rebound.
         */
        public void onClick(View v) {
            if (!(v.getTag() instanceof Integer)) return;
            int item = (Integer)v.getTag();
            if (selectedColor != item) {
                int old = selectedColor;
                selectedColor = item;
                if (listener != null) listener.onColorSelected(selectedColor);
                notifyColorsChanged(old);
                v.setSelected(true);
            }
        }
    }

    public interface BorderListener {
        void onColorSelected(int color);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BorderListener)
            listener = (BorderListener)context;
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
