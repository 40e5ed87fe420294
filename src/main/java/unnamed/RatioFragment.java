/*
 * Shows the aspect ratios from AppConstants.RATIOS as one horizontal row of checkable labels and
 * reports a new choice to the host through OnRatioSelectedListener. The ratios array, the ICONS
 * table and adapter positions share one index, so position i shows ratios[i] with icon pair
 * ICONS[i]. A click updates selectedRatio, notifies the listener, rebinds the previously selected
 * row and checks the clicked label directly, so only two rows change. setRatioOptions should be
 * called before the rows are bound, because originalHidden and selectedRatio are read on each
 * bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.noel.mobie.winkedt.R;

/**
 * Row of aspect ratios from AppConstants. Position 0 is the "original" entry, which can be
 * hidden.
 */
public class RatioFragment extends Fragment {
    /**
     * Compared by reference against the ratios entries, so it shows as checked only when it is one
     * of those same instances.
     */
    private AppConstants.AspectRatio selectedRatio;
    private RatioAdapter adapter;
    /**
     * When true, position 0 is bound as GONE but is still counted by getItemCount.
     */
    private boolean originalHidden;
    private OnRatioSelectedListener listener;
    private AppConstants.AspectRatio[] ratios;
    private boolean attached;

    /**
     * Stores state only and does not notify the adapter, so changes made after the rows are bound
     * appear only when rows are rebound.
     */
    public void setRatioOptions(AppConstants.AspectRatio ratio, boolean hideOriginal) {
        this.selectedRatio = ratio;
        this.originalHidden = hideOriginal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here because its padding field reads resources when constructed,
        // which needs an attached fragment. Ratios are loaded only if not already set, so a reused
        // instance keeps its array.
        this.adapter = new RatioAdapter();
        if (this.ratios == null)
            loadRatios();
    }

    @Override
    public void onDestroy() {
        this.adapter = null;
        super.onDestroy();
    }

    /**
     * Unlike setRatioOptions, this rebinds every row whenever the view is on screen.
     */
    public void setSelectedRatio(AppConstants.AspectRatio ratio) {
        this.selectedRatio = ratio;
        if ((this.attached) && (this.adapter != null)) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_gallery, container, false);
        // The inflated root must itself be a RecyclerView; a horizontal staggered grid with one
        // span gives a single scrolling row.
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once the view exists and cleared in onDestroyView(), so setSelectedRatio only notifies while
        // rows are on screen.
        this.attached = true;
    }

    @Override
    public void onDestroyView() {
        this.attached = false;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ((context instanceof OnRatioSelectedListener)) {
            this.listener = ((OnRatioSelectedListener) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    private void loadRatios() {
        this.ratios = AppConstants.RATIOS;
    }

    /**
     * Finds each ratio's position in the array and rebinds that row; any ratio for which indexOf
     * returns -1 is skipped. Nothing happens after onDestroy has cleared the adapter.
     */
    private void refreshItems(AppConstants.AspectRatio... ratios) {
        if (this.adapter == null) {
            return;
        }
        for (AppConstants.AspectRatio ratio : ratios) {
            int i = AppInfo.indexOf(this.ratios, ratio, false);
            if (i != -1) {
                this.adapter.notifyItemChanged(i);
            }
        }
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(AppConstants.AspectRatio ratio);
    }

    private class RatioViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final CheckedTextView label;

        public RatioViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.label = (CheckedTextView) view.findViewById(R.id.ratio);
        }
    }

    private class RatioAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private int padding = RatioFragment.this.getResources().getDimensionPixelSize(R.dimen.sticker_thumb_space);

        /**
         * Position 0 gets the original label and may be hidden; other positions read width:height,
         * so a ratio of 16 by 9 shows 16:9. Hiding position 0 returns early, which skips its icon,
         * check state and click listener.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            RatioViewHolder holder = (RatioViewHolder) vh;
            if (position == 0) {
                if (originalHidden) {
                    holder.itemView.setVisibility(View.GONE);
                    return;
                }
                holder.label.setText(R.string.original);
            } else {
                // A recycled holder may have been hidden while bound at position 0, so its
                // visibility is restored before rebinding.
                if (holder.itemView.getVisibility() == View.GONE) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                holder.label.setText(ratios[position].width + ":" + ratios[position].height);
            }

            // ICONS must have at least as many entries as ratios, or this lookup runs out of
            // bounds.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(null, createRatioDrawable(AppConstants.ICONS[position]), null, null);
            holder.label.setChecked(ratios[position] == selectedRatio);
            // The position is stored as the tag so onClick can map the label back to its ratio.
            holder.label.setTag(Integer.valueOf(position));
            holder.label.setOnClickListener(this);
            holder.itemView.setPadding(padding, 0, padding, 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new RatioViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_bottom_ratio_item, viewGroup, false));
        }

        /**
         * Checked or pressed states show the second drawable of the pair and every other state the
         * first. The empty state set must be added last because StateListDrawable uses the first
         * entry that matches.
         */
        private Drawable createRatioDrawable(Pair<Integer, Integer> icons) {
            Drawable normalDrawable = RatioFragment.this.getContext().getResources().getDrawable(icons.first.intValue());
            Drawable checkedDrawable = RatioFragment.this.getContext().getResources().getDrawable(icons.second.intValue());
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
            stateListDrawable.addState(new int[0], normalDrawable);
            return stateListDrawable;
        }

        @Override
        public int getItemCount() {
            if (ratios == null) {
                return 0;
            }
            return ratios.length;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                AppConstants.AspectRatio clickedRatio = ratios[((Integer) v.getTag()).intValue()];
                // Tapping the current ratio is ignored, so the listener fires only on an actual
                // change.
                if (clickedRatio == selectedRatio) {
                    return;
                }
                AppConstants.AspectRatio previousRatio = selectedRatio;
                selectedRatio = clickedRatio;
                if (listener != null) {
                    listener.onRatioSelected(selectedRatio);
                }
                // Only the previous row is rebound, to clear its check; the clicked label is
                // checked directly rather than rebinding its row.
                refreshItems(new AppConstants.AspectRatio[]{previousRatio});
                ((Checkable) v).setChecked(true);
            }
        }
    }
}
