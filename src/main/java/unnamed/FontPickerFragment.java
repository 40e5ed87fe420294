package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.instafit.PhotoActivity;

public class FontPickerFragment extends h {
	private PhotoActivity activity;
	private FontAdapter adapter;
	/**
	 * Holds FontTable.fonts itself, not a copy. Each entry is both the image resource for its row
	 * and the value kept in selectedFont.
	 */
	private int[] fonts;
	private int selectedFont = 0;
	
	/**
	 * The argument is compared with fonts entries, not row positions, so only a value taken from
	 * FontTable.fonts produces a highlight.
	 */
	public FontPickerFragment setFontIndex(int fontIndex) {
		selectedFont = fontIndex;
		return this;
	}
	
	@Override
	public void a(Bundle bundle) {
		super.a(bundle);
		adapter = new FontAdapter();
		// Fonts are loaded once; a new adapter reuses them.
		if (fonts == null)
			loadFonts();
	}
	
	@Override
	public void t() {
		adapter = null;
		super.t();
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		View view = inflater.inflate(com.noel.mobie.winkedt.R.layout.fragment_bottom_gallery, parent, false);
		view.setBackgroundColor(m().getColor(com.facebook.R.dimen.notification_main_column_padding_top));
		view.setClickable(true);
		// The inflated root must be a RecyclerView, or this cast throws.
		RecyclerView list = (RecyclerView) view;
		list.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void f() {
		super.f();
	}
	
	@Override
	public void a(Context context) {
		super.a(context);
		if (context instanceof PhotoActivity)
			activity = (PhotoActivity) context;
	}
	
	@Override
	public void c() {
		super.c();
		activity = null;
	}
	
	private void loadFonts() {
		fonts = FontTable.fonts;
	}
	

	private void applyFont(int fontIndex) {
		if (activity == null) return;
		
		TextItem textItem = activity.getSelectedText();
		
		if (textItem == null)
			return;
		
		textItem.setFontIndex(fontIndex);
		activity.getPhotoEditor().apply();
	}
	
	private class FontAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		private int padding = m().getDimensionPixelSize(com.facebook.R.drawable.notification_bg_normal) >> 1;
		private int highlightColor = m().getColor(com.facebook.R.dimen.abc_search_view_preferred_width);
		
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
			// tinted with -1.
			BitmapLoader2.tintDrawable(holder.thumbnail.getDrawable(), selectedFont == fonts[position] ? highlightColor : -1);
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
			// The tag is the Integer entry set in bindHolder.
			int fontIndex = (Integer) v.getTag();
			if (selectedFont != fontIndex) {
				selectedFont = fontIndex;
				// Without an attached PhotoActivity or a selected text item, only the highlight
				// changes.
				applyFont(fontIndex);
				// Rebinds every row so both the old and the new highlight update, since no
				// position of the old entry is tracked.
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
