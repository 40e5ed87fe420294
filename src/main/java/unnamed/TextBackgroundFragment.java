/*
 * Shows one horizontal row of background choices for the text item that the host PhotoActivity has
 * selected, and writes the tapped choice into that item's bgColor. Each entry is a (type, value)
 * pair: type -1 is the "none" entry and type 1 carries a colour code. The selected pair is shared
 * by setSelection, bindHolder and onClick, and a row is highlighted when its pair equals it. A tap
 * replaces selected, writes the value, rebinds the previously highlighted row and marks the tapped
 * view directly. setSelection notifies nothing, so its pair shows only when rows are bound again.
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
 * Horizontal strip of presets for the selected text item: a leading "none" entry, then one entry
 * per AppConstants.TEXT_COLORS code.
 */
public class TextBackgroundFragment extends Fragment {
	/**
	 * Set only when the host is a PhotoActivity and cleared on detach; while it is null, a tap
	 * still moves the highlight but writes nothing.
	 */
	private PhotoActivity activity;
	/**
	 * Lives from onCreate to onDestroy; refreshItems treats null as "no list to notify".
	 */
	private PresetAdapter adapter;
	/**
	 * Adapter position i shows items[i], with the "none" entry always at 0.
	 */
	private Pair<Byte, Integer>[] items;
	/**
	 * (0, 0) equals no built entry, since their types are only -1 or 1, so nothing is highlighted
	 * until setSelection is called.
	 */
	private Pair<Byte, Integer> selected = new Pair<>((byte) 0, 0);
	

	
	/**
	 * Type -1 drops the value and stores (-1, 0), the same pair as the "none" entry, so the
	 * equals-based highlight in bindHolder can match it.
	 */
	public TextBackgroundFragment setSelection(byte type, int value) {
		if (type == -1)
			selected = new Pair<>(type, 0);
		else
			selected = new Pair<>(type, value);
		// Returns this so the call can be chained onto construction before the fragment is shown.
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
		// A new adapter per onCreate; its padding field reads resources when it is built, so the
		// fragment must already be attached here.
		adapter = new PresetAdapter();
		// Items are built once and kept when the adapter is created again.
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
		// Being clickable, the strip consumes touches on its empty parts instead of passing them
		// to the views behind it.
		view.setBackgroundColor(getResources().getColor(com.noel.mobie.winkedt.R.color.panel_bg));
		view.setClickable(true);
		// The layout root must be a RecyclerView, or this cast throws.
		RecyclerView list = (RecyclerView) view;
		// One span laid out horizontally makes a single scrolling row.
		list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void buildItems() {
		// One slot more than the codes for the "none" entry, e.g. 12 codes give 13 items.
		items = new Pair[AppConstants.TEXT_COLORS.length + 1];
		// first entry stands for "none"
		items[0] = new Pair<>((byte) -1, 0);
		// Starts at 1 because slot 0 is taken, e.g. codes {a, b} give [(-1, 0), (1, a), (1, b)].
		int index = 1;
		for (int code : AppConstants.TEXT_COLORS )
			items[index++] = new Pair<>((byte) 1, code);
	}
	
	private void refreshItems(Pair<Byte, Integer>... pairs) {
		// There is no adapter before onCreate(Bundle) or after onDestroy(), so there is nothing to notify.
		if (adapter == null ) return;
		for (Pair<Byte, Integer> item : pairs) {
			// Turns each pair back into an adapter position so that only the matching rows are
			// rebound.
			int position = AppInfo.indexOf(items, item, true);
			// A pair that is not among the items, such as the initial (0, 0), is skipped.
			if (position == -1)
				continue;
			// The rebind runs bindHolder again, which clears the old highlight because selected
			// has already moved on.
			adapter.notifyItemChanged(position);
		}
	}
	


	private void applyValue(byte category, int preset) {

		if (activity == null) return;
		
		// With no text item selected, the tap only changes the highlight.
		TextItem textItem = activity.getSelectedText(); 
		
		if (textItem == null ) 
			return;
		
		// The "none" entry writes bgColor 2, not its stored value 0.
		textItem.bgColor = category == -1 ? 2 : preset;
		// Runs after the field is written; e.g. tapping (1, c) leaves bgColor = c, and
		// TextItem.buildTextBitmap paints a rounded background only when bgColor is not 2.
		activity.getPhotoEditor().apply();
	}
	
	/**
	 * The adapter itself is the click listener for every row; which entry was tapped travels in
	 * each row's tag.
	 */
	private class PresetAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		/**
		 * Half of the dimension goes on each side, so neighbours sit one full dimension apart,
		 * e.g. 24 px gives 12 + 12.
		 */
		private int padding = getResources().getDimensionPixelSize(com.noel.mobie.winkedt.R.dimen.panel_item_space) >> 1;
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only ever returns a PresetHolder.
			bindHolder((PresetHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public PresetHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.noel.mobie.winkedt.R.layout.fragment_bottom_gallery_item, parent, false);
			return new PresetHolder(view);
		}
		
		public void bindHolder(PresetHolder holder, int position) {
			// The "none" entry shows a fixed drawable; every other entry shows a swatch built from
			// its colour code.
			if (items[position].first == -1)
				holder.thumbnail.setImageResource(com.noel.mobie.winkedt.R.drawable.none);
			else
				holder.thumbnail.setImageDrawable(DrawableUtils.createColorDrawable(items[position].second));

			// Pair.equals compares both members, so (1, c) matches only the entry carrying the
			// same code.
			holder.galleryItem.setSelected(selected.equals(items[position]));
			// onClick reads this tag back to know which entry was tapped.
			holder.galleryItem.setTag(items[position]);
			holder.galleryItem.setOnClickListener(this);
			// Only left and right padding is set, and it is set again on each bind because views
			// are recycled.
			holder.itemView.setPadding(padding, 0, padding, 0);
		}
		
		@Override
		public int getItemCount() {
			// Before onCreate builds the items, the list reports no rows.
			return items == null ? 0 : items.length;
		}
		

		@Override
		public void onClick(View clickView) {

			// A view without a pair tag has not been bound yet and is ignored.
			if (!(clickView.getTag() instanceof Pair<?, ?>)) return;
			
			// Tapping the entry that is already selected neither reapplies nor refreshes.
			if (selected.equals(clickView.getTag())) return;
			

			// The old pair is kept so that its row can be unhighlighted after selected is
			// replaced.
			@SuppressWarnings("unchecked")
			Pair<Byte, Integer> previous = selected;
			
			// The tag is the very pair object stored in items, so selected now refers to an items
			// entry.
			selected = (Pair<Byte, Integer>) clickView.getTag();
			applyValue(selected.first, selected.second);

			refreshItems(previous);
			// The tapped row is marked directly, without a rebind.
			clickView.setSelected(true);
		}
	}
	
	/**
	 * The item layout must hold a gallery_item view with an ImageView thumbnail inside it, or
	 * construction fails on null or a bad cast.
	 */
	private class PresetHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final View galleryItem;
		public final ImageView thumbnail;
		

		
		public PresetHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.galleryItem = this.itemView.findViewById(com.noel.mobie.winkedt.R.id.gallery_item);
			this.thumbnail = (ImageView) this.galleryItem.findViewById(com.noel.mobie.winkedt.R.id.thumbnail);
		}
	}
}
