/*
 * Shows comment messages as a two-layout list. Each CommnetDetail's view type picks the layout: 0
 * uses list_item_user_msg and anything else uses list_item_djs_msg. Both layouts share the same
 * ids, so one holder class binds time, comment text and a circular avatar for either.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.CommnetDetail;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.CircleNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CommentDetailAdapter extends ArrayAdapter<CommnetDetail> {
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private LayoutInflater inflater;
	private List<CommnetDetail> comments;
	private ImageLoader loader;

	public CommentDetailAdapter(Context context, List<CommnetDetail> objects) {
		super(context, R.layout.list_item_djs_msg, objects);
		inflater = LayoutInflater.from(context);
		comments = objects;
		loader = AppData.getInstance().getImageLoader();
	}

	/**
	 * Counts the same list that was passed to ArrayAdapter.
	 */
	public int getCount() {
		return comments.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to return 0 or 1 here. Any other value from
		// getViewType breaks recycling.
		return 2;
	}

	public int getItemViewType(int position) {
		return comments.get(position).getViewType();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// ListView only hands back a recycled row of the same view type, so the layout is
			// chosen only when a new row is inflated.
			if(getItemViewType(position) == 0){
				convertView = inflater.inflate(R.layout.list_item_user_msg, null);
			}else{
				convertView = inflater.inflate(R.layout.list_item_djs_msg, null);
			}
		}
		
		// Read again if the application's loader was not ready when the adapter was built.
		if(loader == null){
			loader = AppData.getInstance().getImageLoader();
		}

		Holder holder = getHolder(convertView);

		CommnetDetail detail = comments.get(position);
		// Update time formatted to seconds, e.g. "yyyy-MM-dd HH:mm:ss".
		holder.time.setText(Utils.parseTimestamp(detail.getUpdate_time(),
				DATE_FORMAT));
		holder.comment.setText(detail.getComment());

		// The default avatar is set on every bind. A URL is requested only when the face is
		// non-empty; otherwise the default avatar is shown.
		holder.image.setDefaultImageResId(R.drawable.avatar_default);
		String imgUrl = detail.getFace();
		if (!TextUtils.isEmpty(imgUrl)) {
			holder.image.setImageUrl("http://images.example" + imgUrl, loader);
		} else {
			holder.image.setImageUrl(null, loader);
		}
		return convertView;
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

		public TextView comment;
		public TextView time;
		public CircleNetworkImageView image;

		public Holder(View v) {
			comment = (TextView) v.findViewById(R.id.comment);
			time = (TextView) v.findViewById(R.id.time);
			image = (CircleNetworkImageView) v.findViewById(R.id.img);
		}
	}
}
