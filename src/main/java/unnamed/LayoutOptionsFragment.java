/*
 * Drives a bottom panel whose two tabs decide which picker the host places in
 * R.id.layout_fragment, seeded from the photo editor's current picPoints, maskIndex, padding,
 * fitted or maskScale values. Multi-picture mode gets LayoutPickerFragment and BorderFitFragment,
 * single mode gets MaskPickerFragment and BorderSizeFragment. The host reference from onAttach is
 * shared by every step and cleared in onDetach, so the view callbacks assume the fragment is
 * attached. Hiding OK also clears the tab underlines, and OK hands control back to the host
 * through setBottomMode(-1).
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;

/**
 * Bottom panel with layout and border tabs and an OK button. It swaps the child in
 * R.id.layout_fragment through the host PhotoActivity, and what it shows depends on isMultiPic().
 */
public class LayoutOptionsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only when the attached context is a PhotoActivity; otherwise it stays null, and
     * onCreateView and onViewCreated dereference it without a check.
     */
    private PhotoActivity activity;
    private View layoutButton;
    private View borderButton;
    private View okButton;
    /**
     * Underline views indexed by tab position, 0 for layout and 1 for border; selectTab relies on
     * this order.
     */
    private View[] tabLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if ((context instanceof PhotoActivity)) {
            this.activity = ((PhotoActivity) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_layout, container, false);
        this.layoutButton = view.findViewById(R.id.layoutLayout);
        this.layoutButton.setOnClickListener(this);
        this.borderButton = view.findViewById(R.id.layoutBorder);
        this.borderButton.setOnClickListener(this);
        this.okButton = view.findViewById(R.id.ok_btn);
        this.okButton.setOnClickListener(this);
        this.tabLines = new View[]{view.findViewById(R.id.layout_line), view.findViewById(R.id.border_line)};
        this.setOkVisible(false);
        // activity is dereferenced here, so the host must be a PhotoActivity. The border tab is
        // enabled in fit mode or when maskIndex is not -1.
        this.setBorderEnabled(this.activity.isMultiPic() || this.activity.getPhotoEditor().maskIndex != -1);
        this.setOkVisible(false);
        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout. Hiding also passes -1 to
     * selectTab, which matches no index and so hides both underlines.
     */
    public void setOkVisible(boolean visible) {
        if (this.okButton != null) {
            this.okButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (!visible) {
            selectTab(-1);
        }
    }

    /**
     * Disabling also dims the tab to half alpha on API 11 and above; older versions only lose the
     * enabled state.
     */
    public void setBorderEnabled(boolean enabled) {
        if (this.borderButton != null) {
            this.borderButton.setEnabled(enabled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.borderButton.setAlpha(enabled ? 1.0F : 0.5F);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens on the layout tab each time the view is created, following the same path as a
        // layoutLayout click but without its analytics event.
        if (this.activity.isMultiPic()) {
            this.activity.replaceFragment(R.id.layout_fragment, new LayoutPickerFragment().withLayout(this.activity.getPhotoEditor().picPoints), "LayoutLayout");
        } else {
            this.activity.replaceFragment(R.id.layout_fragment, new MaskPickerFragment().setSelectedValue(this.activity.getPhotoEditor().maskIndex), "LayoutLayout");
        }
        selectTab(0);
        setOkVisible(true);
    }

    /**
     * Pushes the editor's current picPoints into the layout picker only if that is what
     * R.id.layout_fragment holds; a mask picker or border fragment there is left untouched.
     * Returns early while detached or before the editor exists.
     */
    public void updateLayoutFragment() {
        if ((this.activity == null) || (this.activity.getPhotoEditor() == null)) {
            return;
        }
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        if ((fragment instanceof LayoutPickerFragment)) {
            ((LayoutPickerFragment) fragment).setLayout(this.activity.getPhotoEditor().picPoints);
        }
    }

    /**
     * Shows the underline whose index equals position and sets the others GONE, so any
     * out-of-range value such as -1 hides them all. Does nothing before onCreateView has built
     * tabLines.
     */
    void selectTab(int position) {
        if (this.tabLines != null) {
            for (int i = 0; i < this.tabLines.length; i++) {
                this.tabLines[i].setVisibility(position == i ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Every branch below reaches into the host activity, so clicks are dropped while detached,
        // while the host is finishing, or after the view is gone.
        if ((this.activity == null) || (getActivity() == null) || (getActivity().isFinishing()) || (getView() == null)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutLayout:
                if (this.activity.isMultiPic()) {
                    Analytics.logEvent("Collage", "Layout");
                    this.activity.replaceFragment(R.id.layout_fragment, new LayoutPickerFragment().withLayout(this.activity.getPhotoEditor().picPoints), "LayoutLayout");
                } else {
                    Analytics.logEvent("Single", "Layout");
                    this.activity.replaceFragment(R.id.layout_fragment, new MaskPickerFragment().setSelectedValue(this.activity.getPhotoEditor().maskIndex), "LayoutLayout");
                }
                selectTab(0);
                setOkVisible(true);
                break;
            case R.id.layoutBorder:
                if (this.activity.isMultiPic()) {
                    Analytics.logEvent("Collage", "Border");
                    this.activity.replaceFragment(R.id.layout_fragment, new BorderFitFragment().withBorder(this.activity.getPhotoEditor().padding, this.activity.getPhotoEditor().fitted), "LayoutBorder");
                } else {
                    Analytics.logEvent("Single", "Border");
                    this.activity.replaceFragment(R.id.layout_fragment, new BorderSizeFragment().withRatio(this.activity.getPhotoEditor().maskScale), "LayoutBorder");
                }
                selectTab(1);
                setOkVisible(true);
                break;
            // Close and OK share one path: both log the same collage event, hide OK along with its
            // underlines, and pass -1 to setBottomMode.
            case R.id.close_btn:
            case R.id.ok_btn:
                Analytics.logEvent("Collage", "OK");
                setOkVisible(false);
                this.activity.setBottomMode(-1);
                break;
        }
    }
}
