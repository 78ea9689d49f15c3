/*
 * Activity the WeChat SDK opens with a payment result. handleIntent hands the result to onResp,
 * which stores every response in GlobalObject and closes the activity.
 */
package cn.xm.djs.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.xm.djs.helper.GlobalObject;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调页面。结果交给 GlobalObject，由 ConfirmOrderFragment / PrepayFragment 在 onResume 中处理。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed and cancelled payments are stored too, so whoever reads the response must check
        // its errCode.
        GlobalObject.getInstance().setResp(resp);
        finish();
    }
}
