/*
 * Shows the order code and price it receives, together with the current device time as the time of
 * payment. It offers two exits: a button back to the main activity, or one that opens
 * OrderDetailActivity for the same order id. All three values arrive as strings through arguments
 * set by newInstance and are read in onCreate before the view is built.
 */
package cn.xm.djs.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.utils.Utils;

public class OrderFinishFragment extends BaseFragment {

	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private String id;
	private String order;
	private String price;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These arguments exist only if the fragment was made by newInstance.
		id = getArguments().getString("id");
		order = getArguments().getString("order");
		price = getArguments().getString("price");
	}
	
	public static OrderFinishFragment newInstance(String id, String order, String price) {
		OrderFinishFragment fragment = new OrderFinishFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("order", order);
		bundle.putString("price", price);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_finish, null);
		init(v);
		return v;		
	}	
	
	private void init(View v) {
	
		((TextView)v.findViewById(R.id.order_code)).setText(order);
		((TextView)v.findViewById(R.id.price)).setText(price);
		
		// parseTimestamp takes seconds, so integer division drops the milliseconds; for example
		// 123456 ms becomes "123". This is the device clock at display time, not a time sent by
		// the server.
		long curtime = System.currentTimeMillis()/1000;
		
		String time = Utils.parseTimestamp(String.valueOf(curtime), DATE_FORMAT);
		((TextView)v.findViewById(R.id.time)).setText(time);
		
		v.findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.switchToMainActivity(getActivity());
			}
		});
		
		v.findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				// Sent under the "id" key, which is the extra OrderDetailActivity reads to build
				// its fragment.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		
	}
}
