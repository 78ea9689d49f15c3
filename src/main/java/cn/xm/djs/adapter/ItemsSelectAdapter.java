/*
 * Adapter over a list of plain strings, one recycled TextView row per string.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xm.djs.R;

import java.util.List;

/**
 * One text row per choice; list_item_text is a bare TextView.
 */
public class ItemsSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> items;

	public ItemsSelectAdapter(Context context, List<String> items) {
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
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below throws ClassCastException if the row layout's root is not a TextView.
			convertView = inflater.inflate(R.layout.list_item_text, null);
		}
		((TextView) convertView).setText(items.get(position));
		return convertView;
	}
}
