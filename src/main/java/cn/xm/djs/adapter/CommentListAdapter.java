/*
 * Binds Comment entries to rows inflated from the layout resource the caller supplies. Each row
 * shows name, star rating, comment text, a timestamp, a count in parentheses, and a round avatar
 * loaded through Volley's ImageLoader. Each row's view holder is cached in its tag, so ids are
 * looked up once per inflated row.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.Comment;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.CircleNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<Comment> {
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The caller's layout must contain every id Holder looks up: name, comment, time, rating_bar,
	 * user_img and num.
	 */
	private int resourece;
	private List<Comment> comments;
	private Context mContext;
	private ImageLoader loader;

	public CommentListAdapter(Context context, int resource,
			List<Comment> objects) {
		super(context, resource, objects);
		resourece = resource;
		mContext = context;
		comments = objects;
		loader = AppData.getInstance().getImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			rowView = inflater.inflate(resourece, null);
		}
		Holder holder = getHolder(rowView);

		Comment data = comments.get(position);
		holder.name.setText(data.getName());
		// The grade string is parsed as a float, so "4.5" shows four and a half stars. A
		// non-numeric grade throws NumberFormatException.
		holder.ratingBar.setRating(Float.parseFloat(data.getPraise_grade()));
		holder.comment.setText(data.getComment());
		holder.time.setText(Utils.parseTimestamp(data.getGrade_time(),
				DATE_FORMAT));
		// Set on every bind before any URL, so a recycled row never keeps another row's avatar
		// while loading.
		holder.image.setDefaultImageResId(R.drawable.empty_photo_round);
		// Count wrapped in parentheses. Example: 3 shows "(3)".
		holder.num.setText("(" + data.getComment_num() + ")");

		String imgUrl = data.getFace();
		// An empty or null face requests nothing and shows the default round photo.
		if (!TextUtils.isEmpty(imgUrl)) {
			holder.image.setImageUrl("http://images.example" + imgUrl, loader);
		} else {
			holder.image.setImageUrl(null, loader);
		}
		return rowView;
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

		public TextView name;
		public TextView comment;
		public TextView time;
		public RatingBar ratingBar;
		public CircleNetworkImageView image;
		public TextView num;

		public Holder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			comment = (TextView) v.findViewById(R.id.comment);
			time = (TextView) v.findViewById(R.id.time);
			ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
			image = (CircleNetworkImageView) v.findViewById(R.id.user_img);
			num = (TextView) v.findViewById(R.id.num);
		}
	}

}
