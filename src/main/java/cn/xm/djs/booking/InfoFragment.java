/*
 * Shows one drink-service provider's profile, looked up by the uid argument, and lets the user
 * favourite them, choose a service time and go on to booking. onCreateView binds the views and at
 * once posts for the detail; the reply fills a DjsDetail, the text fields, the reserve button's
 * behaviour and the photo grid. Start and end times picked in TimePickDialog are kept in fields
 * and forwarded, with the id and price, to TradeActivity. Three flags tie the listeners together:
 * hasSetTime gates booking, isButtonClick decides whether a picked time goes straight on to
 * booking, and isFirstCollect swallows the checkbox change caused by loading the saved favourite
 * state.
 */
package cn.xm.djs.booking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.ImageGridviewAdapter;
import cn.xm.djs.bdmap.AreaMapActivity;
import cn.xm.djs.bean.DjsDetail;
import cn.xm.djs.bean.ImgList;
import cn.xm.djs.comment.DjsCommentActivity;
import cn.xm.djs.common.PhotoViewActivity;
import cn.xm.djs.helper.AlertLoginDialog;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.TimePickDialog;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.ExpandableHeightGridView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment {
    private static final String UID = "uid";
    private ImageLoader imageLoader = AppData.getInstance().getImageLoader();

    private String uid;

    private DjsDetail detail;

    private ImageView gender;

    private TextView tvName;
    private TextView tvDescription;
    private TextView tvPrice;
    private TextView tvServerArea;
    private TextView tvRating;
    private TextView tvGoodAt;
    private TextView tvTime;

    private RatingBar ratingBar;
    private Button button;
    private Gson gson;
    private ExpandableHeightGridView gridview;
    private CheckBox checkbox;

    private ImageGridviewAdapter adapter;
    private List<ImgList> imgLists;

    /**
     * Service window chosen in the time picker, in epoch milliseconds; it only has meaning once
     * hasSetTime is true.
     */
    private long end;
    private long start;
    private boolean hasSetTime;
    /**
     * Set just before the checkbox is toggled to reflect a saved favourite, so the resulting
     * change callback is ignored instead of posting a collect request.
     */
    private boolean isFirstCollect;
    /**
     * True when the time picker was opened from the reserve button, so choosing a time also opens
     * TradeActivity; the select_time row resets it to false.
     */
    private boolean isButtonClick;


    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        hasSetTime = false;
        isFirstCollect = false;
        isButtonClick = false;
        // Arguments are set only by newInstance; a fragment built through the empty constructor
        // keeps uid null.
        if (getArguments() != null) {
            uid = getArguments().getString(UID);
        }
        imgLists = new ArrayList<>();
    }

    public static InfoFragment newInstance(String uid) {
        InfoFragment fragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before getData because the response handler writes into the views and
        // adapter that init creates.
        View v = inflater.inflate(R.layout.fragment_info, null);
        init(v);
        getData();
        return v;
    }

    private void init(View v) {
        button = (Button) v.findViewById(R.id.button);
        gender = (ImageView) v.findViewById(R.id.gender);

        tvName = (TextView) v.findViewById(R.id.name);
        tvDescription = (TextView) v.findViewById(R.id.description);
        tvPrice = (TextView) v.findViewById(R.id.price);
        tvServerArea = (TextView) v.findViewById(R.id.area);
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        tvRating = (TextView) v.findViewById(R.id.rating);
        tvGoodAt = (TextView) v.findViewById(R.id.good_at);
        tvTime = (TextView) v.findViewById(R.id.time);

        //评论
        v.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null) return;
                // The grade string is parsed as a float, and anything at or below 0.01 counts as
                // no reviews: "4.5" opens the comment list, while "0" or "0.00" shows a toast
                // instead.
                float rating = Float.parseFloat(detail.getPraise_grade());
                if (rating > 0.01) {
                    Intent intent = new Intent(getActivity(), DjsCommentActivity.class);
                    intent.putExtra("id", uid);
                    intent.putExtra("score", detail.getPraise_grade());
                    intent.putExtra("name", detail.getName());
                    startActivity(intent);
                } else {
                    T.showShort(getActivity(), "暂无评价");
                }
            }
        });

        //地图
        v.findViewById(R.id.show_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the detail request has returned.
                if (detail == null) return;
                Intent intent = new Intent(getActivity(), AreaMapActivity.class);
                intent.putExtra("range", detail.getRange());
                intent.putExtra("latitude", detail.getLatitude());
                intent.putExtra("longitude", detail.getLongitude());
                startActivity(intent);
            }
        });

        //照片部分gridview
        gridview = (ExpandableHeightGridView) v.findViewById(R.id.gridview);
        gridview.setExpanded(true);
        // The adapter holds the same imgLists instance that getData later fills, which is why a
        // notifyDataSetChanged call is enough to show the photos.
        adapter = new ImageGridviewAdapter(getActivity(), imgLists);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                // Photos are passed as a URL array plus the tapped index, so the viewer can open
                // at that image.
                intent.putExtra("list", getImgArray());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        //收藏
        checkbox = (CheckBox) v.findViewById(R.id.collect);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Login state is read from shared preferences on every change, not cached.
                boolean isLogin = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (!isLogin) {
                    T.showShort(getActivity(), "请先登入，再收藏该代酒师");
                    buttonView.setChecked(false); // nothing was sent (called from here, it calls no listener)
                } else if (isFirstCollect) {
                    isFirstCollect = false;
                } else {
                    doCollect(isChecked);
                }
            }
        });

        //选择时间
        v.findViewById(R.id.select_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from the time row, so picking a time only updates the label and does not
                // start booking.
                isButtonClick = false;
                setTimePickerDialog();
            }
        });
    }

    /**
     * Reads start, end and the detail price, so it is called only after a time has been picked;
     * TradeFragment reads these same extras as its arguments.
     */
    private void startTradeActivity() {
        Intent intent = new Intent(getActivity(), TradeActivity.class);
        intent.putExtra("id", uid);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("price", detail.getPrice());
        startActivity(intent);
    }

    /**
     * Copies each ImgList URL in order: two items give a two-element array, and an empty list
     * gives an empty array.
     */
    private String[] getImgArray() {
        int size = imgLists.size();
        String[] lists = new String[size];
        for (int i = 0; i < size; i++) {
            lists[i] = imgLists.get(i).getImage_url();
        }
        return lists;
    }

    private void getData() {
        postRequest("http://api.example/drink/shop/detail", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // parse shop detail
                try {
                    // The "shop" object is read twice: once whole into DjsDetail, and once for its
                    // album_add string, which is itself a JSON array decoded through a TypeToken
                    // for List<ImgList>.
                    detail = gson.fromJson(result.getString("shop"), DjsDetail.class);
                    parseSuccessResult();
                    // parse shop image list
                    String imgListStr = result.getJSONObject("shop").getString("album_add");
                    Type listType = new TypeToken<List<ImgList>>() {
                    }.getType();
                    List<ImgList> tempLists = gson.fromJson(imgListStr, listType);
                    // New images are appended to the list the adapter already shows.
                    imgLists.addAll(tempLists);
                    adapter.notifyDataSetChanged();
                    L.d("imglist length " + imgLists.size());
                } catch (JSONException e) {
                    // On a malformed reply the exception is only logged; fields set before the
                    // failure keep their values.
                    e.printStackTrace();
                }
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getPostBody() {
        final JSONObject json = new JSONObject();
        try {
            // djs_id is the provider being viewed; uid is the signed-in user's stored id, empty
            // when none is stored.
            json.put("djs_id", uid);
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            L.d(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void parseSuccessResult() {
        //display
        tvName.setText(detail.getName());
        tvDescription.setText(detail.getDescription());
        tvPrice.setText("¥" + detail.getPrice());
        // The price is also saved to shared preferences under "price".
        SPUtils.put(getActivity(), "price", detail.getPrice());
        float rating = Float.parseFloat(detail.getPraise_grade());
        ratingBar.setRating(rating);
        if (rating > 0.01) {
            tvRating.setText(detail.getPraise_grade());
        } else {
            tvRating.setText("无评价");
        }
        tvGoodAt.setText(detail.getGood_at());
        setGenderImg(gender, detail.getGender());
        // Address and range are concatenated directly: address "X" with range "5" shows "X5公里以内".
        tvServerArea.setText(detail.getAddress() + detail.getRange() + "公里以内");
        //reserve button statu
        int workStatus = Integer.valueOf(detail.getSevice_status());
        if (workStatus == 0) {
            button.setBackgroundResource(R.drawable.bg_gray);
            button.setText("休息中");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T.showShort(getActivity(), "该代酒师在休息中，无法预约");
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the picker as opened from this button, so a selected time leads
                    // straight to TradeActivity.
                    isButtonClick = true;
                    boolean isLogin = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                    if (isLogin) {
                        // Without a time, the picker opens instead, and its callback then starts
                        // booking because isButtonClick is true.
                        if (!hasSetTime) {
                            T.showShort(getActivity(), "请先选择时间");
                            setTimePickerDialog();
                        } else {
                            startTradeActivity();
                        }
                    } else {
                        showLoginDialog();
                    }
                }
            });
        }
        //collect button statu
        String collectStr = detail.getCollect_flag();
        // A collect flag of 1 marks this provider as already favourited; toggle fires the checkbox
        // listener, which for a logged-in user only clears isFirstCollect.
        int collectFlag = Integer.valueOf(collectStr);
        if (collectFlag == 1) {
            isFirstCollect = true;
            checkbox.toggle();
        }
    }

    private void setGenderImg(ImageView v, String gender) {
        // Only the value 1 changes the image; any other value keeps whatever the layout sets.
        int i_gender = Integer.valueOf(gender);
        if (i_gender == 1) {
            v.setImageResource(R.drawable.list_item_boy);
        }
    }

    private void showLoginDialog() {
        // Any earlier fragment tagged "dialog" is looked up for removal before a new
        // AlertLoginDialog is shown under the same tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AlertLoginDialog dialog = new AlertLoginDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    //收藏
    private void doCollect(final boolean status) {
        // A status of true posts 1 to add the favourite and false posts 0 to remove it; the toast
        // appears only once the request succeeds.
        postRequest("http://api.example/drink/buyer/collect", getCollectBody(status), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (status) {
                    T.showShort(getActivity(), "收藏成功");
                } else {
                    T.showShort(getActivity(), "取消收藏");
                }
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getCollectBody(boolean status) {
        JSONObject json = new JSONObject();
        try {
            // shop_id is the provider's uid argument, while uid is the stored user id.
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("shop_id", uid);
            json.put("status", status ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //选择时间
    private void setTimePickerDialog() {
        // The removal of any previous "tp" picker and the back-stack entry are applied by
        // dialog.show(ft, "tp"), which commits this transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("tp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        // The picker receives the provider id in its arguments.
        bundle.putString("id", uid);
        TimePickDialog dialog = TimePickDialog.newInstance(bundle);
        dialog.setOnTimeSelectedListener(new TimePickDialog.onTimeSelected() {
            @Override
            public void selectedTime(Calendar startTime, Calendar endTime) {
                // Times are kept as epoch milliseconds for the TradeActivity extras, and the label
                // shows the same range through Utils.setSelectedTime.
                hasSetTime = true;
                start = startTime.getTimeInMillis();
                end = endTime.getTimeInMillis();
                Utils.setSelectedTime(tvTime, startTime, endTime);
                if (isButtonClick) {
                    startTradeActivity();
                }
            }
        });
        dialog.show(ft, "tp");
    }
}
