/*
 * List adapter that turns each VoucherItem into four text fields: the amount with a yuan sign, the
 * ticket code, a status word and the active-to-expire date range. Rows are recycled, and their
 * child views are found once and cached in a Holder kept in the view's tag.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.bean.VoucherItem;
import cn.xm.djs.utils.Utils;

import java.util.List;

/**
 * Shows vouchers: amount, code, status and the valid dates. The caller's list is held directly.
 */
public class VoucherItemAdapter extends BaseAdapter {
	private final String DATE_FORMAT = "yyyy-MM-dd";
	private LayoutInflater inflater;
	private List<VoucherItem> items;

	public VoucherItemAdapter(Context context, List<VoucherItem> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_voucher, null);
		}
		Holder holder = getHolder(convertView);
		VoucherItem item = items.get(position);
		holder.amount.setText("¥" + item.getAmount());
		holder.code.setText("红包码：" + item.getTicket_code());
		// 1 可使用
		holder.status.setText("1".equals(item.getStatus()) ? "可使用" : "不可用");
		// Both times go through Utils.parseTimestamp with the yyyy-MM-dd pattern, so only the day
		// is shown.
		holder.time.setText("有效期：" + Utils.parseTimestamp(item.getActive_date(), DATE_FORMAT)
				+ " 至 " + Utils.parseTimestamp(item.getExpire_time(), DATE_FORMAT));
		return convertView;
	}

	private class Holder {
		public TextView amount;
		public TextView code;
		public TextView status;
		public TextView time;

		public Holder(View view) {
			amount = (TextView) view.findViewById(R.id.amount);
			code = (TextView) view.findViewById(R.id.code);
			status = (TextView) view.findViewById(R.id.status);
			time = (TextView) view.findViewById(R.id.time);
		}
	}

	private Holder getHolder(View view) {
		// On a view's first use its children are found and the Holder is stored; recycled views
		// reuse it.
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}
}
