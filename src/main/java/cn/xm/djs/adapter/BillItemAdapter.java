/*
 * Binds bill records to rows of item_bill, each showing a type label, a formatted time, a signed
 * amount coloured by its sign, and a status. Rows are reused, and each row's view holder is cached
 * in its tag so lookups happen once per inflated view.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.bean.BillItem;
import cn.xm.djs.utils.Utils;

import java.util.List;

public class BillItemAdapter extends BaseAdapter {
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private LayoutInflater inflater;
	private List<BillItem> items;
	/**
	 * Resolved once in the constructor from resources, so getView does no resource lookups.
	 */
	private int colorBlue;
	private int colorRed;

	public BillItemAdapter(Context context, List<BillItem> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.colorBlue = context.getResources().getColor(R.color.blue);
		this.colorRed = context.getResources().getColor(R.color.redDefault);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent only when there is no recycled row to reuse.
			convertView = inflater.inflate(R.layout.item_bill, null);
		}
		Holder holder = getHolder(convertView);
		BillItem item = items.get(position);
		holder.type.setText(getType(item.getType()));
		holder.time.setText(Utils.parseTimestamp(item.getAdd_time(),
				DATE_FORMAT));
		// Amounts above zero get a "+" and blue: "15" shows "+15". Zero and negatives are shown as
		// given, in red: "-20.00" stays "-20.00". An amount that does not parse as a float throws
		// NumberFormatException.
		if (Float.parseFloat(item.getAmount()) > 0) {
			holder.price.setText("+" + item.getAmount());
			holder.price.setTextColor(colorBlue);
		} else {
			holder.price.setText(item.getAmount());
			holder.price.setTextColor(colorRed);
		}
		holder.status.setText(getStatus(item.getStatus()));
		return convertView;
	}
	
	private String getType(String type){
		String s = null;
		// Codes 2, 1 and -1 map to labels. Any other number returns null, and a non-numeric type
		// throws NumberFormatException.
		switch (Integer.valueOf(type)) {
		case 2:
			s = "用户充值";
			break;
		case 1:
			s = "付款";
			break;
		case -1:
			s = "退款";
			break;
		}
		return s;
	}
	
	private String getStatus(String staus){
		String s;
		// Status 0 means failed and any other integer means succeeded. Example: "1" and "2" both
		// show success.
		if(Integer.valueOf(staus) == 0){
			s = "交易失败";
		}else{
			s = "交易成功";
		}
		return s;
	}

	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}

	private class Holder {

		public TextView type;
		public TextView time;
		public TextView price;
		public TextView status;

		public Holder(View v) {
			type = (TextView) v.findViewById(R.id.type);
			price = (TextView) v.findViewById(R.id.price);
			time = (TextView) v.findViewById(R.id.time);
			status = (TextView) v.findViewById(R.id.status);
		}
	}

}
