/*
 * Trim panel for a video: inflates its layout from a view stub, puts a range seek bar in it and
 * drives a video player from the bar's thumbs. show sets the bar's range, selection and thumbnails
 * and the total and selected durations. Dragging a thumb pauses the player and passes it the new
 * range, and the OK button hides the panel. The constructor inflates the stub, which is replaced
 * by its layout, so it can run only once per activity layout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;

public class VideoCutPanel implements RangeSeekBar.OnRangeSeekBarChangeListener, View.OnClickListener {
    private View layout;

    private VideoPlayerView player;

    private TextView durationView;
    private TextView totalView;

    private RangeSeekBar seekBar;

    public VideoCutPanel(Activity activity, VideoPlayerView player) {
        this.player = player;

        ViewStub cutStub = (ViewStub) activity.findViewById(R.id.stub_video_cut);
        layout = cutStub.inflate().findViewById(R.id.video_cut_layout);

        layout.findViewById(R.id.ok_btn).setOnClickListener(this);

        durationView = (TextView) layout.findViewById(R.id.durationText);
        totalView = (TextView) layout.findViewById(R.id.totalText);

        seekBar = new RangeSeekBar(activity);
        ((ViewGroup) layout.findViewById(R.id.cutRangeSeekBarParent)).addView(seekBar, 0);
        // Height is set after addView, since the bar has layout params only once it has a parent.
        seekBar.getLayoutParams().height = DensityUtil.dpToPx(activity, 50.0F);

        seekBar.setOnRangeSeekBarChangeListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void show(int duration, int start, int end, String thumbnailPath) {
        layout.setVisibility(View.VISIBLE);

        seekBar.setMin(0L);
        seekBar.setMax(duration);
        seekBar.setSelectedMinValue(start);
        seekBar.setSelectedMaxValue(end);

        seekBar.setThumbnailPath(thumbnailPath);

        totalView.setText("TOTAL " + BitmapHelper.formatDuration(duration, true));
        // Shows end minus start, e.g. start 2000 and end 9000 show a length of 7000.
        durationView.setText(BitmapHelper.formatDuration(end - start, true));
    }

    public void reset() {
        seekBar.clearThumbnails();
    }

    public boolean isShowing() {
        return layout.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok_btn) {
            hide();
        }
    }

    @Override
    public void onRangeChanged(int thumbIndex, long minValue, long maxValue) {
        int start = (int) minValue;
        int end = (int) maxValue;
        // Thumb indexes 0 and 1 both count as moving the start thumb; anything else moves the end.
        boolean isMin = (thumbIndex == 0 || thumbIndex == 1);

        // Playback stops before the trim range moves under it.
        player.pause();
        player.setTrimRange(isMin, start, end);

        durationView.setText(BitmapHelper.formatDuration(end - start, true));
    }

    public void setMiddleValue(int value) {
        seekBar.setMiddle(value);
        // Schedules a redraw on the next animation frame so the new middle marker is drawn.
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(seekBar);
    }
}
