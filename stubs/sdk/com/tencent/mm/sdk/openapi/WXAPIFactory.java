// Stand-in for the WeChat SDK (com.tencent.mm.sdk): plays the WeChat app. A payment is answered
// unpaid (errCode -2, cancelled) and a login refused (errCode -4), handed to the app's
// <package>.wxapi.WXPayEntryActivity / WXEntryActivity in the intent extras, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored here, while the WeChat SDK keeps them to register the
     * app and to check the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static final class WXApi implements IWXAPI {
        // the extras WeChat answers with
        static final String TYPE = "_wxapi_command_type";
        static final String ERR_CODE = "_wxapi_baseresp_errcode";
        static final String AUTH_STATE = "_wxapi_sendauth_resp_state";

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true and registers nothing, while the WeChat SDK registers the id with the
            // installed WeChat app and can fail.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            String entry;
            if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                intent.putExtra(ERR_CODE, -2);
            } else if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
                intent.putExtra(ERR_CODE, -4);
                intent.putExtra(AUTH_STATE, ((SendAuth.Req) req).state);
            } else {
                return false;
            }
            intent.putExtra(TYPE, req.getType());
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i("WXApi", "sendReq type " + req.getType() + " -> " + entry);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp;
            int type = intent.getIntExtra(TYPE, 0);
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = intent.getStringExtra(AUTH_STATE);
                resp = auth;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
