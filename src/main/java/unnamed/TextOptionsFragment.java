/*
 * Hosts a tab bar for editing the text item selected in PhotoActivity. Each of five tabs swaps an
 * editor, seeded from that item, into the activity's layout_fragment container and shows one
 * underline view. Tab indexes are 0 colour, 1 font, 2 background, 3 alignment and 4 border. The
 * background tab is hidden while the selected text fits the photo. refresh() re-syncs that state
 * and the editor after the selection changes. The OK button leaves text mode through
 * setBottomMode(-1).
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;

public class TextOptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Index of the active tab, from 0 to 4. It is kept so refresh() can reopen the same editor.
     */
    private int selectedTab = 0;
    /**
     * Set only when the host is PhotoActivity. Otherwise showOption() and onClick() return without
     * doing anything.
     */
    private PhotoActivity activity;
    private View[] lineViews;
    private View bgLayout;
    private boolean bgHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhotoActivity) {
            activity = (PhotoActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_text, container, false);
        v.findViewById(R.id.textColor).setOnClickListener(this);
        v.findViewById(R.id.textAlign).setOnClickListener(this);
        v.findViewById(R.id.textBg).setOnClickListener(this);
        v.findViewById(R.id.textFont).setOnClickListener(this);
        v.findViewById(R.id.textBorder).setOnClickListener(this);
        v.findViewById(R.id.ok_btn).setOnClickListener(this);
        // The order matches the tab indexes, so showLine(i) reveals the (i + 1)th underline.
        lineViews = new View[]{
                v.findViewById(com.vungle.warren.R.id.line1),
                v.findViewById(R.id.line2),
                v.findViewById(com.vungle.warren.R.id.line3),
                v.findViewById(R.id.line4),
                v.findViewById(R.id.line5)
        };
        // 在文本背景
        bgLayout = v.findViewById(R.id.textBgLayout);
        // Caches the fit state so refresh() changes visibility only when that state actually
        // flips.
        bgHidden = isPhotoFit();
        if (bgHidden) {
            bgLayout.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here instead of in onCreateView(), because showOption() needs getView(), which is
        // set only after onCreateView() returns.
        showOption(0);
    }

    private boolean isPhotoFit() {
        return activity != null &&
                activity.getSelectedText() != null &&
                activity.getSelectedText().fitPhoto;
    }

    public void refresh() {
        boolean fit = isPhotoFit();
        // When fit changes, the tab resets to colour, because the background tab may have just
        // disappeared. Since the two values differ, flipping bgHidden makes it equal to fit.
        if (bgHidden != fit) {
            selectedTab = 0;
            bgHidden ^= true;
            bgLayout.setVisibility(bgHidden ? View.GONE : View.VISIBLE);
        }
        // Always reopens the current tab, so its editor is seeded from the newly selected text
        // item.
        showOption(selectedTab);
    }

    private void showLine(int index) {
        // Null before the view is created. Any index outside 0 to 4 hides every underline.
        if (lineViews != null) {
            for (int i = 0; i < lineViews.length; ++i) {
                lineViews[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showOption(int index) {
        // Skips tab changes when there is no host, the activity is finishing, or no view exists.
        // In these cases selectedTab stays unchanged.
        if (activity == null ||
                getActivity() == null ||
                getActivity().isFinishing() ||
                getView() == null) {
            return;
        }
        TextItem textItem = activity.getSelectedText();
        if (textItem == null) {
            return;
        }
        // Recorded only after the guards pass. An index with no case changes no editor but still
        // hides all underlines.
        selectedTab = index;
        switch (selectedTab) {
            case 0:
                activity.replaceFragment(R.id.layout_fragment, new TextColorFragment().setColor(textItem.textColor), "textColor");
                break;
            case 3:
                activity.replaceFragment(R.id.layout_fragment, new TextAlignFragment().setAlignment(textItem.getAlignment()), "textAlign");
                break;
            case 2:
                // bgColor 2 (none) sends -1 as the first selection value. Every colour sends 1.
                activity.replaceFragment(R.id.layout_fragment, new TextBackgroundFragment().setSelection(
                        (byte) (textItem.bgColor == 2 ? -1 : 1),
                        textItem.bgColor), "textBg");
                break;
            case 1:
                activity.replaceFragment(R.id.layout_fragment, new FontPickerFragment().setFontId(textItem.getFontId()), "textFont");
                break;
            case 4:
                // A borderColor of -21 sends -1. Any other value sends 1.
                activity.replaceFragment(R.id.layout_fragment, new TextBorderFragment().setSelection(
                        (byte) (textItem.borderColor == -21 ? -1 : 1),
                        textItem.borderColor), "textBorder");
                break;
        }
        showLine(index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The same guards as showOption(). Even the OK button does nothing unless a text item is
        // selected.
        if (activity == null ||
                getActivity() == null ||
                getActivity().isFinishing() ||
                getView() == null) {
            return;
        }
        TextItem textItem = activity.getSelectedText();
        if (textItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ok_btn:
                // Hands -1 to the activity's bottom-mode switch, which closes this tab set from
                // the activity side.
                activity.setBottomMode(-1);
                break;
            case R.id.textColor:
                showOption(0);
                break;
            case R.id.textAlign:
                showOption(3);
                break;
            case R.id.textBg:
                showOption(2);
                break;
            case R.id.textFont:
                showOption(1);
                break;
            case R.id.textBorder:
                showOption(4);
                break;
        }
    }
}
