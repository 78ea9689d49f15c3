/*
 * Shows one page of the introduction pager: a single drawable scaled to fill the page. The
 * drawable id travels in the fragment arguments, so it survives the system recreating the
 * fragment. The page for boot03 adds a start button that opens the main screen and closes the
 * introduction.
 */
package cn.xm.djs.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.utils.DensityUtils;

public class BootingFragment extends Fragment {

	private ImageView imageView;
	private FrameLayout container;
	private int resource;

	/**
	 * Factory that stores the drawable id under the key res, which onCreate reads back.
	 */
	public static Fragment newInstance(int res) {
		BootingFragment fragment = new BootingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("res", res);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was made by newInstance; without arguments, getArguments returns
		// null.
		resource = getArguments().getInt("res");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageResource(resource);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frameLayout.addView(imageView);

		// Only the last introduction page gets the start button, placed bottom-center and 60 dp
		// above the edge.
		if (resource == R.drawable.boot03) {
			ImageView startIcon = new ImageView(getActivity());
			startIcon.setImageResource(R.drawable.start_icon);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, DensityUtils.dp2px(getActivity(), 60));
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			frameLayout.addView(startIcon, lp);
			startIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), MainActivity.class));
					// Finishing the host activity keeps the introduction off the back stack.
					getActivity().finish();
				}
			});
		}

		return frameLayout;
	}

}
