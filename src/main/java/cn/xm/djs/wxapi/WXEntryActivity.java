/*
 * Activity the WeChat SDK opens with a login result. handleIntent hands the result to onResp,
 * which stores a successful response in GlobalObject and shows a toast otherwise, then closes the
 * activity.
 */
package cn.xm.djs.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.xm.djs.helper.GlobalObject;
import cn.xm.djs.utils.T;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登入的回调页面。结果交给 GlobalObject，由 wxpay.MainLoginTest 在 onResume 中处理。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // errCode 0 is the SDK's success code.
        if (resp.errCode == 0) {//授权成功才带有 code
            GlobalObject.getInstance().setResp(resp);
        } else {
            T.showShort(this, "微信登入失败");
        }
        // Closes in both cases, returning to the screen beneath.
        finish();
    }
}
