/*
 * Shows a horizontal strip of colour swatches built from AppConstants.TEXT_COLORS and applies the
 * tapped colour to the text item selected in the host PhotoActivity. Each entry is a pair of a
 * type byte and a colour, and a row shows as selected when its pair equals selected. A tap
 * replaces selected, writes the colour to the text item and then rebinds only the previously
 * selected row through refreshItems. The tapped view itself is marked selected directly.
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

public class TextColorFragment extends Fragment {
	private PhotoActivity activity;
	private ColorAdapter adapter;

	private Pair<Byte, Integer>[] items;
	/**
	 * The default has type 0, while every built item has type 1, so no row is selected until
	 * setColor or a tap.
	 */
	private Pair<Byte, Integer> selected = new Pair<>((byte) 0, 0);
	
	
	/**
	 * Type is always 1, so a row is highlighted only if color is one of AppConstants.TEXT_COLORS.
	 */
	public TextColorFragment setColor( int color) {
		selected = new Pair<>((byte) 1, color);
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
		// The adapter's field initializer reads resources, so it is created here, once the
		// fragment is attached.
		adapter = new ColorAdapter();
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
		view.setBackgroundColor(getResources().getColor(com.noel.mobie.winkedt.R.color.panel_bg));
		view.setClickable(true);
		RecyclerView list = (RecyclerView) view;
		list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void buildItems() {
		// One item per code and no leading slot, so positions line up with AppConstants.TEXT_COLORS.
		items = new Pair[AppConstants.TEXT_COLORS.length];
		int index = 0;
		for (int code : AppConstants.TEXT_COLORS )
			items[index++] = new Pair<>((byte) 1, code);
	}
	
	private void refreshItems(Pair<Byte, Integer>... pairs) {
		// Skipped while the adapter is null, before onCreate(Bundle) and after onDestroy().
		if (adapter == null ) return;
		for (Pair<Byte, Integer> item : pairs) {
			// A pair missing from items gives -1 and is skipped.
			int position = AppInfo.indexOf(items, item, true);
			if (position == -1)
				continue;
			adapter.notifyItemChanged(position);
		}
	}
	

	/**
	 * Only the colour reaches the text item, and apply() is then called on the photo editor; the
	 * call returns early when detached or when no text is selected.
	 */
	private void onTextColorChange(byte category, int color) {

		if (activity == null) return;
		
		TextItem textItem = activity.getSelectedText(); 
		
		if (textItem == null ) 
			return;
		
		textItem.setColor(color);

		activity.getPhotoEditor().apply();
	}
	
	private class ColorAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		/**
		 * Half the item space per side puts one full space between neighbouring swatches.
		 */
		private int padding = getResources().getDimensionPixelSize(com.noel.mobie.winkedt.R.dimen.panel_item_space) >> 1;
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ColorHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public ColorHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.noel.mobie.winkedt.R.layout.fragment_bottom_gallery_item, parent, false);
			return new ColorHolder(view);
		}
		
		public void bindHolder(ColorHolder holder, int position) {
			// A type of -1 shows the none drawable; any other type shows a swatch of the pair's
			// colour.
			if (items[position].first == -1)
				holder.thumbnail.setImageResource(com.noel.mobie.winkedt.R.drawable.none);
			else
				holder.thumbnail.setImageDrawable(DrawableUtils.createColorDrawable(items[position].second));

			// Pair equality compares both halves; for example, setColor(c) with c in TEXT_COLORS
			// yields (1, c), which equals that colour's built item.
			holder.galleryItem.setSelected(selected.equals(items[position]));
			holder.galleryItem.setTag(items[position]);
			holder.galleryItem.setOnClickListener(this);
			holder.itemView.setPadding(padding, 0, padding, 0);
		}
		
		@Override
		public int getItemCount() {
			return items == null ? 0 : items.length;
		}
		

		@Override
		public void onClick(View clickView) {

			// Views without a Pair tag are ignored.
			if (!(clickView.getTag() instanceof Pair<?, ?>)) return;
			
			// Tapping the row that is already selected neither re-applies the colour nor rebinds
			// anything.
			if (selected.equals(clickView.getTag())) return;
			

			// previous is kept before selected is overwritten, so refreshItems can rebind the old
			// row as unselected.
			@SuppressWarnings("unchecked")
			Pair<Byte, Integer> previous = selected;
			
			selected = (Pair<Byte, Integer>) clickView.getTag();
			onTextColorChange(selected.first, selected.second);

			refreshItems(previous);
			// The tapped view is marked selected here without a rebind; a later bind recomputes
			// the same state from selected.
			clickView.setSelected(true);
		}
	}
	
	/**
	 * galleryItem is the view that takes clicks and the selected state, and the thumbnail sits
	 * inside it.
	 */
	private class ColorHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final View galleryItem;
		public final ImageView thumbnail;
		

		
		public ColorHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.galleryItem = this.itemView.findViewById(com.noel.mobie.winkedt.R.id.gallery_item);
			this.thumbnail = (ImageView) this.galleryItem.findViewById(com.noel.mobie.winkedt.R.id.thumbnail);
		}
	}
}
