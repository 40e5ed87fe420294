/*
 * Shows the crop panel and forwards taps on its crop, horizontal flip, vertical flip and rotate
 * buttons to the hosting context when it implements OnClickListener; the host tells them apart by
 * the view passed in.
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

public class CropFragment extends Fragment implements OnClickListener {
	private OnClickListener listener;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnClickListener) listener = (OnClickListener)context;
	}
	
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bottom_crop, container, 
				false);
		view.findViewById(R.id.crop).setOnClickListener(this);
		view.findViewById(R.id.h_flip).setOnClickListener(this);
		view.findViewById(R.id.v_flip).setOnClickListener(this);
		view.findViewById(R.id.rotate).setOnClickListener(this);
		return view;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onClick(View v) {
		// Taps are dropped when there is no listener or no activity, while the activity is
		// finishing, or once the view is gone.
		if (listener == null || getActivity() == null || getActivity().isFinishing() || getView() == null) return;
		listener.onClick(v);
	}
}
