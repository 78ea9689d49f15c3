/*
 * Binds DjsList entries to rows of list_item_booking_fragment: an avatar loaded through Volley's
 * ImageLoader from a fixed host prefix plus the entry's image path, then name, gender icon, order
 * count, distance and description. Each row's view holder is cached in its tag, so views are
 * looked up once per inflated row.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.DjsList;
import cn.xm.djs.utils.L;
import cn.xm.djs.widget.CircleNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DjsList> servers;
	/**
	 * Read once at construction and read again in getView if it was still null then.
	 */
	private ImageLoader mImageLoader = AppData.getInstance().getImageLoader();

	public CollectAdapter(Context context, List<DjsList> objects) {
		inflater = LayoutInflater.from(context);
		servers = objects;
	}

	public int getCount() {
		return servers.size();
	}

	public Object getItem(int position) {
		return servers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {

			rowView = inflater.inflate(R.layout.list_item_booking_fragment,
					null);
		}
		Holder holder = getHolder(rowView);
		DjsList list = servers.get(position);

		if (mImageLoader == null) {
			L.d("imageloader is null");
			mImageLoader = AppData.getInstance().getImageLoader();
		}

		// The default image is set before the URL so it shows while loading and on failure.
		holder.userImage.setDefaultImageResId(R.drawable.empty_photo);
		holder.userImage.setImageUrl("http://images.example" + list.getImg_add(),
				mImageLoader);
		holder.userName.setText(list.getName());
		setGenderImg(holder.userGender, list.getGender());
		// Order count gets the "单" suffix. Example: 12 shows "12单".
		holder.orderNum.setText(list.getOrder_num() + "单");
		double distance = Double.parseDouble(list.getDistance());
		// Rounds to one decimal using the default locale's decimal mark. Example: "2.345" shows
		// "2.3km". A non-numeric distance throws NumberFormatException.
		String dist = String.format("%.1f", distance);
		holder.userDistance.setText(dist + "km");
		holder.userDescrip.setText(list.getDescription());

		return rowView;
	}

	/**
	 * Shows the male icon when gender is 1, otherwise the female one (a recycled row may hold either).
	 */
	private void setGenderImg(ImageView v, String gender) {
		// A null or non-numeric gender throws NumberFormatException from Integer.valueOf.
		if (Integer.valueOf(gender) == 1)
			v.setImageResource(R.drawable.list_item_boy);
		else
			v.setImageResource(R.drawable.list_item_girl);
	}

	private class Holder {
		public CircleNetworkImageView userImage;
		public TextView userName;
		public ImageView userGender;
		public TextView orderNum;
		public TextView userDistance;
		public TextView userDescrip;

		public Holder(View view) {
			userImage = (CircleNetworkImageView) view.findViewById(R.id.user_img);
			userName = (TextView) view.findViewById(R.id.user_name);
			userGender = (ImageView) view.findViewById(R.id.user_gender);
			orderNum = (TextView) view.findViewById(R.id.order_num);
			userDistance = (TextView) view.findViewById(R.id.user_distance);
			userDescrip = (TextView) view.findViewById(R.id.description);
		}

	}

	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}
}
