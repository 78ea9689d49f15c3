/*
 * Adapter that shows each City's area_name as one recycled row.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.xm.djs.bean.City;

import java.util.List;

/**
 * City names; the row layout given by the caller is a bare TextView.
 */
public class CityListAdapter extends ArrayAdapter<City> {
	private int resource;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, int resource, List<City> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; the cast below throws ClassCastException if the layout's
			// root is not a TextView.
			convertView = inflater.inflate(resource, null);
		}
		((TextView) convertView).setText(getItem(position).getArea_name());
		return convertView;
	}
}
