/*
 * Notice dialog shown over an activity. Cancel finishes the host activity. OK starts
 * BootingActivity or MainActivity, chosen by the "isFirstIn" preference read through SPUtils, and
 * then finishes the host.
 */
package cn.xm.djs.helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.welcome.BootingActivity;

public class LocationDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.item_bg_default);
        View v = inflater.inflate(R.layout.dialog_location_notify, null);
        init(v);
        return v;
    }

    private void init(View v) {
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First launch goes to the intro screens, later launches straight to the main screen
                if (!(Boolean) SPUtils.get(getActivity(), "isFirstIn", false)) {
                    startActivity(new Intent(getActivity(), BootingActivity.class));
                    // Written after starting BootingActivity, so every later OK goes to
                    // MainActivity; true here marks that BootingActivity has been shown once.
                    SPUtils.put(getActivity(), "isFirstIn", true);
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                // The host is finished on both paths, so Back from the next screen does not return
                // to it.
                getActivity().finish();
            }
        });
    }
}
