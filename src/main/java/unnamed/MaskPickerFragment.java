/*
 * Lets the user pick one shape mask from LayoutFactory.masks in a one-row horizontal list and
 * reports the choice to the hosting activity. The adapter lives from onCreate to onDestroy and
 * tints rows as they bind. A click updates selectedValue and selectedPosition, calls the listener,
 * then asks the adapter to rebind the old and new rows so their tint follows the new selection.
 * The initial choice comes from setSelectedValue before the list is shown.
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

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

/**
 * Horizontal strip of mask thumbnails. The item whose value in LayoutFactory.masks matches
 * selectedValue is tinted with selectedColor.
 */
public class MaskPickerFragment extends Fragment {
  private GalleryAdapter adapter;
  /**
   * A shape id from masks, or -1 for the no-mask row; it starts at 0, which matches no row until
   * it is set.
   */
  private int selectedValue;
  /**
   * Row index of the current selection, kept in step with selectedValue by bindItem and onClick;
   * it stays 0 until a bind finds a match.
   */
  private int selectedPosition;

  /**
   * Returns this so it can be chained. It must run before the list binds, because bindItem reads
   * selectedValue to find the selected item.
   */
  public MaskPickerFragment setSelectedValue(int value) {
    selectedValue = value;
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the view exists, so onCreateView can attach it directly, and it outlives view
    // recreation while the fragment lives.
    adapter = new GalleryAdapter();
  }

  @Override
  public void onDestroy() {
    adapter = null;
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_bottom_gallery, container, false);

    rootView.setBackgroundColor(getResources().getColor(R.color.panel_bg));
    // A clickable root consumes touches, so taps on empty space do not reach views underneath.
    rootView.setClickable(true);

    // The root of fragment_bottom_gallery must itself be the RecyclerView, or this cast throws.
    RecyclerView recyclerView = (RecyclerView) rootView;
    // One span laid out horizontally gives a single scrolling row of thumbnails.
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    recyclerView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Only a host activity that implements the interface gets callbacks; otherwise listener stays
    // null and clicks only move the highlight.
    if (context instanceof GallerySelectionListener) {
      listener = (GallerySelectionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropped on detach so the fragment keeps no reference to an activity that has gone.
    listener = null;
  }

  private GallerySelectionListener listener;

  public interface GallerySelectionListener {
    void onSelectionChanged(int maskId, int borderResId);
  }

  private class GalleryViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final View rootView;
    public final View container;

    public GalleryViewHolder(View view) {
      super(view);
      rootView = view;
      container = view.findViewById(R.id.gallery_item);
      thumbnail = (ImageView) container.findViewById(R.id.thumbnail);
    }
  }

  private class GalleryAdapter extends RecyclerView.Adapter
    implements View.OnClickListener
  {

    /**
     * Each thumbnail gets 15 dp of padding on its left and right.
     */
    private int thumbPadding = DensityUtil.dpToPx(MyApplication.getInstance(), 15.0F);
    private int selectedColor = MyApplication.getInstance().getResources().getColor(R.color.panel_highlight);
    private int normalColor = Color.WHITE;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((GalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemView(parent, viewType);
    }

    public GalleryViewHolder createItemView(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.fragment_bottom_gallery_item_not_selectable, parent, false);
      return new GalleryViewHolder(view);
    }

    public void bindItem(GalleryViewHolder holder, int position) {
      // Each masks row is read as [0] the drawable, [1] the value compared with selectedValue,
      // and [2] the id passed to the listener. position must be below masks.length.
      boolean isSelected = selectedValue == LayoutFactory.masks[position][1];
      // Binding records where the selected item is, so the first click knows which row to repaint.
      if (isSelected) {
        selectedPosition = position;
      }
      holder.thumbnail.setImageDrawable(DrawableUtils.tintDrawable(holder.thumbnail.getContext(),
        LayoutFactory.masks[position][0], isSelected ? selectedColor : normalColor));

      // The row index is stored on the container, the view that receives clicks, so onClick can
      // find the row from the clicked view alone.
      holder.container.setTag(R.id.tagID_index, position);
      holder.container.setOnClickListener(this);
      holder.rootView.setPadding(thumbPadding, 0, thumbPadding, 0);
    }

    @Override public int getItemCount() {
      return LayoutFactory.masks == null ? 0 : LayoutFactory.masks.length;
    }

    @Override public void onClick(View view) {
      // Only views tagged in bindItem carry an Integer index. Any other view is ignored.
      if (!(view.getTag(R.id.tagID_index) instanceof Integer)) return;

      int position = (Integer) view.getTag(R.id.tagID_index);
      int newValue = LayoutFactory.masks[position][1];
      // Clicking the item that is already selected does nothing, so the listener fires only on a
      // real change.
      if (selectedValue != newValue) {
        selectedValue = newValue;
        if (listener != null) {
          // Example: with no mask selected (-1), tapping the heart row sends R.raw.mask_heart and
          // R.raw.mask_heart_border, and rows 0 and 2 are rebound.
          listener.onSelectionChanged(selectedValue, LayoutFactory.masks[position][2]);
        }

        int previousPosition = selectedPosition;
        selectedPosition = position;
        // Both the old and the new row are repainted. If no bind ever matched selectedValue,
        // selectedPosition is still 0, so row 0 is refreshed.
        if (MaskPickerFragment.this.adapter != null) {
          // Rebinding runs bindItem for each row, which re-tints it against the new selectedValue.
          MaskPickerFragment.this.adapter.notifyItemChanged(previousPosition);
          MaskPickerFragment.this.adapter.notifyItemChanged(selectedPosition);
        }
      }
    }
  }
}
