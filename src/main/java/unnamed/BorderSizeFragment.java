/*
 * Turns a scale ratio into a slider and back, reusing the border panel's layout with its fit
 * button hidden. Progress counts hundredths below a ratio of 1, so the slider range 0..50 covers
 * ratios from 1.0 down to 0.5. Each slider move refreshes a label showing progress as a share of
 * that range and sends the converted ratio to a host that implements SizeListener. withRatio()
 * must run before onCreate() for its value to be range-checked.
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

public class BorderSizeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Hundredths by which the ratio falls below 1. Valid values are 0 to maxProgress.
     */
    private int progress;
    private TextView percentView;
    private SizeListener listener;
    private int maxProgress;

    public BorderSizeFragment withRatio(float r){
        // Inverse mapping, rounded. For example, r = 0.8 gives 20.
        this.progress = Math.round((1.0f - r) * 100);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxProgress = 50;
        // Ratios below 0.5 or above 1 fall outside the range and reset to 0, which means ratio 1.
        // For example, r = 0.4 gives 60, which becomes 0.
        if (progress < 0 || progress > maxProgress) {
            progress = 0;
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
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.borderSeekBar);
        seekBar.setMax(maxProgress);
        // Set before the listener is attached, so the initial value does not send a ratio back to
        // the host.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
        percentView = (TextView) view.findViewById(R.id.border_text);
        percentView.setText(formatPercent());
        // The shared layout contains the fit toggle, which has no meaning for size, so it is
        // removed from layout with GONE.
        view.findViewById(R.id.infit_btn).setVisibility(View.GONE);
        return view;
    }

    private String formatPercent() {
        // The percentage is relative to the 50-step range, not to 100. Progress 20 shows "40", and
        // progress 50 shows "100".
        return String.valueOf(Math.round(this.progress * 100.0F / maxProgress));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BorderSizeFragment.SizeListener) {
            listener = (SizeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        percentView.setText(formatPercent());
        if (listener != null) {
            // The reverse of withRatio(). Progress 20 sends 0.8, and progress 50 sends 0.5.
            listener.onSizeChanged((100 - this.progress) / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface SizeListener {
        void onSizeChanged(float r);
    }
}
