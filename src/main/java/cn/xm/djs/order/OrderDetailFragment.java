/*
 * Loads one order by id from the order view endpoint, maps the "order" object to OrderDetail with
 * Gson, and fills the detail views from it. init binds every view before getData sends the
 * request, because the callback writes straight into those fields. The numeric status decides the
 * action buttons: status 2 gets the consume-code and call buttons, and status 0 turns the code
 * button into a delete button. Delete asks for confirmation, then posts to the refund endpoint and
 * updates the views in place. refresh reloads the whole order after a short delay.
 */
package cn.xm.djs.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.bean.OrderDetail;
import cn.xm.djs.booking.InfoActivity;
import cn.xm.djs.helper.ConsumeCodeDialog;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.RefundDialog;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.CircleNetworkImageView;
import cn.xm.djs.widget.FlowerIndicator;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Pattern handed to Utils.parseTimestamp for the appointment range and the creation time.
	 */
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private View rootView;
	/**
	 * Order id from the arguments, sent as order_id by both the view request and the delete
	 * request.
	 */
	private String id;
	/**
	 * Stays null until the view request succeeds; the code, call and refund handlers read it, so
	 * they only work after a load has completed.
	 */
	private OrderDetail orderDetail;
	private RatingBar ratingBar;
	private RatingBar djsRating;
	private TextView tvStatus;
	private TextView tvPhone;
	private TextView tvTime;
	private TextView tvAdd;
	private TextView tvName;
	private TextView tvGoodat;
	private TextView tvPrice;
	private TextView tvOrderId;
	private TextView tvTimeOrder;
	private TextView tvRating;
	private View tvComment;
	private Button codeButton;
	private Button button;
	private View llName;
	private Button callButton;
    private FlowerIndicator flowerIndicator;
	private int orderStatus;
    private Gson gson;
    private CircleNetworkImageView imageView;
	private ImageLoader imageLoader = AppData.getInstance().getImageLoader();
	/**
	 * The id travels in the arguments Bundle, which the framework restores with the fragment,
	 * rather than in a field that recreation would lose.
	 */
	public static OrderDetailFragment newInstance(String id) {		
		OrderDetailFragment fragment = new OrderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments from newInstance, otherwise getArguments returns null here.
		id = getArguments().getString("id");
        gson = new Gson();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_detail, null);
		init(v);
		// Each new view hierarchy triggers a fresh request, so returning from the back stack
		// reloads the order.
		getData();
		return v;		
	}
	
	private void init(View v) {
		rootView = v.findViewById(R.id.rootView);
		djsRating = (RatingBar) v.findViewById(R.id.djs_rating);
		tvGoodat = (TextView) v.findViewById(R.id.good_at);
		llName = v.findViewById(R.id.ll_name);
		tvStatus = (TextView) v.findViewById(R.id.status);
		tvPhone = (TextView) v.findViewById(R.id.phone);
		tvTime = (TextView) v.findViewById(R.id.time);
		tvAdd = (TextView) v.findViewById(R.id.add);
		tvName = (TextView) v.findViewById(R.id.name);
		tvPrice = (TextView) v.findViewById(R.id.price);
		tvOrderId = (TextView) v.findViewById(R.id.order_id);
		tvTimeOrder = (TextView) v.findViewById(R.id.time_order);
		tvRating = (TextView) v.findViewById(R.id.rating);
		imageView = (CircleNetworkImageView) v.findViewById(R.id.img);
		imageView.setDefaultImageResId(R.drawable.empty_photo);
		ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);	
		button = (Button) v.findViewById(R.id.judge);
		tvComment = v.findViewById(R.id.order_grade);		
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showRefundDialog();
			}
		});
		codeButton = (Button) v.findViewById(R.id.button);
		callButton = (Button) v.findViewById(R.id.callDjs);
        flowerIndicator = (FlowerIndicator) v.findViewById(R.id.flower);
	}

    private void getData() {
		postRequest("http://i.djs.example/drink/order/view", getPostBody(),
				new VolleyCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// Only the "order" member of the response is mapped; Gson matches its keys
						// to OrderDetail fields by name.
						String orderData = getJsonString(result, "order");
						orderDetail = gson.fromJson(orderData, OrderDetail.class);
						parseSuccessfulResult();						
					}
					
				}, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", id);
            // uid falls back to an empty string when none is stored.
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Only logs the shared order_updated flag; neither lifecycle hook reloads the order.
    	L.d("orderdetail onresume " + SPUtils.get(getActivity(), "order_updated", false));
    }
    
    @Override
    public void onPause() {    	
    	super.onPause();
    	L.d("orderdetail onpause " + SPUtils.get(getActivity(), "order_updated", false)); 
    }
    
	public void refresh() {		
		// new Handler() binds to the calling thread's Looper, so refresh must run on a thread that
		// has one, normally the main thread; getData then runs 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 100);		
	}
	
	private void parseSuccessfulResult() {
        // parseInt throws NumberFormatException if the server sends a non-numeric status.
        orderStatus = Integer.parseInt(orderDetail.getStatus());
		// Status 2 gets the code and call buttons and status 0 gets the delete button. Other
		// statuses hide the code and call buttons.
		codeButton.setVisibility(View.GONE);
		callButton.setVisibility(View.GONE);
		if (orderStatus == 2) {
			codeButton.setVisibility(View.VISIBLE);
			codeButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					showVerifyCodeDialog(orderDetail.getServer_code());
				}
			});
			callButton.setVisibility(View.VISIBLE);
			callButton.setOnClickListener(this);
        } else if (orderStatus == 0) {
			showDeleteButton();
		}
		
		Utils.setOrderStatus(getActivity(), tvStatus, orderDetail, button);
		
		tvPhone.setText("电话号码：" + orderDetail.getMobile());
		// The end time goes on a new line, and the tabs indent it under the start time.
		tvTime.setText("预约时间：" + Utils.parseTimestamp(orderDetail.getBegin_time(), DATE_FORMAT) + " 至\n" +
				"\t\t\t\t\t\t\t\t" + Utils.parseTimestamp(orderDetail.getEnd_time(), DATE_FORMAT));
		tvAdd.setText("服务地址：" + orderDetail.getAddress());
		tvName.setText(orderDetail.getName());
		llName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InfoActivity.class);
				intent.putExtra("uid", orderDetail.getDjs_id());
				startActivity(intent);
			}
		});
		
		// The server gives a relative face path, appended to the host; the empty_photo default set
		// in init shows until the image loads.
		imageView.setImageUrl("http://i.djs.example" + orderDetail.getFace(), imageLoader);
		
		flowerIndicator.setPrice(orderDetail.getPrice());
		tvPrice.setText("¥" + orderDetail.getPrice());
		tvOrderId.setText(orderDetail.getOrder_code());
		tvTimeOrder.setText(Utils.parseTimestamp(orderDetail.getAdd_time(), DATE_FORMAT));
		String remark = "无";
		if (!TextUtils.isEmpty(orderDetail.getRemark())) {
			remark = orderDetail.getRemark();
		}
		
		// Float.valueOf throws on a non-numeric grade. A score under 0.01, such as "0", counts as
		// unrated and hides the whole user-rating block; "4.5" sets the bar to 4.5 stars and shows
		// the text as sent.
		float userScore = Float.valueOf(orderDetail.getOrdergrade());
		if (userScore < 0.01) {
			tvComment.setVisibility(View.GONE);
		} else {
			ratingBar.setRating(userScore);
			tvRating.setText(orderDetail.getOrdergrade());
		}
		
		Float grade = Float.valueOf(orderDetail.getGrade());
		djsRating.setRating(grade);
		tvGoodat.setText(orderDetail.getGood_at());
		
		// The root is shown only here, after every field is filled.
		rootView.setVisibility(View.VISIBLE);
		
	}

    private void showVerifyCodeDialog(String code) {
        ConsumeCodeDialog dialog = ConsumeCodeDialog.newInstance(code);
        dialog.show(getChildFragmentManager(), "code");
    }

	public void showRefundDialog() {		
		// Uses the order id from the loaded detail, not the id argument.
		RefundDialog dialog = RefundDialog.newInstance(orderDetail.getOrder_id());
		dialog.show(getChildFragmentManager(), "refund");
	}

	private void showDeleteButton() {
		// Reuses the code button, which is free because status 0 never shows the consume code.
		codeButton.setVisibility(View.VISIBLE);
		codeButton.setText("删除订单");
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除该订单？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCurrentOrder();
                    }
                })
                .setNegativeButton("取消", null);
        builder.create().show();
    }

    private void deleteCurrentOrder() {
        // On success the views are changed locally instead of reloading, and the shared
        // order_updated flag is set to true.
        postRequest("http://i.djs.example/drink/order/refundorder", getDeleteBody(),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        T.showShort(getActivity(), "成功删除该订单");
                        SPUtils.put(getActivity(), "order_updated", true);
						tvStatus.setText("已删除");
						button.setVisibility(View.INVISIBLE);
						codeButton.setVisibility(View.INVISIBLE);
                    }
                }, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getDeleteBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", id);
            // Besides order_id and uid, the body carries fixed status, type and remark values.
            json.put("status", 1);
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("type", 0);
            json.put("remark", "delete order");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the call button is registered with this listener, in parseSuccessfulResult.
		case R.id.callDjs:
			phoneCallDjs();
			break;
		}		
	}

	private void phoneCallDjs() {
		String numbers = orderDetail.getShopmobile();
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + numbers)); 
		startActivity(intent);
	}
	
}
