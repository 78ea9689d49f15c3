/*
 * Builds a title-less login prompt in onCreateView and wires its two buttons: one only dismisses,
 * the other launches LoginActivity and then dismisses.
 */
package cn.xm.djs.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.xm.djs.BaseDialogFragment;
import cn.xm.djs.R;
import cn.xm.djs.login.LoginActivity;

/**
 * 提示先登入：确定打开登入页面，取消关闭。
 */
public class AlertLoginDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A title feature must be requested before the dialog gets its content, which is why this
        // happens while the view is being made.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.item_bg_default);
        View v = inflater.inflate(R.layout.dialog_alert_login, null);
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the dialog's host, so the login screen opens on top of the current
                // activity.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                dismiss();
            }
        });
        return v;
    }
}
