/*
 * Shows one order for confirmation and takes payment for it from the user's balance, WeChat or
 * Alipay. onCreateView fires three separate requests: order detail, user balance and the first
 * page of vouchers. Each callback sets its own flag and calls parseSuccessResult, which fills the
 * views only once all three flags are set, so the responses may arrive in any order. setPayInfo
 * splits the price between balance and an outside payment and stores the chosen way as an Integer
 * tag on the pay button. A pay click first asks the server whether the order can still be paid,
 * then acts on that tag. After a confirmed balance payment, a successful Alipay result or a
 * successful WeChat response seen in onResume, changeOrderStatus reports the payment and opens
 * OrderFinishActivity.
 */
package cn.xm.djs.booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.PayFragment;
import cn.xm.djs.R;
import cn.xm.djs.bean.OrderDetail;
import cn.xm.djs.bean.UserInfo;
import cn.xm.djs.bean.VoucherItem;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.mfself.VoucherActivity;
import cn.xm.djs.order.OrderFinishActivity;
import cn.xm.djs.order.PayResult;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.FlowerIndicator;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderFragment extends PayFragment implements View.OnClickListener {
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Image loader shared through AppData, used by the NetworkImageView for the provider's photo.
     */
    private ImageLoader imageLoader = AppData.getInstance().getImageLoader();
    /**
     * Values stored as the pay button's tag; payOrder switches on them.
     */
    private static final int PAY_BY_BALANCE = 11;
    private static final int PAY_BY_WEIXIN = 12;
    private static final int PAY_BY_ALIPAY = 13;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvTime;
    private TextView tvAdd;
    private TextView tvDjsName;
    private TextView tvGoodAt;
    private NetworkImageView imageView;
    private TextView tvPrice;
    private TextView tvAlipayPrice;
    private TextView tvWeixinPrice;
    private TextView tvBalance;
    private TextView tvVoucher;
    private RatingBar ratingbar;
    private Button button;
    private CheckBox alipay;
    private CheckBox weixin;
    private View llBalance;
    private View llAlipay, llWeixin;
    private LinearLayout llOrderInfo;
    private TextView tvOrderDetail;
    private DialogHelper helper;
    private OrderDetail detail;
    private FlowerIndicator flowerIndicator;

    private String orderId;
    /**
     * Amount left for Alipay or WeChat after the balance is used; 0 when the balance covers the
     * whole price.
     */
    private float payMoney;
    /**
     * Price last passed to setPayInfo, which is the voucher-reduced price once a voucher is
     * applied.
     */
    private float payPrice;
    /**
     * Full height of the order info block, measured once after layout; the show and hide
     * animations scale between 0 and this value.
     */
    private int orderInfoHeight;
    /**
     * One flag per startup request; all three must be true before views are filled or clicks are
     * handled.
     */
    private boolean isGetData = false;
    private boolean isGetMoney = false;
    private boolean isGetVoucher = false;
    /**
     * Id of the applied voucher, sent as coupon_id; stays empty when no voucher is applied.
     */
    private String voucherId = "";
    /**
     * Set while a payment is in progress so repeated clicks on the pay button are refused; cleared
     * on each failure or finish path.
     */
    private boolean isPaying;
    private float userBalancemoney;
    /**
     * Set when Alipay succeeds while the fragment is not resumed, so onResume can report the
     * payment later.
     */
    private boolean isPayed;
    /**
     * Raw voucher response, kept until parseVoucherResult runs after the order detail is known.
     */
    private JSONObject voucherResult;

    public ConfirmOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPaying = false;
        payMoney = 0.0f;
        userBalancemoney = 0.0f;
        isPayed = false;
        // Needs arguments holding "orderId", as built through newInstance; getArguments()
        // returning null would throw here.
        orderId = getArguments().getString("orderId");
        helper = new DialogHelper(getChildFragmentManager());
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
    }

    public static ConfirmOrderFragment newInstance(Bundle args) {
        ConfirmOrderFragment fragment = new ConfirmOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requests start as soon as the view exists; their callbacks write into the views found by
        // init.
        final View v = inflater.inflate(R.layout.fragment_confirm_order, null);
        init(v);
        getData();
        getMoney();
        getVoucherInfo();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading dialog stays up until parseSuccessResult dismisses it after all three responses
        // arrive.
        helper.showDialog();
    }

    private void init(View v) {
        tvName = (TextView) v.findViewById(R.id.name);
        tvMobile = (TextView) v.findViewById(R.id.mobile);
        tvTime = (TextView) v.findViewById(R.id.time);
        tvAdd = (TextView) v.findViewById(R.id.add);
        tvDjsName = (TextView) v.findViewById(R.id.djs_name);
        tvGoodAt = (TextView) v.findViewById(R.id.good_at);
        imageView = (NetworkImageView) v.findViewById(R.id.img);
        imageView.setDefaultImageResId(R.drawable.empty_photo);
        tvPrice = (TextView) v.findViewById(R.id.price);
        ratingbar = (RatingBar) v.findViewById(R.id.rating_bar);
        button = (Button) v.findViewById(R.id.button);
        // Alipay is the default until setPayInfo or toggleCheck choose otherwise.
        button.setTag(PAY_BY_ALIPAY);
        button.setOnClickListener(this);
        alipay = (CheckBox) v.findViewById(R.id.cb_alipay);
        weixin = (CheckBox) v.findViewById(R.id.cb_weixin);
        llBalance = v.findViewById(R.id.llBalance);
        llAlipay = v.findViewById(R.id.llAlipay);
        // Clicking a whole payment row selects its checkbox through checkboxParentClick.
        llAlipay.setOnClickListener(checkboxParentClick);
        llWeixin = v.findViewById(R.id.llWeixin);
        llWeixin.setOnClickListener(checkboxParentClick);
        tvAlipayPrice = (TextView) v.findViewById(R.id.priceAlipay);
        tvWeixinPrice = (TextView) v.findViewById(R.id.priceWeixin);
        tvBalance = (TextView) v.findViewById(R.id.priceBanalce);
        tvVoucher = (TextView) v.findViewById(R.id.voucher);

        flowerIndicator = (FlowerIndicator) v.findViewById(R.id.flower);

        llOrderInfo = (LinearLayout) v.findViewById(R.id.orderInfo);
        llOrderInfo.getLayoutParams();
        // measure the order info once laid out, then collapse it
        llOrderInfo.post(new Runnable() {
            @Override
            public void run() {
                // Run in post so the block has been laid out and getHeight returns its real size,
                // not 0.
                orderInfoHeight = llOrderInfo.getHeight();
                llOrderInfo.getLayoutParams().height = 0;
            }
        });
        tvOrderDetail = (TextView) v.findViewById(R.id.orderDetail);
        tvOrderDetail.setOnClickListener(this);
        // Tag holds the expanded state as a Boolean; false means collapsed, matching the height
        // set to 0 above.
        tvOrderDetail.setTag(false);

        v.findViewById(R.id.llVoucher).setOnClickListener(this);
    }

    private void getData() {
        postRequest("http://api.example/drink/order/view", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                isGetData = true;
                // The "order" member of the response is parsed by Gson into OrderDetail.
                String order = getJsonString(result, "order");
                detail = gson.fromJson(order, OrderDetail.class);
                parseSuccessResult();
            }
        }, null);
    }

    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", orderId);
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // fills the views once order, balance and voucher requests have all returned
    private void parseSuccessResult() {
        // Gate shared by all three request callbacks, so only the last one to arrive fills the
        // views.
        if (isGetData && isGetMoney && isGetVoucher) {
            tvName.setText("你的昵称：" + detail.getBuyer());
            tvMobile.setText("电话号码：" + detail.getMobile());
            tvTime.setText("预约时间：" + Utils.parseTimestamp(detail.getBegin_time(), DATE_FORMAT) + " 至 " + Utils.parseTimestamp(
                    detail.getEnd_time(), DATE_FORMAT));
            tvAdd.setText("服务地址：" + detail.getAddress());
            tvDjsName.setText("预约：" + detail.getName());
            tvGoodAt.setText(detail.getGood_at());
            imageView.setImageUrl("http://api.example" + detail.getFace(), imageLoader);
            // Grade arrives as a string and is parsed to a float for the rating bar.
            ratingbar.setRating(Float.parseFloat(detail.getGrade()));
            tvPrice.setText('¥' + detail.getPrice());
            flowerIndicator.setPrice(detail.getPrice());
            // Full price is applied first; parseVoucherResult may then call setPayInfo again with
            // the discounted price, so this order matters.
            setPayInfo(Float.valueOf(detail.getPrice()));
            parseVoucherResult();
            helper.dismissDialog();
        }
    }

    /**
     * Example: price 50 with balance 30 gives payMoney 20, balance row "30", outside rows "20";
     * balance 60 hides the outside rows, sets payMoney 0 and switches the button to balance
     * payment.
     */
    private void setPayInfo(float price) {
        payPrice = price;
        // Balances of 0.1 or less count as none and the balance row is hidden.
        if (userBalancemoney > 0.1) {
            if (userBalancemoney >= price) {
                llAlipay.setVisibility(View.GONE);
                llWeixin.setVisibility(View.GONE);
                payMoney = 0.0f;
                button.setTag(PAY_BY_BALANCE);
                button.setText("余额支付");
                tvBalance.setText("支付" + price + "元");
            } else {
                llAlipay.setVisibility(View.VISIBLE);
                llWeixin.setVisibility(View.VISIBLE);
                // Keeps whichever outside method the user already ticked.
                button.setTag(weixin.isChecked() ? PAY_BY_WEIXIN : PAY_BY_ALIPAY);
                button.setText("确认支付");
                // Outside payment covers only what the balance leaves unpaid.
                payMoney = price - userBalancemoney;
                tvBalance.setText("支付" + userBalancemoney + "元");
                tvWeixinPrice.setText("支付" + payMoney + "元");
                tvAlipayPrice.setText("支付" + payMoney + "元");
            }
        } else {
            llBalance.setVisibility(View.GONE);
            payMoney = price;
            tvWeixinPrice.setText("支付" + payMoney + "元");
            tvAlipayPrice.setText("支付" + payMoney + "元");
        }
    }

    //check order can pay or not
    private void checkPayStatus() {
        // Server check that the order is still payable; code 0 goes on to payOrder, any other code
        // clears isPaying and warns the user.
        postRequest("http://api.example/drink/order/paybefore", getCheckPayBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int code = getJsonInt(result);
                if (code == 0) {
                    payOrder();
                } else {
                    isPaying = false;
                    T.showWarn(getActivity(), "订单已失效，无法支付，请重新下单");
                }
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getCheckPayBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", orderId);
            // acount_pay is the balance share: the whole payPrice when the balance covers
            // everything, otherwise the whole balance (price 50, balance 30 sends 30; balance 60
            // sends 50).
            json.put("perpay", 1);
            // Sends the order's own price, not the voucher-reduced payPrice.
            json.put("price", detail.getPrice());
            json.put("pay_type", getPayType());
            json.put("acount_pay", payMoney < 0.01 ? payPrice : userBalancemoney);
            json.put("coupon_id", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //get the pay type
    private int getPayType() {
        // 0 means balance only, 1 WeChat, 2 Alipay; e.g. payMoney 20 with WeChat ticked gives 1,
        // payMoney 0 gives 0 whatever is ticked.
        return payMoney < 0.01 ? 0 : (weixin.isChecked() ? 1 : 2);
    }

    //start pay order
    private void payOrder() {
        // Tag is always an Integer set by init, setPayInfo or toggleCheck.
        switch ((Integer) button.getTag()) {
            case PAY_BY_BALANCE:
                showBalancePayAlert();
                break;
            case PAY_BY_WEIXIN:
                // Converts yuan to cents with rounding, e.g. 20.5 becomes 2050.
                int price = Math.round(payMoney * 100);
                payByWX("预定" + detail.getName(), String.valueOf(price));
                break;
            case PAY_BY_ALIPAY:
                // Amount is not passed here; AlipayTask reads payMoney when it runs.
                payByAlipay(detail.getName() + "的代酒服务", "订单号：" + orderId);
                break;
            default:
                break;
        }
    }

    //show a dialog to ask if confirm the balance pay
    private void showBalancePayAlert() {
        // Cleared before asking so that choosing cancel leaves the button usable; the positive
        // button sets it again.
        isPaying = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("确定使用余额支付！").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        isPaying = true;
                        changeOrderStatus();
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Final step of every payment path: reports the payment and, on code 0, moves to the finish
     * screen and closes this activity.
     */
    private void changeOrderStatus() {
        postRequest("http://api.example/drink/order/pay", getChangeOrderBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Cleared on any response, so a failed report lets the user try again.
                isPaying = false;
                if (getJsonInt(result) != 0) {
                    T.showWarn(getActivity(), getJsonString(result, "msg"));
                    return;
                }
                // Stores the order_updated preference flag as true.
                SPUtils.put(getActivity(), "order_updated", true);
                T.showLong(getActivity(), "订单已付款，等待代酒师确认");
                Intent intent = new Intent(getActivity(), OrderFinishActivity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("order", detail.getOrder_code());
                intent.putExtra("price", detail.getPrice());
                startActivity(intent);
                getActivity().finish();
            }
        }, helper);
    }

    //finish the order after returning from an Alipay or WeChat payment
    @Override
    public void onResume() {
        super.onResume();
        // Alipay finished while paused; report it now and clear the flag so it is sent once.
        if (isPayed) {
            isPayed = false;
            changeOrderStatus();
        }
        // WeChat's pay response is read from the GlobalObject singleton, where other code must
        // have stored it.
        BaseResp resp = GlobalObject.getInstance().getResp();
        if (resp != null) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                if (resp.errCode == 0) {
                    // Cleared only on success so the same response is not reported again on the
                    // next resume.
                    GlobalObject.getInstance().setResp(null);
                    T.showShort(getActivity(), "支付成功");
                    changeOrderStatus();
                } else {
                    isPaying = false;
                }
            }
        }
    }

    private JSONObject getChangeOrderBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", orderId);
            json.put("order_code", detail.getOrder_code());
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("pay_type", getPayType());
            json.put("acount_pay", payMoney < 0.01 ? payPrice : userBalancemoney);
            json.put("coupon_id", voucherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void getMoney() {
        postRequest("http://api.example/drink/authorize/userdetail", getMoneyBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                isGetMoney = true;
                String info = getJsonString(result, "info");
                UserInfo userInfo = gson.fromJson(info, UserInfo.class);
                // Account balance arrives as a string inside "info" and is parsed to a float.
                userBalancemoney = Float.valueOf(userInfo.getAccount());
                parseSuccessResult();
            }
        }, null);

    }

    private JSONObject getMoneyBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void payByAlipay(String name, String description) {
        // Runs off the main thread because PayTask.pay blocks until the Alipay flow returns.
        new AlipayTask().execute(name, description);
    }

    @Override
    public void onClick(View v) {
        if (!(isGetData && isGetMoney && isGetVoucher)) return; // nothing is shown to pay or change yet
        switch (v.getId()) {
            case R.id.button:
                // Shows the amount before any checks, on every click of the button.
                T.showShort(getActivity(), "支付的金额是：" + payMoney);
                if (isPaying) {
                    T.showShort(getActivity(), "正在处理，请不要重复点击");
                    return;
                }
                // Set before the server check so taps during the check are refused.
                isPaying = true;

                checkPayStatus();
                break;
            case R.id.orderDetail:
                showOrHideOrderDetail();
                break;
            case R.id.llVoucher:
                selectVoucher();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener checkboxParentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row only toggles when its own box is unticked, so clicking the selected row
            // changes nothing and exactly one box stays ticked.
            switch (v.getId()) {
                case R.id.llAlipay:
                    if (!alipay.isChecked()) {
                        toggleCheck();
                    }
                    break;
                case R.id.llWeixin:
                    if (!weixin.isChecked()) {
                        toggleCheck();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showOrHideOrderDetail() {
        // Tag is updated only when an animation ends, so it reflects the last finished state.
        if ((Boolean) tvOrderDetail.getTag()) {
            hideOrderDetail();
        } else {
            showOderDetail();
        }
    }

    private void hideOrderDetail() {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llOrderInfo.getLayoutParams();
        final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: height 400 at fraction 0.25 gives 300, shrinking to 0 at the end.
                params.height = (int) (orderInfoHeight * (1.0f - animation.getAnimatedFraction()));
                llOrderInfo.setLayoutParams(params);
            }
        });
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvOrderDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                tvOrderDetail.setTag(false);
            }
        });
        animator.start();
    }

    private void showOderDetail() {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llOrderInfo.getLayoutParams();
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Grows from 0 to the measured height over 300 ms.
                params.height = (int) (orderInfoHeight * animation.getAnimatedFraction());
                llOrderInfo.setLayoutParams(params);
            }
        });
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvOrderDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                tvOrderDetail.setTag(true);
            }
        });
        animator.start();
    }

    /**
     * Swaps the two boxes, moves the button tag with them and shows the price only under the
     * ticked row.
     */
    private void toggleCheck() {
        if (alipay.isChecked()) {
            alipay.setChecked(false);
            weixin.setChecked(true);
            button.setTag(PAY_BY_WEIXIN);
            tvAlipayPrice.setVisibility(View.INVISIBLE);
            tvWeixinPrice.setVisibility(View.VISIBLE);
        } else {
            alipay.setChecked(true);
            weixin.setChecked(false);
            button.setTag(PAY_BY_ALIPAY);
            tvAlipayPrice.setVisibility(View.VISIBLE);
            tvWeixinPrice.setVisibility(View.INVISIBLE);
        }
    }

    private void selectVoucher() {
        Intent intent = new Intent(getActivity(), VoucherActivity.class);
        intent.putExtra("msg", "选择一张优惠券");
        // Request code 108 is matched in onActivityResult.
        startActivityForResult(intent, 108);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the voucher's "price" and "id"; the new id replaces any earlier one.
        if (resultCode == Activity.RESULT_OK && requestCode == 108) {
            String vouchPrice = data.getStringExtra("price");
            voucherId = data.getStringExtra("id");
            updatePriceByVoucher(vouchPrice);
        }
    }

    private void parseVoucherResult() {
        // Code -38 shows the no-voucher text; code 0 applies the first listed voucher
        // automatically; any other code leaves the voucher untouched.
        if (getJsonInt(voucherResult) == -38) {
            tvVoucher.setText("没有可用优惠券");
        } else if (getJsonInt(voucherResult) == 0) {
            String voucherData = getJsonString(voucherResult, "list");
            Type voucherType = new TypeToken<List<VoucherItem>>() {
            }.getType();
            List<VoucherItem> vouchers = gson.fromJson(voucherData, voucherType);
            // Takes the first voucher of the returned page, so a code-0 response needs a non-empty
            // list.
            VoucherItem item = vouchers.get(0);
            voucherId = item.getId();
            updatePriceByVoucher(item.getAmount());
        }
    }

    /**
     * Always subtracts from the order's own price, so a newly picked voucher replaces the old one
     * rather than stacking; e.g. price 50 with a 10 voucher calls setPayInfo(40).
     */
    private void updatePriceByVoucher(String voucherPrice) {
        tvVoucher.setText(voucherPrice + "元");
        Float price = Float.valueOf(detail.getPrice());
        Float voucher = Float.valueOf(voucherPrice);
        setPayInfo(price - voucher);
    }

    private void getVoucherInfo() {
        postRequest("http://api.example/drink/buyer/ticket", getVoucherCountBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                isGetVoucher = true;
                voucherResult = result;
                parseSuccessResult();
            }
        }, null);
    }

    private JSONObject getVoucherCountBody() {
        JSONObject json = new JSONObject();
        try {
            // Asks for the first 12 vouchers with status "1".
            json.put("cur_page", 1);
            json.put("page_size", 12);
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds, signs and submits the Alipay order in the background, then handles the result status
     * on the main thread.
     */
    private class AlipayTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String name = params[0];
            String description = params[1];
            // Reads payMoney at run time, so the amount is the one set by the latest setPayInfo.
            String orderInfo = Utils.getOrderInfo(name, description, String.valueOf(payMoney));

            // 对订单做签名
            String sign = Utils.sign(orderInfo);
            try {
                // 仅需对sign 做URL编码
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + Utils.getSignType();

            // Hands the signed order to the Alipay SDK, which needs the hosting activity.
            PayTask payTask = new PayTask(getActivity());
            // 调用支付接口，获取支付结果
            String result = payTask.pay(payInfo);

            // PayResult parses the raw result string; only its status is returned to
            // onPostExecute.
            PayResult payResult = new PayResult(result);
            return payResult.getResultStatus();
        }

        @Override
        protected void onPostExecute(String resultStatus) {
            // Cleared for every result, so the button works again after success, pending or
            // failure.
            isPaying = false;

            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                L.d("支付成功 " + resultStatus);
                T.showShort(getActivity(), "支付成功");
                // When the fragment is not resumed the report is deferred to onResume through
                // isPayed.
                if (isResumed()) {
                    changeOrderStatus();
                } else {
                    isPayed = true;
                    L.d("isPay change to true");
                }
            } else {
                // “8000”代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    L.d("支付结果确认中");
                    T.showShort(getActivity(), "支付结果确认中");

                } else {
                    L.d("支付失败");
                    // 其他值就判断为支付失败
                    T.showShort(getActivity(), "支付失败");

                }
            }
        }
    }
}
