/*
 * Shows the adjustment panel and forwards taps on its brightness, contrast, saturation, hue, fade,
 * warmth, grain, vignette and restore buttons to the hosting context when that context implements
 * OnClickListener, which tells them apart by the view it receives.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.noel.mobie.winkedt.R;

public class BottomAdjustFragment extends Fragment implements OnClickListener {
	private OnClickListener listener;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement OnClickListener leaves the listener null, so every tap is
		// then dropped.
		if (context instanceof OnClickListener) listener = (OnClickListener)context;
	}
	
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bottom_adjust, container, 
				false);
		// Every button shares this fragment as its click listener, so the guard in onClick covers
		// all of them.
		view.findViewById(R.id.brightness).setOnClickListener(this);
		view.findViewById(R.id.contrast).setOnClickListener(this);
		view.findViewById(R.id.saturation).setOnClickListener(this);
		view.findViewById(R.id.hue).setOnClickListener(this);

		view.findViewById(R.id.btn_fade).setOnClickListener(this);
		view.findViewById(R.id.btn_warmth).setOnClickListener(this);
		view.findViewById(R.id.btn_grain).setOnClickListener(this);
		view.findViewById(R.id.btn_vignette).setOnClickListener(this);

		view.findViewById(R.id.adjust_restore).setOnClickListener(this);
		return view;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * A click is dropped, not queued, when any guard fails, including after onDetach() has cleared the
	 * listener.
	 */
	public void onClick(View v) {
		if (listener == null || getActivity() == null || getActivity().isFinishing() || getView() == null)
			return;
		listener.onClick(v);
	}
}
