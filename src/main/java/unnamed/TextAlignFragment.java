/*
 * Lets the user choose left, center or right alignment for the photo editor's selected text.
 * setAlignment, called before the view exists, stores the matching button id; onCreateView marks
 * that button selected. Each click updates the selection, sets the alignment on the host
 * PhotoActivity's selected TextItem and asks the editor to apply it. The two static helpers map
 * between button ids and Layout.Alignment.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;

public class TextAlignFragment extends Fragment implements View.OnClickListener {
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host is kept only if it is a PhotoActivity; onClick reads it.
    if (context instanceof PhotoActivity) {
      photoActivity = (PhotoActivity) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    photoActivity = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_text_align, container, false);

    // Button order is left, center, right; updateSelection compares each button's id with
    // selectedAlignId.
    this.alignButtons = new View[] {
      rootView.findViewById(R.id.textLeft),
      rootView.findViewById(R.id.textCenter),
      rootView.findViewById(R.id.textRight)
    };
    updateSelection();

    for (View view : alignButtons) {
      view.setOnClickListener(this);
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Returns the fragment for chaining; the buttons are not refreshed here, only in onCreateView or
   * a click.
   */
  public TextAlignFragment setAlignment(Layout.Alignment alignment) {
    selectedAlignId = alignmentToId(alignment);
    return this;
  }

  private void updateSelection() {
    for (View view : alignButtons) {
      view.setSelected(view.getId() == selectedAlignId);
    }
  }

  @Override
  public void onClick(View view) {
    // Clicks change nothing while getActivity() is null or finishing, or while getView() is null.
    if (getActivity() == null || getActivity().isFinishing() || getView() == null) return;

    // The clicked button's id is the new selection.
    selectedAlignId = view.getId();
    updateSelection();

    TextItem textItem = photoActivity.getSelectedText();
    if (textItem == null) return;

    textItem.setAlignment(idToAlignment(selectedAlignId));
    // The editor is told to apply after the text item changes, and only when a text item is
    // selected.
    photoActivity.getPhotoEditor().apply();
  }

  private View[] alignButtons;
  /**
   * Holds a button id; left as 0 if setAlignment is never called, which matches no button, so none
   * starts selected.
   */
  private int selectedAlignId;
  private PhotoActivity photoActivity;

  /**
   * Null and ALIGN_NORMAL both map to the left button, and ALIGN_OPPOSITE to the right one.
   */
  private static int alignmentToId(Layout.Alignment alignment) {
    if (alignment == null) return R.id.textLeft;
    switch (alignment) {
      case ALIGN_CENTER: return R.id.textCenter;
      case ALIGN_OPPOSITE: return R.id.textRight;
      case ALIGN_NORMAL:
      default:
        return R.id.textLeft;
    }
  }

  /**
   * Inverse of alignmentToId; any unknown id yields ALIGN_NORMAL.
   */
  private static Layout.Alignment idToAlignment(int id) {
    switch (id) {
      case R.id.textCenter: return Layout.Alignment.ALIGN_CENTER;
      case R.id.textRight: return Layout.Alignment.ALIGN_OPPOSITE;
      case R.id.textLeft:
      default:
        return Layout.Alignment.ALIGN_NORMAL;
    }
  }
}
