/*
 * Shows a one-row horizontal strip of font thumbnails taken from FontTable.fonts and applies the
 * tapped one to the text item selected in the host PhotoActivity. selectedFont holds the id of the
 * current entry. A tap on a different thumbnail stores its id, passes it on through applyFont and
 * rebinds every row so the highlight moves. The activity is held only between onAttach and
 * onDetach; a tap outside that window moves the highlight without touching any text item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.instafit.PhotoActivity;

public class FontPickerFragment extends Fragment {
	private PhotoActivity activity;
	private FontAdapter adapter;
	private int[] fonts;
	private int selectedFont = 0;
	
	/**
	 * Returns this so the call can be chained. The id is compared with the entries of fonts, so a
	 * value missing from the table highlights no row.
	 */
	public FontPickerFragment setFontId(int fontId) {
		selectedFont = fontId;
		return this;
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The adapter's field initializers read resources, so it is built here, where the fragment
		// is attached, and before onCreateView hands it to the list.
		adapter = new FontAdapter();
		if (fonts == null)
			loadFonts();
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
		// The inflated root is itself the RecyclerView.
		RecyclerView list = (RecyclerView) view;
		list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
	
	private void loadFonts() {
		fonts = FontTable.fonts;
	}
	

	/**
	 * Returns without effect when detached or when no text is selected; otherwise it stores the id
	 * on the text item and then calls apply() on the photo editor.
	 */
	private void applyFont(int fontId) {
		if (activity == null) return;
		
		TextItem textItem = activity.getSelectedText();
		
		if (textItem == null)
			return;
		
		textItem.setFontId(fontId);
		activity.getPhotoEditor().apply();
	}
	
	private class FontAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		/**
		 * Half of the item space goes on each side of every row, so neighbours end up one full
		 * space apart; for example, 16px becomes 8px per side.
		 */
		private int padding = getResources().getDimensionPixelSize(com.noel.mobie.winkedt.R.dimen.panel_item_space) >> 1;
		private int highlightColor = getResources().getColor(com.noel.mobie.winkedt.R.color.panel_highlight);
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((FontHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
		public FontHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(com.noel.mobie.winkedt.R.layout.fragment_font_item, parent, false);
			return new FontHolder(view);
		}
		
		public void bindHolder(FontHolder holder, int position) {
			holder.thumbnail.setImageResource(fonts[position]);
			// Only the row whose entry equals selectedFont gets highlightColor; every other row is
			// tinted white.
			BitmapHelper.tintDrawable(holder.thumbnail.getDrawable(), selectedFont == fonts[position] ? highlightColor : Color.WHITE);
			// The tag carries the font id, so onClick can read it without a position lookup.
			holder.thumbnail.setTag(fonts[position]);
			holder.thumbnail.setOnClickListener(this);
			holder.itemView.setPadding(padding, 0, padding, 0);
		}
		
		@Override
		public int getItemCount() {
			return fonts == null ? 0 : fonts.length;
		}
		
		@Override
		public void onClick(View v) {
			// The previously highlighted position is not kept, so after selectedFont is updated
			// every row is rebound to recolour the old and new entries.
			int fontId = (Integer) v.getTag();
			if (selectedFont != fontId) {
				selectedFont = fontId;
				applyFont(fontId);
				notifyDataSetChanged();
			}
		}
	}
	
	private class FontHolder extends RecyclerView.ViewHolder {
		public final View itemView;
		public final ImageView thumbnail;
		
		public FontHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.thumbnail = (ImageView) this.itemView.findViewById(com.noel.mobie.winkedt.R.id.thumbnail);
		}
	}
}
