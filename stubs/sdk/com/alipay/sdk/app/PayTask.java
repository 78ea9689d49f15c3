// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): every payment ends unpaid, cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
