/*
 * Builds a panel with a seek bar for border size in pixels and a toggle button for fit mode. The
 * starting values come from withBorder(), called before onCreate(), where the size is checked
 * against a 10 dp ceiling. Slider moves update a percentage label and pass the raw pixel size to
 * the host activity. Button taps flip the fit flag and report it. Both reports go through
 * BorderListener, and only when the host implements it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

public class BorderFitFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Upper bound of the seek bar in pixels, fixed in onCreate() as 10 dp. It is also the
     * denominator of the percentage label.
     */
    private int maxSize;
    private int borderSize;
    private boolean fit;
    private BorderListener listener;
    private TextView borderText;

    /**
     * Must run before onCreate(), because the range check there is the only one applied. Returns
     * this so it can be chained onto the constructor.
     */
    public BorderFitFragment withBorder(int size, boolean fit) {
        this.borderSize = size;
        this.fit = fit;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSize = DensityUtil.dpToPx(MyApplication.getInstance(), 10.0F);
        // Values outside the range reset to 0 instead of being clamped. If 10 dp is 30 px, a size
        // of 40 becomes 0, not 30.
        if (borderSize < 0 || borderSize > maxSize){
            borderSize = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_layout_border, container, false);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.borderSeekBar);
        seekBar.setMax(maxSize);
        // Progress is set before the listener is attached, so restoring the initial value does not
        // report a change to the host.
        seekBar.setProgress(borderSize);
        seekBar.setOnSeekBarChangeListener(this);
        borderText = (TextView) view.findViewById(R.id.border_text);
        borderText.setText(percentText());
        View fit_btn = view.findViewById(R.id.infit_btn);
        fit_btn.setSelected(fit);
        fit_btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private String percentText() {
        // Rounds the border size to a percentage of maxSize. With maxSize 30, a size of 15 shows
        // "50".
        return String.valueOf(Math.round(this.borderSize * 100.0F / maxSize));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BorderListener) {
            // Without this cast the listener stays null, and slider and button changes only update
            // this fragment's own views.
            listener = (BorderListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for every progress change, whether fromUser is true or false, and always forwards
        // the pixel value, not the percentage.
        this.borderSize = progress;
        borderText.setText(percentText());
        if (listener != null) {
            listener.onBorderChanged(this.borderSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent("Collage", "Border/Fit");
        // XOR with true inverts the flag. The button's selected state mirrors it, so its look
        // tracks the fit mode.
        fit ^= true;
        v.setSelected(fit);
        if (listener != null) {
            listener.onFitChanged(fit);
        }
    }

    public interface BorderListener {
        void onFitChanged(boolean fit);

        void onBorderChanged(int border);
    }
}
