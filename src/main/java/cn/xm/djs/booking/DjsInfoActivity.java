/*
 * Shows one provider's details, fetched by the "uid" intent extra, and drives a booking flow from
 * that screen. onCreate makes sure the SystemConfig lookup lists are loaded before it posts the
 * detail request, because the response handler uses those lists to turn height and weight ids into
 * text. The booking button runs in steps: time picker, then BaiduMapActivity to pick a location
 * (the result comes back through onActivityResult), then createOrder. hasSetTime, hasSetLocation,
 * start, end, latitude, longitude and addStr carry state between these steps. detail stays null
 * until the detail request succeeds, and most click handlers read it.
 */
package cn.xm.djs.booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.adapter.ImageGridviewAdapter;
import cn.xm.djs.bdmap.AreaMapActivity;
import cn.xm.djs.bdmap.BaiduMapActivity;
import cn.xm.djs.bean.DjsDetail;
import cn.xm.djs.bean.ImgList;
import cn.xm.djs.bean.SystemItem;
import cn.xm.djs.comment.DjsCommentActivity;
import cn.xm.djs.common.PhotoViewActivity;
import cn.xm.djs.helper.BooleanCallback;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.SystemConfig;
import cn.xm.djs.helper.TimePickDialog;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.login.LoginActivity;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.ExpandableHeightGridView;
import cn.xm.djs.widget.FlowerIndicator;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代酒师详情界面
 */
public class DjsInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for BaiduMapActivity; onActivityResult matches it to read back the chosen
     * address and coordinates.
     */
    private static final int MapActivityRequestCode = 0x65;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Parsed "shop" object from the detail response; null until getData's success callback assigns
     * it.
     */
    private DjsDetail detail;
    /**
     * Id of the provider being viewed, not the logged-in user, whose id is read from SPUtils key
     * "uid"; sent as djs_id or shop_id depending on the request.
     */
    private String uid;
    private TextView tvWeight;
    private TextView tvHeight;
    private TextView tvName;
    private TextView tvDescription;
    private FlowerIndicator flowerIndicator;
    private TextView tvServerArea;
    private RatingBar ratingBar;
    private TextView tvRating;
    private TextView tvGoodAt;
    private ImageView gender;
    private ExpandableHeightGridView gridview;
    private TextView tvWorkType;
    private ImageGridviewAdapter adapter;
    /**
     * Shared with the grid adapter; filled in place so notifyDataSetChanged shows new items.
     */
    private List<ImgList> imgLists;
    /**
     * The three config lists are assigned in getConfigAndData before getData runs, so the response
     * handler can look ids up in them.
     */
    private List<SystemItem> heightItems;
    private List<SystemItem> weightItems;
    private List<SystemItem> ageItems;
    private ImageView collect;
    private Button button;
    private TextView tvTime;
    private TextView tvLocation;
    /**
     * hasSetTime and hasSetLocation gate the booking button: time first, then location, then order
     * creation.
     */
    private boolean hasSetTime;
    private boolean hasSetLocation;
    /**
     * Epoch milliseconds from the time picker; createOrder divides them by 1000 to get seconds.
     */
    private long start;
    private long end;
    /**
     * latitude, longitude and addStr come only from the map activity result, with 0 as the default
     * for missing coordinates.
     */
    private double latitude;
    private double longitude;
    private String addStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_djs_info);
        uid = getIntent().getStringExtra("uid");
        // May start the detail request before initUI binds the views; the request's success
        // handler fills in those views.
        getSystemConfig();
        initToolbar();
        init();
        initUI();
    }

    private void initToolbar() {
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        hasSetTime = false;
        hasSetLocation = false;
        // Must run before initUI, which builds the adapter on this list.
        imgLists=new ArrayList<>();
    }

    private void initUI() {
        rootView=findViewById(R.id.rootView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvHeight=((TextView) findViewById(R.id.height));
        tvWeight=((TextView) findViewById(R.id.weight));
        button=((Button) findViewById(R.id.button));
        gender=((ImageView) findViewById(R.id.gender));
        tvName=((TextView) findViewById(R.id.name));
        collect=((ImageView) findViewById(R.id.collect));
        tvDescription=((TextView) findViewById(R.id.description));
        flowerIndicator=((FlowerIndicator) findViewById(R.id.price));
        tvServerArea=((TextView) findViewById(R.id.area));
        ratingBar=((RatingBar) findViewById(R.id.rating_bar));
        tvRating=((TextView) findViewById(R.id.rating));
        tvGoodAt=((TextView) findViewById(R.id.good_at));
        tvWorkType=((TextView) findViewById(R.id.workType));
        tvTime=((TextView) findViewById(R.id.time));
        tvLocation=((TextView) findViewById(R.id.location));


        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.show_map).setOnClickListener(this);
        gridview=((ExpandableHeightGridView) findViewById(R.id.gridview));
        gridview.setExpanded(true);
        adapter=new ImageGridviewAdapter(context,imgLists);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes every image URL and the tapped index; getImgArray keeps grid order, so
                // the index points to the same image.
                Intent intent=new Intent(context, PhotoViewActivity.class);
                intent.putExtra("list",getImgArray());
                intent.putExtra("position",position);
                startActivity(intent);
            }
        });
        // The date and llTime views both open the picker with status false, which does not show
        // the location hint.
        findViewById(R.id.date).setOnClickListener(this);
        collect.setOnClickListener(this);
        findViewById(R.id.llTime).setOnClickListener(this);
        findViewById(R.id.llLocation).setOnClickListener(this);
    }

    /**
     * 获取系统配置文件
     */
    private void getSystemConfig() {
        // If the singleton already holds config, data loads at once; otherwise it is fetched
        // first. The callback ignores the boolean, so getConfigAndData runs whether the fetch
        // returned true or false.
        if (SystemConfig.getInstance().isHasData()) {
            getConfigAndData();//直接获取数据
        } else {
            HttpUtils_2.getSystemConfig(context, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    getConfigAndData();//回调
                }
            });
        }
    }

    private void getConfigAndData() {
        weightItems = SystemConfig.getInstance().getWeightItems();
        heightItems = SystemConfig.getInstance().getHeightItems();
        ageItems = SystemConfig.getInstance().getAgeItems();
        getData();
    }

    private void getData() {
        // Posts the provider id and the viewer's stored uid; the success handler hides the spinner
        // and reads the "shop" object twice, once into DjsDetail and once as a JSONObject to get
        // album_add.
        postRequest("http://i.service.example/drink/shop/detail", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                progressBar.setVisibility(View.GONE);
                L.d("result "+result.toString());
                try {
                    // A JSONException at any step skips the rest. Because parseSuccessResult runs
                    // first, a missing album_add still leaves the text fields filled but the grid
                    // empty.
                    detail= gson.fromJson(result.getString("shop"),DjsDetail.class);
                    parseSuccessResult();
                    // album_add holds a JSON string of the image list, decoded with a TypeToken so
                    // Gson builds List<ImgList>; the items are appended to the adapter's list.
                    String imgListStr=result.getJSONObject("shop").getString("album_add");
                    Type listType=new TypeToken<List<ImgList>>(){}.getType();
                    List<ImgList> tempLists=gson.fromJson(imgListStr,listType);
                    imgLists.addAll(tempLists);
                    adapter.notifyDataSetChanged();
                    L.d("imglist length "+imgLists.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },null);
    }



    private JSONObject getPostBody() {
        JSONObject json=new JSONObject();
        try {
            json.put("djs_id",uid);
            // When no uid is stored, an empty string is sent.
            json.put("uid", SPUtils.get(context, "uid",""));
            L.d("postbody "+json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void parseSuccessResult() {
        // Ids map to text through the config lists; an id with no match gives null, which the
        // TextView shows as empty.
        tvWeight.setText(getWeight(detail.getWeight()));
        tvHeight.setText(getHeight(detail.getRise()));
        tvName.setText(detail.getName());
        tvDescription.setText(detail.getDescription());
        flowerIndicator.setPrice(detail.getPrice());
        // praise_grade must be a numeric string. Values at or below 0.01 count as no rating:
        // "0.00" shows the no-rating label, while "4.5" is shown as is.
        float rating=Float.parseFloat(detail.getPraise_grade());
        ratingBar.setRating(rating);
        if (rating>0.01) {
            tvRating.setText(detail.getPraise_grade());
        }else {
            tvRating.setText("无评价");
        }
        tvGoodAt.setText(detail.getGood_at());
        setGenderImg(gender,detail.getGender());
        tvServerArea.setText(detail.getAddress() + detail.getRange() + "公里以内");//服务范围

        // Status 0 greys out the button and only shows a toast; any other value sends clicks to
        // onClick. The button gets no listener from this class until the detail arrives.
        int workStatus=Integer.valueOf(detail.getSevice_status());
        if (workStatus==0) {//0休息
            button.setBackgroundResource(R.drawable.bg_gray);
            button.setText("休息中");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T.showShort(context,"该代酒师在休息中，无法预约");
                }
            });
        } else {//非0 可预约
            button.setOnClickListener(this);
        }


        // The tag mirrors the server's favourite flag (1 or 0), and onClick reads it to pick the
        // toggle direction. Only flag 1 changes the image; otherwise the layout's default image
        // stays.
        String collectStr=detail.getCollect_flag();
        int collectFlag=Integer.valueOf(collectStr);
        if (collectFlag==1) {
            collect.setImageResource(R.drawable.collect_checked);
            collect.setTag(1);
        } else {
            collect.setTag(0);
        }

        // 0 shows part-time and 1 shows full-time; any other value leaves the text unchanged.
        int workType=Integer.parseInt(detail.getWork_type());
        if (workType==0){
            tvWorkType.setText("兼职");
        } else if(workType==1) {
            tvWorkType.setText("全职");
        }

        // The content is shown only after every field is filled.
        rootView.setVisibility(View.VISIBLE);
    }

    private void setGenderImg(ImageView v,String gender) {
        // Only "1" changes the image, to the boy drawable; other values keep the ImageView's
        // existing image. Non-numeric strings throw NumberFormatException.
        if (Integer.valueOf(gender)==1) {
            v.setImageResource(R.drawable.list_item_boy);
        }
    }
    /**
     * Centres the map on the provider's stored coordinates, which are strings parsed to doubles.
     * These locals shadow the fields, which are set only from the returned result.
     */
    private void startBaiduMapActivity() {
        Intent mapIntent = new Intent(context, BaiduMapActivity.class);
        double latitude=Double.parseDouble(detail.getLatitude());
        double longitude=Double.parseDouble(detail.getLongitude());
        mapIntent.putExtra("latitude",latitude);
        mapIntent.putExtra("longitude",longitude);
        startActivityForResult(mapIntent, MapActivityRequestCode);
    }
    /**
     * Copies URLs in list order, so array index i is grid position i.
     */
    private String[] getImgArray() {
        int size=imgLists.size();
        String[] lists=new String[size];
        for (int i=0;i<size;i++) {
            lists[i]=imgLists.get(i).getImage_url();
        }
        return lists;
    }
    /**
     * The star is unclickable while the request is in flight. Its tag changes only on success, so
     * the next tap's direction follows the last confirmed state, while the animation onClick
     * starts plays at once.
     */
    private void doCollect(final boolean status) {
        collect.setClickable(false);
        postRequest("http://i.service.example/drink/buyer/collect", getCollectBody(status), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                collect.setClickable(true);
                if (status) {
                    collect.setTag(1);
                    T.showInCenter("收藏成功");
                } else {
                    collect.setTag(0);
                    T.showInCenter("取消收藏");
                }
            }
        }, null);
    }

    private JSONObject getCollectBody(boolean status) {
        JSONObject json=new JSONObject();
        try {
            json.put("uid",SPUtils.get(context, "uid",""));
            json.put("shop_id",uid);
            // status 1 adds the favourite and 0 removes it; shop_id is the viewed provider.
            json.put("status",status?1:0);//0取消收藏，1收藏
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * status is true only from the booking button. After a pick, the times are stored and shown,
     * the location hint appears if the booking flow is active and no location is set, and then the
     * map picker always opens.
     */
    private void setTimePickerDialog(final boolean status) {
        Bundle bundle= new Bundle();
        // The dialog gets the provider id under "id".
        bundle.putString("id",uid);
        TimePickDialog dialog=TimePickDialog.newInstance(bundle);
        dialog.setOnTimeSelectedListener(new TimePickDialog.onTimeSelected() {
            @Override
            public void selectedTime(Calendar startTime, Calendar endTime) {
                hasSetTime=true;
                start=startTime.getTimeInMillis();
                end=endTime.getTimeInMillis();
                Utils.setSelectedTime(tvTime,start,end);
                if (status==true) {
                    if (!hasSetLocation) {//如果没有设置地点
                        T.show("请设置服务地点");
                    }
                }
                startBaiduMapActivity();
            }
        });
        dialog.show(getSupportFragmentManager(),"tp");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The login flag defaults to false. Example: first tap opens the picker, then the
                // map; onActivityResult sets the location, and the next tap reaches createOrder.
                boolean isLogined=(boolean) SPUtils.get(context,"isLogin",false);
                if (isLogined) {
                    if (!hasSetTime){
                        T.showShort(context, "请先选择时间");
                        setTimePickerDialog(true);
                    } else if (!hasSetLocation){
                        T.show("请设置服务地点");//baidu地图上设置
                        startBaiduMapActivity();
                    } else {
                        createOrder();
                    }
                } else {
                    switchToLoginActivity();
                }
                break;
            case R.id.collect:
                // setTag(1) autoboxes through Integer.valueOf, which returns the cached instance
                // for 1, so this identity check matches. Tag 0 or null (before detail loads) takes
                // the favourite path.
                if (collect.getTag()==Integer.valueOf(1)) {
                    doCollect(false);
                    animCollectFault();
                } else {
                    doCollect(true);
                    animCollectTrue();
                }
                break;
            case R.id.date:
                setTimePickerDialog(false);
                break;
            case R.id.comment: {
                // Uses the same 0.01 threshold as the no-rating label, so the comments page opens
                // only when a rating is shown.
                float rating=Float.parseFloat(detail.getPraise_grade());
                if (rating>0.01) {
                Intent intent=new Intent(context, DjsCommentActivity.class);
                    intent.putExtra("id",uid);
                    intent.putExtra("score",detail.getPraise_grade());
                    intent.putExtra("name",detail.getName());
                    startActivity(intent);
                } else {
                    T.showShort(context,"暂无评价");
                }
                break;
            }
            case R.id.show_map: {
                // Passes range and coordinates as raw strings, unlike startBaiduMapActivity, which
                // parses them to doubles.
                Intent intent=new Intent(context,AreaMapActivity.class);
                intent.putExtra("range",detail.getRange());
                intent.putExtra("latitude",detail.getLatitude());
                intent.putExtra("longitude",detail.getLongitude());
                startActivity(intent);
                break;
            }
            case R.id.llTime:
                setTimePickerDialog(false);
                break;
            case R.id.llLocation:
                startBaiduMapActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick keeps any earlier location and leaves
        // hasSetLocation unchanged.
        if (resultCode==RESULT_OK) {
        switch (requestCode) {
            case MapActivityRequestCode:
                addStr=data.getStringExtra("Location");
                latitude=data.getDoubleExtra("latitude",0);
                longitude=data.getDoubleExtra("longitude",0);


                tvLocation.setText(addStr);
                // Lets the next booking tap move on to createOrder.
                hasSetLocation=true;
                break;
        }
    }}

    /**
     * Fades out and grows to 2x over 300 ms. The end listener restores alpha and scale, which
     * would otherwise leave the star invisible, then swaps in the checked image.
     */
    private void animCollectTrue() {
        //透明度变化
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(collect, "Alpha", 0f);
        //横向放大
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(collect, "ScaleX", 2f);
        //竖向放大
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(collect, "ScaleY", 2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animAlpha, animScaleX, animScaleY);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                collect.setAlpha(1f);
                collect.setScaleX(1f);
                collect.setScaleY(1f);
                collect.setImageResource(R.drawable.collect_checked);
            }
        });
        animatorSet.start();
    }

    /**
     * Same as animCollectTrue but shrinks to 0.2x, and ends on the normal image.
     */
    private void animCollectFault() {
        //透明度变化
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(collect, "Alpha", 0f);
        //横向缩小
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(collect, "ScaleX", 0.2f);
        //竖向缩小
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(collect, "ScaleY", 0.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animAlpha, animScaleX, animScaleY);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                collect.setAlpha(1f);
                collect.setScaleX(1f);
                collect.setScaleY(1f);
                collect.setImageResource(R.drawable.collect_normal);
            }
        });
        animatorSet.start();
    }
    /**
     * Linear search by id string; returns null when no item matches. getWeight and getAge work the
     * same way, and only height and weight add a unit.
     */
    private String getHeight(String id) {
        for (SystemItem item : heightItems) {
            if (item.getId().equals(id)) {
                return item.getValue() + "cm";
            }
        }
        return null;
    }
    private String getWeight(String id) {
        for (SystemItem item : weightItems) {
            if (item.getId().equals(id)) {
                return item.getValue() + "kg";
            }
        }
        return null;
    }

    private String getAge(String id) {
        for (SystemItem item : ageItems) {
            if (item.getId().equals(id)) {
                return item.getValue();
            }
        }
        return null;
    }
    private void createOrder() {
        // The DialogHelper is passed here but null in the other requests. The confirmation screen
        // opens only when getJsonInt(result) is 0, carrying the returned "id"; any other code does
        // nothing here.
        postRequest("http://i.service.example/drink/order/create", getCreateOrderBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getJsonInt(result)==0) {
                String orderId=getJsonString(result,"id");
                    Intent intent=new Intent(context,ConfirmOrderActivity.class);
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);
                }
            }
        }, new DialogHelper(getSupportFragmentManager()));
    }
    /**
     * The buyer and city come from stored preferences; the address and coordinates come from the
     * map result. Price is sent as both price and unit_price, with status 0, round 1 and
     * order_hours 4 as fixed values.
     */
    private JSONObject getCreateOrderBody() {
        JSONObject json=new JSONObject();
        try {
            json.put("buyer_id", SPUtils.get(context,"uid",""));
            json.put("shop_id",uid);
            json.put("city", SPUtils.get(context,"city_id",""));
            json.put("address",addStr);
            json.put("longitude",longitude);
            json.put("latitude",latitude);
            json.put("mobile",SPUtils.get(context,"mobile",""));
            json.put("status",0);
            json.put("round",1);
            json.put("price",detail.getPrice());

            json.put("buyer","");
            json.put("remark","");

            // 秒级时间戳
            json.put("begin_time",start/1000);
            json.put("end_time",end/1000);
            json.put("unit_price",detail.getPrice());
            json.put("order_hours",4);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Opened without a result request; the time and location chosen so far stay in the fields.
     */
    private void switchToLoginActivity() {
        Intent intent=new Intent(context,LoginActivity.class);
        startActivity(intent);
    }


}
