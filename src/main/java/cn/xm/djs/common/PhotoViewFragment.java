/*
 * One page of a photo viewer. newInstance stores the image URL in the fragment's arguments,
 * onCreate reads it back, and onCreateView shows it in a NetworkImageView through the shared
 * Volley image loader, with a placeholder while it loads.
 */
package cn.xm.djs.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xm.djs.AppData;
import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;

import com.android.volley.toolbox.NetworkImageView;

/**
 * PhotoViewActivity 的一页：一张图片。
 */
public class PhotoViewFragment extends BaseFragment {
    private String imageUrl;

    public static Fragment newInstance(String imageUrl) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle bundle = new Bundle();
        // The URL travels in the arguments Bundle, not a constructor, because the framework
        // restores arguments when it recreates the fragment.
        bundle.putString("url", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_view, null);
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.image);
        imageView.setDefaultImageResId(R.drawable.empty_photo);
        imageView.setImageUrl(imageUrl, AppData.getInstance().getImageLoader());
        return v;
    }
}
