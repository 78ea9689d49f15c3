/*
 * Title-less loading dialog drawn on bg_dialog. A touch outside does not close it, so it stays
 * until code dismisses it or Back cancels it.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.xm.djs.R;

public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.loading_dialog, null);
    }
}
