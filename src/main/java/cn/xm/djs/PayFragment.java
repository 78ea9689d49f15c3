/*
 * Base for screens that pay through WeChat: payByWX fills a PayReq with the app id, the partner
 * id, a random nonce and the current time, then sends it to the WeChat app through IWXAPI.
 */
package cn.xm.djs;

import cn.xm.djs.utils.L;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 支付页面的基类：微信支付。
 * 支付结果不经由本调用返回，而是由 wxapi.WXPayEntryActivity 放入 GlobalObject，子类在 onResume 中读取。
 */
public abstract class PayFragment extends BaseFragment {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * @param body        摘要
     * @param totalFeeFen 金额(分)
     */
    protected void payByWX(String body, String totalFeeFen) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID);
        api.registerApp(WX_APP_ID);
        L.d("pay by weixin " + body + " " + totalFeeFen);

        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = "";//预支付单需商户后台生成，这里没有
        // A random UUID with its dashes removed gives a new 32-character hex nonce on every call.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.sign = "";//没有商户密钥，不签名
        api.sendReq(req);
    }
}
