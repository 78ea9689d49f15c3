/*
 * Collects app-wide helpers: login checks and logout through SPUtils keys, phone and time
 * formatting, and dp conversion. It builds and RSA-signs Alipay order strings and maps order
 * status codes to labels. It wires order buttons to payment or comment screens and shrinks
 * NumberPickers inside date and time pickers. The methods keep no state of their own.
 */
package cn.xm.djs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.xm.djs.MainActivity;
import cn.xm.djs.bean.OrderDetail;
import cn.xm.djs.bean.OrderItem;
import cn.xm.djs.booking.ConfirmOrderActivity;
import cn.xm.djs.comment.CommentDetailActivity;
import cn.xm.djs.comment.CommentDetailFragment;
import cn.xm.djs.comment.UserCommentActivity;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 公共工具方法
 */
public class Utils {

    // 支付宝商户信息 (占位, 不含真实密钥)
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";
    /**
     * RSA_PRIVATE must be Base64 of a PKCS#8 private key, or sign returns an empty string.
     */
    private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    private static final String NOTIFY_URL = "http://api.example/drink/alipay/notify";

    /**
     * 是否登录, 未登录时提示
     */
    public static boolean checkLogin(Context context) {
        // The cast relies on isLogin having been stored as a Boolean. A missing key yields the
        // false default.
        boolean isLogin = (Boolean) SPUtils.get(context, "isLogin", false);
        if (!isLogin) {
            T.showShort(context, "请先登录");
        }
        return isLogin;
    }

    /**
     * 注销: 清除登录信息, 回到主界面
     */
    public static void logOut(Context context) {
        // isLogin is set to false rather than removed, and the token key is not touched.
        SPUtils.put(context, "isLogin", false);
        SPUtils.remove(context, "uid");
        SPUtils.remove(context, "mobile");
        SPUtils.remove(context, "nickname");
        SPUtils.remove(context, "user_avatar");
        T.showShort(context, "已注销");
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
        // delivers the intent to it instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 手机号码: 1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        // The second digit must be 3–9, so numbers starting 10, 11 or 12 fail. Null fails too.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 时间戳(秒)转为指定格式, 不是数字时返回 ""
     */
    public static String parseTimestamp(String timestamp, String format) {
        try {
            // Seconds become milliseconds, e.g. "60" → 60000. A null input or an invalid pattern
            // also ends in the catch and returns an empty string.
            long time = Long.parseLong(timestamp.trim()) * 1000;
            return new SimpleDateFormat(format).format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentTimeStamp() {
        // Returns milliseconds, unlike the seconds parseTimestamp expects.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void setSelectedTime(TextView textView, Calendar start, Calendar end) {
        setSelectedTime(textView, start.getTimeInMillis(), end.getTimeInMillis());
    }

    /**
     * 显示选择的服务时间, 如 "03-08 14:00 - 18:00"
     */
    public static void setSelectedTime(TextView textView, long start, long end) {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        String endText = hour.format(new Date(end));
        // The end date is repeated only when start and end fall on different days. The end then
        // reads "MM-dd HH:mm" instead of just "HH:mm".
        if (!day.format(new Date(start)).equals(day.format(new Date(end)))) {
            endText = day.format(new Date(end)) + " " + endText;
        }
        textView.setText(day.format(new Date(start)) + " " + hour.format(new Date(start)) + " - " + endText);
    }

    public static float dpToPx(float dp) {
        // Uses the system density, so it needs no Context. The float result is truncated by
        // callers such as resizeNumberPickers.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queueing on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void switchToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Finishing the caller keeps it off the back stack behind MainActivity.
        activity.finish();
    }

    /**
     * 支付宝订单信息
     */
    public static String getOrderInfo(String subject, String body, String price) {
        // Each value is wrapped in double quotes and the pairs are joined with &, in this fixed
        // order.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // A new trade number is generated on every call.
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    private static String getOutTradeNo() {
        String key = new SimpleDateFormat("MMddHHmmss").format(new Date());
        // Ten time digits followed by an unpadded random 0–9999, so the result is 11 to 14
        // characters long.
        return key + new Random().nextInt(10000);
    }

    /**
     * RSA 签名; 商户私钥为占位, 签名失败时返回 ""
     */
    public static String sign(String content) {
        try {
            // Invalid Base64, a bad key spec or a missing algorithm all land in the catch, which
            // logs the error and yields an empty signature.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 订单状态: 0 待支付, 1 已付款待确认, 2 待服务, 3 已完成, -1 已取消, 4 退款中, 5 已退款
     */
    private static String getStatusText(String status) {
        // String.valueOf turns a null status into "null", which falls to the default instead of
        // throwing in the switch.
        switch (String.valueOf(status)) {
            case "0":
                return "待支付";
            case "1":
                return "待确认";
            case "2":
                return "待服务";
            case "3":
                return "已完成";
            case "-1":
                return "已取消";
            case "4":
                return "退款中";
            case "5":
                return "已退款";
            default:
                return "";
        }
    }

    public static void setOrderStatus(Context context, TextView textView, OrderItem item) {
        textView.setText(getStatusText(item.getStatus()));
    }

    /**
     * 订单详情状态; 已付款(1)和待服务(2)的订单可申请退款
     */
    public static void setOrderStatus(Context context, TextView textView, OrderDetail detail, Button button) {
        String status = detail.getStatus();
        textView.setText(getStatusText(status));
        // Every other status, including unknown codes, hides the button with GONE so it takes no
        // space.
        if ("1".equals(status) || "2".equals(status)) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public static void setPayButton(Button button, final String orderId) {
        // Each call resets visibility, enabled state and text, so any earlier setup of the button
        // has no effect.
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setText("去支付");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ConfirmOrderActivity.class);
                intent.putExtra("orderId", orderId);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * commented 为 true 表示已评价
     */
    public static void setCommentButton(Button button, final boolean commented, final String orderId) {
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setText(commented ? "已评价" : "评价");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commented orders open the comment detail screen and the rest open the comment
                // form. Both receive the order id as "id" and the USER type.
                Intent intent = new Intent(v.getContext(), commented ? CommentDetailActivity.class : UserCommentActivity.class);
                intent.putExtra("id", orderId);
                intent.putExtra("type", CommentDetailFragment.USER);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 缩小 DatePicker/TimePicker 中的 NumberPicker, 使两者能放在一行
     */
    public static void resizePicker(FrameLayout picker) {
        // The whole subtree is walked, so NumberPickers at any depth are reached.
        resizeNumberPickers(picker);
    }

    private static void resizeNumberPickers(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Each picker gets a width of 45 dp with 4 dp side margins, e.g. 90 px and 8 px at
                // density 2.
                params.width = (int) dpToPx(45);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).setMargins((int) dpToPx(4), 0, (int) dpToPx(4), 0);
                }
                // Setting the params back makes the view lay out again with the edited values.
                child.setLayoutParams(params);
            } else if (child instanceof ViewGroup) {
                // Only non-picker containers are searched; a NumberPicker's own children are not
                // descended into.
                resizeNumberPickers((ViewGroup) child);
            }
        }
    }
}
