/*
 * Collects and submits a booking for one provider. Arguments supply the provider id, the service
 * window in milliseconds and the price. The user can edit name, mobile and remark through text
 * dialogs whose results return via onClick(String), choose a new window with TimePickDialog, and
 * pick an address in a map activity that answers with request code 128. Submitting requires an
 * address and then posts the order; a zero result stores the order id and code, sets the
 * "order_updated" preference and opens ConfirmOrderActivity with the id.
 */
package cn.xm.djs.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.bdmap.BaiduMapActivity;
import cn.xm.djs.helper.DialogCallback;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.TimePickDialog;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeFragment extends BaseFragment implements DialogCallback {

    private DialogHelper dialogHelper;
    private Button button;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvDate;
    private TextView tvAdd;
    private TextView tvRemark;

    private String djsId;
    private String orderId;
    private String orderCode;

    private String name;
    private String phone;
    private String addStr;
    private String price;
    private String remark;

    private double latitude;
    private double longitude;

    /**
     * Service window, set from the start and end argument millis and replaced whenever a new time
     * is picked.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * hasSetRemark decides whether the remark label text or a fixed "无备注" is sent; hasSetAdd
     * blocks ordering until the map has returned an address.
     */
    private boolean hasSetRemark;
    private boolean hasSetAdd;

    /**
     * View id of the field whose edit dialog is open, used by onClick(String) to route the entered
     * text.
     */
    private int currentClickItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed as the DialogCallback for every edit dialog it opens.
        dialogHelper = new DialogHelper(getFragmentManager());
        djsId = getArguments().getString("id");
        hasSetRemark = false;
        hasSetAdd = false;
        // Bundle.getLong returns 0 for a missing key, which would place both calendars at the
        // epoch.
        long start = getArguments().getLong("start");
        long end = getArguments().getLong("end");
        price = getArguments().getString("price");
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start);
        endCalendar.setTimeInMillis(end);
    }

    public static TradeFragment newInstance(Bundle bundle) {
        TradeFragment fragment = new TradeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public TradeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trade, null);
        init(v);
        return v;
    }

    private void init(View v) {
        tvName = (TextView) v.findViewById(R.id.name);
        // The name field is prefilled with the stored mobile value when one exists.
        String userName = (String) SPUtils.get(getActivity(), "mobile", "");
        if (!TextUtils.isEmpty(userName)) {
            tvName.setText(userName);
        }
        tvName.setOnClickListener(onclick);

        tvMobile = (TextView) v.findViewById(R.id.mobile);
        tvMobile.setText((CharSequence) SPUtils.get(getActivity(), "mobile", "13888888888"));
        tvMobile.setOnClickListener(onclick);

        tvDate = (TextView) v.findViewById(R.id.date);
        tvDate.setOnClickListener(onclick);

        tvAdd = (TextView) v.findViewById(R.id.add);
        tvAdd.setOnClickListener(onclick);

        tvRemark = (TextView) v.findViewById(R.id.remark);
        tvRemark.setOnClickListener(onclick);

        button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(onclick);

        // Shows the window received from InfoFragment before any edits.
        setDate();
    }

    private void setDate() {
        Utils.setSelectedTime(tvDate, startCalendar, endCalendar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the map pick with request code 128 is handled; cancelled results leave the
            // address unset.
            if (requestCode == 128) {
                String location = data.getStringExtra("Location");
                // Coordinates default to 0.0 if the map activity omits them.
                latitude = data.getDoubleExtra("latitude", 0.0);
                longitude = data.getDoubleExtra("longitude", 0.0);
                tvAdd.setText(location);
                hasSetAdd = true;
            }
        }
    }

    private void order() {
        // Label text is captured into fields here because getCreateOrderBody builds the request
        // from those fields, not from the views.
        name = tvName.getText().toString().trim();
        phone = tvMobile.getText().toString().trim();
        addStr = tvAdd.getText().toString().trim();
        if (!hasSetAdd) {
            T.showShort(getActivity(), "请设置服务地址");
            AnimUtils.shakeX(button);
        } else {
            if (!hasSetRemark) {
                remark = "无备注";
            } else {
                remark = tvRemark.getText().toString().trim();
            }
            createOrder();
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button:
                    order();
                    break;
                case R.id.name:
                    dialogHelper.showEditTextDialog("修改称呼", "您的称呼", TradeFragment.this, 0);
                    // Set after the dialog is shown; the text arrives later through
                    // onClick(String), which reads this value.
                    currentClickItem = R.id.name;
                    break;
                case R.id.date:
                    setTimePickerDialog();
                    break;
                case R.id.mobile:
                    dialogHelper.showEditTextDialog("修改电话", "手机号", TradeFragment.this, 0);
                    currentClickItem = R.id.mobile;
                    break;
                case R.id.add:
                    Intent intent = new Intent(getActivity(), BaiduMapActivity.class);
                    // The result is delivered to onActivityResult with this same code.
                    startActivityForResult(intent, 128);
                    break;
                case R.id.remark:
                    dialogHelper.showEditTextDialog("设定备注", "备注", TradeFragment.this, 0);
                    currentClickItem = R.id.remark;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(String result) {
        // Empty input is ignored and leaves the field as it was, so only a non-empty remark sets
        // hasSetRemark.
        if (!TextUtils.isEmpty(result)) {
            switch (currentClickItem) {
                case R.id.name:
                    tvName.setText(result);
                    break;
                case R.id.mobile:
                    tvMobile.setText(result);
                    break;
                case R.id.add:
                    tvAdd.setText(result);
                    break;
                case R.id.remark:
                    hasSetRemark = true;
                    tvRemark.setText(result);
                    break;
            }
        }
    }

    private void setTimePickerDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("tp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putString("id", djsId);
        TimePickDialog dialog = TimePickDialog.newInstance(bundle);
        dialog.setOnTimeSelectedListener(new TimePickDialog.onTimeSelected() {
            @Override
            public void selectedTime(Calendar startTime, Calendar endTime) {
                // Replacing the calendars means the next order uses the newly picked window.
                startCalendar = startTime;
                endCalendar = endTime;
                setDate();
            }
        });
        dialog.show(ft, "tp");
    }

    private void createOrder() {
        postRequest("http://api.example/drink/order/create", getCreateOrderBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Any non-zero value from getJsonInt is treated as failure and the server's msg is
                // shown; the order id and code are stored only on zero.
                if (getJsonInt(result) != 0) {
                    T.showShort(getActivity(), getJsonString(result, "msg"));
                    return;
                }
                orderId = getJsonString(result, "id");
                orderCode = getJsonString(result, "order_code");
                // The "order_updated" preference is set to true only after a successful creation.
                SPUtils.put(getActivity(), "order_updated", true);
                switchToConfirmOrderActivity();
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private void switchToConfirmOrderActivity() {
        Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
    }

    private JSONObject getCreateOrderBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("buyer_id", SPUtils.get(getActivity(), "uid", ""));
            json.put("shop_id", djsId);
            json.put("city", 60);
            json.put("address", addStr);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("mobile", phone);
            json.put("status", 0);
            json.put("round", 1);
            json.put("price", price);
            json.put("buyer", name);
            json.put("remark", remark);
            // Times are sent in whole seconds, truncated by integer division: 1,700,000,123,456 ms
            // becomes 1,700,000,123.
            json.put("begin_time", startCalendar.getTimeInMillis() / 1000);
            json.put("end_time", endCalendar.getTimeInMillis() / 1000);
            json.put("unit_price", price);     //单价
            // order_hours is always 4 and round always 1, whatever window was chosen.
            json.put("order_hours", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
