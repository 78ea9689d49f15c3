/*
 * Grid adapter that shows each ImgList photo in a NetworkImageView. Loading goes through the
 * app-wide Volley image loader, so photos share the memory cache and request queue set up in
 * AppData. Cells are recycled, and each one keeps its Holder in the view's tag.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.ImgList;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Album photos in a grid. image_url is used as it is, the same URL PhotoViewActivity gets. The
 * caller's list is held directly.
 */
public class ImageGridviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ImgList> images;
	/**
	 * Read when the adapter is built, so AppData must already be created; getView fetches it again
	 * if it is still null.
	 */
	private ImageLoader mImageLoader = AppData.getInstance().getImageLoader();

	public ImageGridviewAdapter(Context context, List<ImgList> objects) {
		inflater = LayoutInflater.from(context);
		images = objects;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image, null);
		}
		Holder holder = getHolder(convertView);
		if (mImageLoader == null) {
			mImageLoader = AppData.getInstance().getImageLoader();
		}
		// The placeholder is set before the URL so that a recycled cell shows it, not the previous
		// photo, while the new one loads.
		holder.image.setDefaultImageResId(R.drawable.empty_photo);
		holder.image.setImageUrl(images.get(position).getImage_url(), mImageLoader);
		return convertView;
	}

	private class Holder {
		public NetworkImageView image;

		public Holder(View view) {
			image = (NetworkImageView) view.findViewById(R.id.img);
		}
	}

	private Holder getHolder(View view) {
		// On a view's first use its NetworkImageView is found and cached in the tag; recycled
		// views reuse that lookup.
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}
}
