/*
 * Shows one horizontal row of border-colour choices for the text item selected in the host
 * PhotoActivity, and writes the tapped choice into that item's borderColor. Entries are (type,
 * value) pairs built once in onCreate: type -1 for "none", type 1 for each colour code.
 * setSelection, bindHolder and onClick all share the selected pair, and a row is highlighted when
 * its pair equals it. A tap stores the new pair, writes it through applyValue, asks the adapter to
 * rebind the previously highlighted row, and marks the tapped view. setSelection itself triggers
 * no rebind, so its pair appears only at the next bind.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.instafit.PhotoActivity;

/**
 * Horizontal strip of border colours for the selected text item: a leading "none" entry, then one
 * entry per AppConstants.TEXT_COLORS code.
 */
public class TextBorderFragment extends Fragment {
	/**
	 * Assigned only for a PhotoActivity host and set to null on detach; applyValue returns early
	 * while it is null.
	 */
	private PhotoActivity activity;
	/**
	 * Null outside onCreate to onDestroy, which refreshItems checks before notifying.
	 */
	private BorderAdapter adapter;
	/**
	 * Index 0 holds "none" and index i holds the pair shown at adapter position i.
	 */
	private Pair<Byte, Integer>[] items;
	/**
	 * (0, 0) matches no built entry, because built types are only -1 or 1, so no row is
	 * highlighted until setSelection runs.
	 */
	private Pair<Byte, Integer> selected = new Pair<>((byte) 0, 0);
	

	
	/**
	 * For type -1 the value is forced to 0, giving (-1, 0), the pair held by items[0], so the
	 * "none" row can show as selected.
	 */
	public TextBorderFragment setSelection(byte type, int value) {
		if (type == -1)
			selected = new Pair<>(type, 0);
		else
			selected = new Pair<>(type, value);
		// Returning this allows the selection to be set in the same expression that creates the
		// fragment.
		return this;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof PhotoActivity)
			activity = (PhotoActivity) context;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The adapter reads a dimension while it is constructed, which needs the fragment to be
		// attached.
		adapter = new BorderAdapter();
		// Items survive adapter re-creation; only the first call builds them.
		if (items == null )
			buildItems();
	}
	
	@Override
	public void onDestroy() {
		adapter = null;
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		View view = inflater.inflate(com.noel.mobie.winkedt.R.layout.fragment_bottom_gallery, parent, false);
		// A clickable root keeps touches on the strip's empty area from reaching whatever lies
		// underneath.
		view.setBackgroundColor(getResources().getColor(com.noel.mobie.winkedt.R.color.panel_bg));
		view.setClickable(true);
		// Cast fails unless the inflated root is a RecyclerView.
		RecyclerView list = (RecyclerView) view;
		// Span count 1 with horizontal orientation gives a single row that scrolls sideways.
		list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void buildItems() {
		// The extra slot holds "none", e.g. 8 codes give 9 items.
		items = new Pair[AppConstants.TEXT_COLORS.length + 1];
		// first entry stands for "none"
		items[0] = new Pair<>((byte) -1, 0);
		// Slot 0 already holds "none", so codes fill from 1; e.g. codes {a, b} become [(-1, 0),
		// (1, a), (1, b)].
		int index = 1;
		for (int code : AppConstants.TEXT_COLORS )
			items[index++] = new Pair<>((byte) 1, code);
	}
	
	private void refreshItems(Pair<Byte, Integer>... pairs) {
		// The adapter is null before onCreate(Bundle) and after onDestroy(); this early return covers both cases.
		if (adapter == null ) return;
		for (Pair<Byte, Integer> item : pairs) {
			// Each pair is mapped back to its adapter position so only that row is rebound.
			int position = AppInfo.indexOf(items, item, true);
			// Pairs absent from items, like the initial (0, 0), are ignored.
			if (position == -1)
				continue;
			// bindHolder runs again for this row and drops its highlight, since selected already
			// holds the new pair.
			adapter.notifyItemChanged(position);
		}
	}
	

	private void applyValue(byte category, int preset) {
		if (activity == null) return;
		
		// When no text item is selected, only the highlight changes.
		TextItem textItem = activity.getSelectedText(); 
		
		if (textItem == null ) 
			return;
		// Choosing "none" sets borderColor -21 rather than the stored 0.
		textItem.borderColor = category == -1 ? -21 : preset;
		// Runs once the field is set; e.g. tapping (1, c) leaves borderColor = c, and
		// TextItem.buildTextBitmap strokes an outline only when borderColor is not -21.
		activity.getPhotoEditor().apply();
	}
	
	/**
	 * One listener, the adapter, serves every row; the tag on each row says which entry it is.
	 */
	private class BorderAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		/**
		 * Half the dimension on each side gives one full dimension between neighbours, e.g. 20 px
		 * becomes 10 + 10.
		 */
		private int padding = getResources().getDimensionPixelSize(com.noel.mobie.winkedt.R.dimen.panel_item_space) >> 1;
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// onCreateViewHolder returns only BorderHolder instances, so this cast always holds.
			bindHolder((BorderHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public BorderHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.noel.mobie.winkedt.R.layout.fragment_bottom_gallery_item, parent, false);
			return new BorderHolder(view);
		}
		
		public void bindHolder(BorderHolder holder, int position) {
			// "None" uses a fixed drawable; every colour entry gets a swatch drawable made from
			// its code.
			if (items[position].first == -1)
				holder.thumbnail.setImageResource(com.noel.mobie.winkedt.R.drawable.none);
			else
				holder.thumbnail.setImageDrawable(DrawableUtils.createColorDrawable(items[position].second));

			// Both members take part in Pair.equals, so only the entry with the same type and code
			// lights up.
			holder.galleryItem.setSelected(selected.equals(items[position]));
			// The tag carries the entry's pair for onClick.
			holder.galleryItem.setTag(items[position]);
			holder.galleryItem.setOnClickListener(this);
			// Horizontal padding only, reapplied on each bind since recycled views may come from
			// any position.
			holder.itemView.setPadding(padding, 0, padding, 0);
		}
		
		@Override
		public int getItemCount() {
			// Zero rows until onCreate has built the items.
			return items == null ? 0 : items.length;
		}
		

		@Override
		public void onClick(View clickView) {

			// Views that carry no pair tag are ignored.
			if (!(clickView.getTag() instanceof Pair<?, ?>)) return;
			
			// A repeated tap on the current entry does nothing.
			if (selected.equals(clickView.getTag())) return;
			

			// The previous pair is kept so that its row can lose the highlight once selected
			// changes.
			@SuppressWarnings("unchecked")
			Pair<Byte, Integer> previous = selected;
			
			// The tag is the same pair object held in items.
			selected = (Pair<Byte, Integer>) clickView.getTag();
			applyValue(selected.first, selected.second);

			refreshItems(previous);
			// The tapped row is highlighted here, not through notifyItemChanged.
			clickView.setSelected(true);
		}
	}
	
	/**
	 * gallery_item must exist in the item layout and contain an ImageView with id thumbnail, or
	 * the constructor fails.
	 */
	private class BorderHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final View galleryItem;
		public final ImageView thumbnail;
		

		
		public BorderHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.galleryItem = this.itemView.findViewById(com.noel.mobie.winkedt.R.id.gallery_item);
			this.thumbnail = (ImageView) this.galleryItem.findViewById(com.noel.mobie.winkedt.R.id.thumbnail);
		}
	}
}
