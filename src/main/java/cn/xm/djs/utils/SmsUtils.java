/*
 * Opens the system SMS composer with a recipient and a prefilled body.
 */
package cn.xm.djs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 短信
 */
public class SmsUtils {

    /**
     * 打开系统发短信界面
     */
    public static void sendSms(Context context, String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        // NEW_TASK lets the composer start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
